/*
 * Holds DbPlatform children and keeps them in step with a base-model node. A TYPE_PLATFORM
 * addition creates a DbPlatform, and a removal drops the direct child with the same name. Other
 * types are ignored.
 */
package com.telvirel.areka.monitor.model;

import com.telvirel.areka.util.model.Interface4BaseModel;
import com.telvirel.areka.util.model.Node4Base;

public class DbPlatformGroup extends NodeCollection implements Interface4BaseModel {

  private Node4Base mBaseModel = null;

  /**
   * The no-argument form builds a parentless root named "InvisibleRoot" with no base model, so
   * listeners added anywhere below it are stored here.
   */
  public DbPlatformGroup() {
    super(null, "InvisibleRoot");
  }

  public DbPlatformGroup(NodeCollection aParent, String aName, Node4Base aNode) {
    super(aParent, aName);
    setBaseModel(aNode);
  }

  @Override
  public void addChild(Node4Base aNode) {
    switch (aNode.getType()) {
      case TYPE_PLATFORM:
        this.addEntry(new DbPlatform(this, aNode));
        break;
    }
  }

  @Override
  public Node4Base getBaseModel() {
    return mBaseModel;
  }

  @Override
  public void removeChild(Node4Base aNode) {
    switch (aNode.getType()) {
      case TYPE_PLATFORM:
        this.removeEntry(this.getChildEntry(aNode.getName()));
        break;
    }
  }

  @Override
  public void setBaseModel(Node4Base aBaseModel) {
    mBaseModel = aBaseModel;
    mBaseModel.register2BaseModel(this);
  }

  @Override
  public void updateProps(Node4Base aNode) {
  }
}
