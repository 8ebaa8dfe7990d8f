/*
 * Receives change events raised at the root collection, with the changed node or null.
 */
package com.telvirel.areka.monitor.model;

public interface INodeListener {
  public void nodeChanged(NodeCollection aNodeCollection, Node aNode);
}
