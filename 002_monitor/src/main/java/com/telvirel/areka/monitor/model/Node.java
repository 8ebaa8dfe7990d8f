/*
 * Abstract base of the monitor tree. Each node keeps a name, an id and a parent collection, and
 * builds its XML element by passing itself to an IAmsVisitor4XmlBuild.
 */
package com.telvirel.areka.monitor.model;

import com.telvirel.areka.monitor.xml.IAmsVisitor4XmlBuild;

import org.eclipse.core.runtime.PlatformObject;
import org.jdom.Element;

public abstract class Node extends PlatformObject {

  public static final int USER_OBJECT_COLLECTION = 1;
  
  public static final int USER_OBJECT_MONITOR = 2;

  /**
   * Joins names in the paths built by getAmsPathName, e.g. "Root:F1".
   */
  public static final String NAME_SEPARATOR = ":";

  protected NodeCollection mParent;

  protected String mName;

  protected int mId;

  public abstract String toString();

  public abstract Element accept(IAmsVisitor4XmlBuild aAmsVisitor);

  public int getId() {
    return mId;
  }

  public String getName() {
    return mName;
  }

  public NodeCollection getParent() {
    return mParent;
  }
}
