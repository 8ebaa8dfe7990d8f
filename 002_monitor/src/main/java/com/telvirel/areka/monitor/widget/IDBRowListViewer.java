/*
 * Callbacks a viewer implements when rows, given as Object arrays, are added, removed or updated.
 */
package com.telvirel.areka.monitor.widget;

public interface IDBRowListViewer {

    public void addDBRow(Object[] aObjects);
    public void RemoveDBRow(Object[] aObjects);
    public void updateDBRow(Object[] aObjects);
}
