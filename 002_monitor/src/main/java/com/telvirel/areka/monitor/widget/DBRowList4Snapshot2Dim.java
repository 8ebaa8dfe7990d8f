/*
 * Row list for two-dimensional snapshot data, created only with a capacity.
 */
package com.telvirel.areka.monitor.widget;

public class DBRowList4Snapshot2Dim extends DBRowList
{
    public DBRowList4Snapshot2Dim(int initialCapacity)
    {
        super(initialCapacity);
    }
}
