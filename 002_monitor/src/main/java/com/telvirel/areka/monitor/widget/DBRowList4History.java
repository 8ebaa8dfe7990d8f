/*
 * Row list for history rows, whose first two cells hold a row number and a timestamp, so value
 * column indexes start at the third cell.
 */
package com.telvirel.areka.monitor.widget;

import java.sql.Timestamp;

public class DBRowList4History extends DBRowList
{
    public static final int COLUMN4ROW_NUMBER = 0;
    public static final int COLUMN4TIME = 1;

    private static final int RESERVED_COLUMNS = 2;

    public DBRowList4History()
    {
    }

    public DBRowList4History(int initialCapacity)
    {
        super(initialCapacity);
    }

    public Timestamp getTime(int rowIndex)
    {
        return (Timestamp)mDBRows.get(rowIndex)[COLUMN4TIME];
    }



    @Override
    public double getValueAsDouble(int row, int column)
    {
        // Value column 0 reads cell 2, the second query column.
        return Double.valueOf((String)mDBRows.elementAt(row)[RESERVED_COLUMNS + column]);
    }
}
