/*
 * Owns a list of child nodes and forwards every change upward. addEntry, removeEntry and rename
 * each call fireAmsChanged, which climbs parent links to the root and notifies the INodeListener
 * objects kept there. Listener registration climbs the same way, so a listener added at any node
 * lands on the root. Name lookups ignore letter case. getEntry and isUniqueAms search the whole
 * subtree depth first. Root, root-name and path queries delegate to the parent.
 */
package com.telvirel.areka.monitor.model;

import com.telvirel.areka.monitor.xml.IAmsVisitor4XmlBuild;

import java.util.ArrayList;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.ListenerList;
import org.jdom.Element;

public class NodeCollection extends Node {

  private Logger mLogger = Logger.getLogger(this.getClass());

  public static final String MONITOR_TOP_NAME = "Monitors";
  
  public static final String MONITOR_SYSTEM_NAME = "System Monitors";

  public static final String MONITOR_USER_NAME = "User Monitors";

  /**
   * The list is created on the first add and set back to null when the last entry is removed, so
   * null means no children.
   */
  protected ArrayList<Node> mEntries;

  /**
   * Created lazily and used only on a collection that has no parent.
   */
  protected ListenerList mListeners;

  public NodeCollection(String aName) {
    mName = aName;
  }

  public NodeCollection(NodeCollection aParent, String aName) {
    mName = aName;
    mParent = aParent;

    mLogger.debug(toString());
  }

  public AmsSet getAmsRoot() {
    return mParent.getAmsRoot();
  }

  public String getAmsRootName() {
    return mParent.getAmsRootName();
  }

  public boolean hasChildren() {
    if ((mEntries != null) && (mEntries.size() > 0)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * The path is the parent's path, the separator, then this name, e.g. parent path "Root:Monitors"
   * and name "F1" give "Root:Monitors:F1".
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

    if (mParent != null) {
      wNodeData.append(mParent.getName());
    } else {
      wNodeData.append("null");
    }

    return wNodeData.toString();
  }

  public void rename(String aNewName) {
    mName = aNewName;

    fireAmsChanged(null);
  }
  
  /**
   * Searches all descendants depth first, not only direct children, ignoring case. It returns
   * false at the first entry whose name matches, e.g. "cpu" clashes with a nested "CPU". An empty
   * collection returns true.
   */
  public boolean isUniqueAms(String aAmsName) {
    boolean wFlag = true;
    
    if (mEntries != null) {
      for (Node wNode: mEntries) {
        if (wNode.getName().equalsIgnoreCase(aAmsName)) {
          return false;
        } else {
          if (wNode instanceof NodeCollection) {
            wFlag = ((NodeCollection) wNode).isUniqueAms(aAmsName);
            
            if (!wFlag) {
              return wFlag;
            }
          }
        }
      }
    }
    
    return wFlag;
  }

  public void addEntry(Node aEntry) {
    if (mEntries == null) {
      mEntries = new ArrayList<Node>(1);
    }
    mEntries.add(aEntry);

    fireAmsChanged(aEntry);
  }

  /**
   * The change event fires even when the entry was absent or the list was already empty.
   */
  public void removeEntry(Node aEntry) {
    if (mEntries != null) {
      mEntries.remove(aEntry);

      if (mEntries.isEmpty()) {
        mEntries = null;
      }
    }

    fireAmsChanged(aEntry);
  }

  /**
   * Returns a fresh array, so callers such as getChildEntry can iterate it independently of the
   * list.
   */
  public Node[] getEntries() {
    Node[] wNodes;
    if (mEntries != null) {
      wNodes = new Node[mEntries.size()];
      mEntries.toArray(wNodes);

    } else {
      wNodes = new Node[0];
    }

    return wNodes;
  }

  /**
   * Each child's name is tested before its subtree is searched, and the first match in list order
   * wins. A nested node can therefore be returned before a later direct child with the same name.
   * Returns null when nothing matches.
   */
  public Node getEntry(String aName) {
    Node wNode = null;
    
    if (mEntries != null) {
      for (Node wChild : mEntries) {
        if (wChild.getName().equalsIgnoreCase(aName)) {
          return wChild;
        } else {
          if (wChild instanceof NodeCollection) {
            wNode = ((NodeCollection) wChild).getEntry(aName);
            
            if (wNode != null) {
              return wNode;
            }
          }
        }
      }
    }

    return wNode;
  }

  /**
   * Like getEntry, but among the direct children only.
   */
  public Node getChildEntry(String aName) {
    for (Node wChild : getEntries()) {
      if (wChild.getName().equalsIgnoreCase(aName)) {
        return wChild;
      }
    }
    return null;
  }

  public int getEntrySize() {
    return ((mEntries == null) ? 0 : mEntries.size());
  }

  public void addNodeListener(INodeListener aNodeListener) {
    if (mParent != null) {
      mParent.addNodeListener(aNodeListener);
    } else {
      if (mListeners == null) {
        mListeners = new ListenerList();
      }
      mListeners.add(aNodeListener);
    }
  }

  public void removeNodeListener(INodeListener aNodeListener) {
    if (mParent != null) {
      mParent.removeNodeListener(aNodeListener);

    } else if (mListeners != null) {
      mListeners.remove(aNodeListener);
      if (mListeners.isEmpty())
        mListeners = null;
    }
  }

  /**
   * The root calls each listener with itself as the collection and aNode as the changed entry;
   * rename passes null. A root without listeners returns silently.
   */
  protected void fireAmsChanged(Node aNode) {
    if (mParent != null)
      mParent.fireAmsChanged(aNode);
    else {
      if (mListeners == null)
        return;

      Object[] wListeners = mListeners.getListeners();

      for (int i = 0; i < wListeners.length; i++) {
        ((INodeListener) wListeners[i]).nodeChanged(this, aNode);
      }
    }
  }

  @Override
  public Element accept(IAmsVisitor4XmlBuild aAmsVisitor) {
    return aAmsVisitor.getXmlElement(this);
  }
}
