/*
 * Builds an SWT table with a JFace viewer for snapshot data. There is one column per model column,
 * with no row-number column. Column weights are percentages derived from the header name lengths;
 * the sorter and the label and content providers are attached, and the model's row list becomes
 * the input. Each row is an Object[] with display cells in its first half and Integer threshold
 * states in its second half. The label provider colours every cell from its matching state, and
 * the sorter compares cells as doubles when they parse and as Strings otherwise.
 */
package com.telvirel.areka.monitor.widget;

import com.telvirel.areka.util.common.ArekaColor;
import com.telvirel.areka.util.common.TableLayout2AutoResize;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

    public class TableBuilder4Snapshot {
        /**
         * The logger is named after the runtime class, so a subclass logs under its own name.
         */
        protected Logger mLogger = Logger.getLogger(this.getClass().getName());
        public TableViewer drawTable(Composite aParent, DataModel4Snapshot2Dim aDataModel,
                                     int aHeightHint, int aWidthHint) {

            Table       sTable       = createTable(aParent, aHeightHint, aWidthHint);
            TableViewer sTableViewer = creatTableViwer(aParent, sTable, aDataModel);

            return sTableViewer;
        }

        private TableViewer creatTableViwer(Composite aParent, Table aTable, DataModel4Snapshot2Dim aDataModel) {

            final TableViewer       sTableViewer = new TableViewer(aTable);
            TableLayout2AutoResize  sTableLayout = new TableLayout2AutoResize(aTable);

            // The count comes from the meta column count, but the widths come from the name array.
            // The loop indexes the widths by i, so the meta count must not exceed the number of
            // names.
            int         sColumnCount     = aDataModel.getMetaColumnCount();
            int[]       sColumnWidth     = getAdjColumnWidth(aParent, aTable, aDataModel.getColumnNames());
            TableColumn sColumn          = null;

            for (int i = 0; i < sColumnCount; i++) {
                // Each weight is registered in the same order as the column created just after it.
                sTableLayout.addColumnData(new ColumnWeightData(sColumnWidth[i], true));
                sColumn = new TableColumn(aTable, SWT.LEFT);
                sColumn.setText(aDataModel.getColumnName(i));
                sColumn.setToolTipText(aDataModel.getColumnName(i));
                // Per-iteration copy so each listener sorts its own column.
                final int sSelectedColumn = i;
                sColumn.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        ((TableColumnSorter)sTableViewer.getSorter()).setSort(sSelectedColumn);
                        sTableViewer.refresh();
                    }
                });
                sColumn.pack();
            }
            sTableLayout.layout(sTableViewer.getTable(), false);

            sTableViewer.setUseHashlookup(true);
            // The sorter is attached after the listeners. That works because the listeners only
            // read it on a later click.
            sTableViewer.setSorter(new TableColumnSorter());
            sTableViewer.setLabelProvider(new TableLabelProvider());
            sTableViewer.setContentProvider(new TableContentProvider());
            // The input is set last, after the providers, because JFace passes it to the content
            // provider at once.
            sTableViewer.setInput(aDataModel.getDBRowList());

            return sTableViewer;
        }

        /**
         * Weights follow header name lengths. For example, "Id", "Name" and "Status" (2, 4, 6;
         * total 12) give 16, 33 and 50 (sum 99), and the remaining 1 goes to the last column,
         * giving 51. If all names are empty, the total is 0 and the division throws
         * ArithmeticException.
         */
        private int[] getAdjColumnWidth(Composite aComposite, Table aTable, String[] aColumnName) {
            int[] sColumnWidth  = new int[aColumnName.length];
            int   sRequiredWidth = 0;
            int   sTotalWidth    = 0;
            int   sRemain        = 0;

            /////////////////////////
            // 전체 Column 명 길이.
            for (String sName : aColumnName) {
                sRequiredWidth += sName.length();
            }

            for (int i = 0; i < aColumnName.length; i++) {
                // Integer division truncates, so the sum never exceeds 100 and the remainder is
                // zero or positive.
                sColumnWidth[i] = 100 * aColumnName[i].length() / sRequiredWidth;
                sTotalWidth += sColumnWidth[i];
            }
            sRemain = 100 - sTotalWidth;

            /* 
             * column 너비를 조정했더니 미세한 차이로 인해 eclipse의 Table 전체 너비에서
             * 몇 픽셀이 부족분이 생긴다. 이렇게 생긴 부족분을 마지막 열에 추가해 준다.
             */
            sColumnWidth[sColumnWidth.length - 1] += sRemain;

            if (mLogger.isDebugEnabled()) {
                mLogger.debug("Total column names length: " + sRequiredWidth);
                for (int i = 0; i < aColumnName.length; i++) {
                    mLogger.debug("Column[" + i 
                            + "] Length: " + aColumnName[i].length() 
                            + ", Adj: " + sColumnWidth[i]);
                }
                mLogger.debug("Adjusted column size: " + sTotalWidth);
                mLogger.debug("remain: " + sRemain);
            }

            return sColumnWidth;
        }

        /**
         * SWT 기반의 Table 생성
         * 이때 넓이는 table의 전체 사이즈를 설정한다.
         *
         * @param aParent    Parent Composite
         * @param aHeightHint 테이블의 높이
         * @param aWidthHint 테이블의 넓이
         * @return      생성된 Table
         */
        private Table createTable(Composite aParent, int aHeightHint, int aWidthHint) {

            Table    sTable = new Table(aParent, SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL
                    | SWT.V_SCROLL);
            GridData sGridData = new GridData(GridData.FILL_HORIZONTAL |
                    GridData.FILL_VERTICAL);

            // Both hints must be positive to be used; otherwise the height falls back to 200
            // pixels. In both cases the table grabs spare space in both directions.
            if (aHeightHint > 0 && aWidthHint > 0) {
                sGridData.heightHint = aHeightHint;
                sGridData.widthHint = aWidthHint;
            } else {
                sGridData.heightHint = 200;
            }        
            sGridData.grabExcessHorizontalSpace = true;
            sGridData.grabExcessVerticalSpace = true;
            sTable.setLayoutData(sGridData);

            sTable.setLinesVisible(true);
            sTable.setHeaderVisible(true);
            sTable.pack(true);

            return sTable;
        }

        /**
         * Column 클릭 시 Column 항목을 정렬하기 위해 호출하는 클래스이다.
         * 기본 ViewerSorter를 상속받았으며, 역 정렬 기능을 추가하였다.
         *  */
        class TableColumnSorter extends ViewerSorter {

            /**
             * -1 means no column has been clicked, and compare then returns 0, keeping the content
             * provider's order.
             */
            private int       columnIndex = -1;
            private final int ASC          = 1;        
            private int       direction   = ASC;

            public TableColumnSorter() {
                columnIndex = -1;
                direction   = ASC;
            }

            public void setSort(int aColumnIndex) {
                if (this.columnIndex != aColumnIndex) {
                    this.columnIndex = aColumnIndex;
                    direction = ASC;
                } else {
                    // Toggles between 1 (ascending) and 0; any value other than ASC counts as
                    // descending.
                    direction = 1 - direction;
                }
            }


            public int compare(Viewer aViewer, Object aObject1, Object aObject2) {
                int     sResult = 0;

                if(columnIndex < 0 ) {
                    return sResult;
                }

                Object[] sObjects1 = (Object[])aObject1;
                Object[] sObjects2 = (Object[])aObject2;

                try {
                    try {
                        double sDouble1, sDouble2;
                        // Cells must be Strings. A non-String cell throws ClassCastException here,
                        // which the inner Exception handler prints, leaving the result at 0.
                        sDouble1 = Double.valueOf((String)sObjects1[this.columnIndex]).
                                       doubleValue();
                        sDouble2 = Double.valueOf((String)sObjects2[this.columnIndex]).
                                       doubleValue();

                        if (sDouble1 < sDouble2)         sResult = -1;
                        else if (sDouble1 == sDouble2)   sResult = 0;
                        else                             sResult = 1;

                        if (direction != ASC) {
                            sResult = -sResult;
                        }

                    } catch (NumberFormatException nfe) {
                        // This fallback runs inside a catch block. A ClassCastException here
                        // reaches the outer Throwable handler, which is silent, and the result
                        // stays 0.
                        sResult = ((String)sObjects1[this.columnIndex]).
                                      compareTo((String)sObjects2[this.columnIndex]);

                        // The reversal is repeated in both branches; a result of 0 from the
                        // failure paths is never reversed.
                        if (direction != ASC) {
                            sResult = -sResult;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();        
                    }
                } catch (Throwable t) {
                }
                return sResult;
            }
        }    

        class TableContentProvider implements IStructuredContentProvider {

            public Object[] getElements(Object aInputElement) {

                // A null input shows an empty table.
                if (aInputElement == null) {
                    return new Object[0];
                }
                // The viewer input must be a DBRowList4Snapshot2Dim; its rows become the table
                // elements.
                return ((DBRowList4Snapshot2Dim)aInputElement).getDBRows().toArray();
            }

            public void inputChanged(Viewer aViewer, Object aOldInput, Object aNewInput) {

            }

            public void dispose() {

            }
        }  /* TableContentProvider */

        /**
         * Data Table의 Label을 제공하는 Label Provider
         * Label Provider는 Data Table의 Column Number에 따라 다른 설정을 할 수 있도록 한다.
         *
         */
        class TableLabelProvider extends LabelProvider implements ITableLabelProvider, ITableColorProvider {

            /**
             * Shared stripe toggle for the whole table. It relies on column 0 being asked first
             * for each row, so the toggle flips once per row.
             */
            private boolean  evenRow = true;

            public String getColumnText(Object aObject, int aColumnIndex) {

                // String.valueOf below renders a null cell as the text "null" instead of failing.
                Object[] sObjects       = (Object[])aObject;
                String   sResult        = "";

                // Cells are Strings, numbers or Timestamps, shown as text.
                sResult = String.valueOf(sObjects[aColumnIndex]); 

                return sResult;
            }

            public Image getColumnImage(Object aObject, int column) {
                return null;
            }

            public void dispose() {
            }

            public boolean isLabelProperty(Object aElement, String aProperty) {
                return false;
            }

            public void addListener(ILabelProviderListener aListener) {
            }

            public void removeListener(ILabelProviderListener aListener) {
            }

            public Color getBackground(Object aObject, int aColumnIndex) {

                // Returned unchanged when a cast fails, whether the row is not an array or its
                // state is not an Integer.
                Color  sResult = ArekaColor.TABLE_UNKNOWN;
                Object[] sObjects;

                try {
                    sObjects = (Object[])aObject;

                    /* even row에 대한 설정 */
                    if (aColumnIndex == 0) {
                        evenRow = !evenRow;
                    }

                    /* 행의 뒤쪽 절반에 각 column의 threshold 상태가 들어 있다. */
                    int sColCount = sObjects.length / 2;
                    // Unlike the history table, there is no offset, so every column, including the
                    // first, is coloured. For example, a row of length 6 gives sColCount 3, so
                    // column 1 reads index 4.
                    int sValue = (Integer)sObjects[sColCount + aColumnIndex];
                    // States 2, 4 and 8 map to green, yellow and red. Any other state gives the
                    // stripe colour on even rows.
                    switch (sValue) {
                        case 2 : sResult = ArekaColor.TABLE_GREEN;
                                                            break;
                        case 4 : sResult = ArekaColor.TABLE_YELLOW;
                                                            break;
                        case 8 : sResult = ArekaColor.TABLE_RED;
                                                            break;
                        default                           :
                                if (evenRow) {
                                    sResult = ArekaColor.TABLE_ALTERNATIVE;
                                } else {
                                    // Null leaves the table's default background on odd rows.
                                    sResult = null;
                            }
                    }                
                } catch (ClassCastException cce) {
                }

                return sResult;
            }

            public Color getForeground(Object element, int columnIndex) {
                return null;
            }
        }  /* TableLabelProvider */
    }
