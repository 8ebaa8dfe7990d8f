/*
 * Leaf node of the monitor tree with a parent, a name and a sequence id. Root, root-name and path
 * queries go to the parent, and subclasses supply the two view ids.
 */
package com.telvirel.areka.monitor.model;

import com.telvirel.areka.monitor.xml.IAmsVisitor4XmlBuild;

import org.apache.log4j.Logger;
import org.jdom.Element;

public abstract class NodeEntry extends Node {

  private Logger mLogger = Logger.getLogger(this.getClass());

  private int mSeqId;

  /**
   * Parent and name are set before the debug log because toString reads both, including the
   * parent's name.
   */
  public NodeEntry(NodeCollection aParent, String aName) {
    mParent = aParent;
    mName = aName;

    mLogger.debug(toString());
  }

  public abstract String getViewPrimaryId();

  public abstract String getViewSecondaryId();

  public int getSeqId() {
    return mSeqId;
  }

  public AmsSet getAmsRoot() {
    return mParent.getAmsRoot();
  }

  public String getAmsRootName() {
    return mParent.getAmsRootName();
  }

  /**
   * The path is the parent's path, the separator, then this name, e.g. parent path "Root:F1" and
   * name "cpu" give "Root:F1:cpu".
   */
  public String getAmsPathName() {
    String wAmsRootName = null;
    return wAmsRootName = mParent.getAmsPathName() + Node.NAME_SEPARATOR
        + getName();
  }

  @Override
  public String toString() {
    StringBuffer wNodeData = new StringBuffer();

    wNodeData
        .append("\n********************************************************************************");
    wNodeData.append("\n");
    wNodeData.append(this.getClass().getName());
    wNodeData
        .append("\n********************************************************************************");
    wNodeData.append("\nName: ");
    wNodeData.append(mName);
    wNodeData.append("\nParent: ");
    wNodeData.append(mParent.getName());

    return wNodeData.toString();
  }

  @Override
  public Element accept(IAmsVisitor4XmlBuild aAmsVisitor) {
    return aAmsVisitor.getXmlElement(this);
  }
}
