/*
 * Mirrors one base-model node as a tree node and registers itself with that node. Adding a TYPE_AI
 * node creates an AmsSet child. Removing one first disconnects the matching set if it is
 * connected, then drops it. Other node types are ignored. Property updates copy the new name and
 * refresh the tree viewer so the label is redrawn.
 */
package com.telvirel.areka.monitor.model;

import com.telvirel.areka.monitor.views.TreeView;
import com.telvirel.areka.util.model.Interface4BaseModel;
import com.telvirel.areka.util.model.Node4Base;

public class DbPlatform extends NodeCollection implements Interface4BaseModel {

  private Node4Base mBaseModel = null;

  public DbPlatform(String aName) {
    super(aName);
  }

  public DbPlatform(NodeCollection aParent, Node4Base aNode) {
    super(aParent, aNode.getName());
    setBaseModel(aNode);
  }

  /**
   * The label is the name followed by the base model's address in parentheses, e.g. name "db1"
   * with address "x" gives "db1 (x)".
   */
  public String getLabel() {
    return mName + " (" + mBaseModel.getAddress() + ")";
  }

  @Override
  public void addChild(Node4Base aNode) {
    switch (aNode.getType()) {
      case TYPE_AI:
        this.addEntry(new AmsSet(this, aNode));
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
      case TYPE_AI:
        // The set is a direct child; a monitor or folder deeper down may carry the same name.
        AmsSet wAmsSet = (AmsSet) this.getChildEntry(aNode.getName());
        if (wAmsSet.isConnectedState()) {
          wAmsSet.disconnect();
        }

        this.removeEntry(wAmsSet);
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
    mName = aNode.getName();
    TreeView.mTreeViewer.refresh(this, true);
  }
}
