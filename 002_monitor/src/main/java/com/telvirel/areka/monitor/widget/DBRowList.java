/*
 * Holds query result rows as Object arrays in a Vector, plus a set of viewers that are told when a
 * row changes. Subclasses decide which cells hold values, times and status codes. Callers address
 * cells by row and column index.
 */
package com.telvirel.areka.monitor.widget;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class DBRowList
{
    protected Vector<Object[]> mDBRows = null;
    protected Set<IDBRowListViewer> mChangeListeners = null;

    public DBRowList()
    {
        // The default list grows in steps of 1000 rows. The capacity constructor uses Vector's
        // default doubling instead.
        mDBRows = new Vector<Object[]>(1000, 1000);
        mChangeListeners = new HashSet<IDBRowListViewer>();
    }



    public DBRowList(int initialCapacity)
    {
        mDBRows = new Vector<Object[]>(initialCapacity);
        mChangeListeners = new HashSet<IDBRowListViewer>();
    }



    public double getValueAsDouble(int row, int column)
    {
        // The cell must be a String holding a number, otherwise ClassCastException or
        // NumberFormatException is thrown.
        return Double.valueOf((String)mDBRows.elementAt(row)[column]);
    }



    public int getThreshold(int row, int column)
    {
        // The cell must hold an Integer status code; a null cell throws when unboxed.
        return Integer.valueOf((Integer)mDBRows.elementAt(row)[column]);
    }



    public void addDBRow(Object[] row)
    {
        mDBRows.add(row);
    }



    public void removeDBRow(int row)
    {
        // Removal is by the array found at that index, and the Vector drops its first occurrence
        // of that same array.
        mDBRows.remove(mDBRows.elementAt(row));
    }



    public int getDBRowCount()
    {
        // Every count call also releases spare capacity, so the next add has to reallocate.
        mDBRows.trimToSize();
        return (mDBRows.size());
    }



    public Object[] getDBRow(int row)
    {
        return mDBRows.elementAt(row);
    }



    public Vector<Object[]> getDBRows()
    {
        // Returns the live Vector, so changes made by the caller affect this list.
        return (mDBRows == null ? new Vector<Object[]>(0) : mDBRows);
    }



    public void setDBRows(Vector<Object[]> dbRows)
    {
        this.mDBRows = dbRows;
    }



    public void addChangeListener(IDBRowListViewer dbRowListViewer)
    {
        // Backed by a HashSet, so registering the same viewer twice keeps one entry, and
        // notification order is unspecified.
        mChangeListeners.add(dbRowListViewer);
    }



    public void removeChangeListener(IDBRowListViewer dbRowListViewer)
    {
        mChangeListeners.remove(dbRowListViewer);
    }



    public void dbRowChanged(Object[] dbRow)
    {
        for (IDBRowListViewer viewer : mChangeListeners)
        {
            viewer.updateDBRow(dbRow);
        }
    }
}
