/*
 * Builds an SWT table with a JFace viewer for history rows. createTable makes the Table and its
 * grid layout data; creatTableViwer then adds a row-number column plus one column per model
 * column, turns estimated character widths into percentage weights, and attaches the sorter and
 * providers. The filtered row list becomes the input. Each row is an Object[] holding a row
 * number, a Timestamp, then value strings, with per-column threshold states in its second half.
 * The sorter and label provider both depend on that layout: they treat column 0 as a number,
 * column 1 as a Timestamp and the rest as numeric strings.
 */
package com.telvirel.areka.monitor.widget;

import com.telvirel.areka.util.common.ArekaColor;
import com.telvirel.areka.util.common.TableLayout2AutoResize;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.NumberFormat;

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

    public class TableBuilder4History {

        public TableViewer drawTable(Composite aParent, DataModel4History aDataModel, 
                                     int aHeightHint, int aWidthHint) {
            
            Table             sTable         = createTable(aParent, aHeightHint, aWidthHint);
            TableViewer       sTableViewer   = creatTableViwer(aParent, sTable, aDataModel);
            
            return sTableViewer;
        }
        
        private TableViewer creatTableViwer(Composite aParent, Table aTable, DataModel4History aDataModel) {
            
            // Declared final so the column click listeners created in the loop can reach it.
            final TableViewer  sTableViewer = new TableViewer(aTable);
            TableLayout2AutoResize  sTableLayout   = new TableLayout2AutoResize(aTable);
                        
            // Set before any column exists, because every click listener casts getSorter() to
            // TableColumnSorter.
            sTableViewer.setSorter(new TableColumnSorter());
            
            int         sColumnCount     = aDataModel.getMetaColumnCount();            
            int[]       sColumnWidth     = new int[sColumnCount + 1];    /* extra of 1 is for row number */
            int         sTotalWidth      = 0;

            TableColumn sColumn          = null;
            
            /* Column 생성 */
            for (int i = 0; i <= sColumnCount; i++) {
                
                // Per-iteration copy so each listener sorts its own column.
                final int sColumnIndex = i;
                sColumn = new TableColumn(aTable, SWT.RIGHT);
                
                if (i == 0) {
                    /* row number에 대한 column */
                    sColumn.setText("No.");
                    sColumn.setAlignment(SWT.RIGHT);
                    // Width is the length of the formatted total row count times 12. For example,
                    // 12345 formats as "12,345", giving 6 × 12 = 72.
                    sColumnWidth[i] = NumberFormat.getInstance().format(aDataModel.getAllDBRowCount()).length() * 12;
                }
                else {
                    sColumn.setAlignment(aDataModel.getColumnAlignemt(i - 1));
                    sColumn.setText(aDataModel.getColumnName(i - 1));
                    
                    if (i == 1) {
                        // The first data column's maximum size is reduced by 7 before scaling. For
                        // example, a maximum of 19 gives (19 - 7) × 12 = 144.
                        sColumnWidth[i] = (aDataModel.getColumnMaxSize(i - 1) - 7) * 12;
                    }
                    else {
                        sColumnWidth[i] = aDataModel.getColumnMaxSize(i - 1) * 12;
                    }
                }
                
                sColumn.setToolTipText(sColumn.getText());
                // The running total becomes the denominator in getAdjColumnWidth.
                sTotalWidth += sColumnWidth[i];
                
                sColumn.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        ((TableColumnSorter)sTableViewer.getSorter()).setSort(sColumnIndex);
                        sTableViewer.refresh();                
                    }
                });
                // Sizes the column to its content before the weighted layout below is applied.
                sColumn.pack();
            }

            /* Column 정렬 */
            int[] sAdjColumnWidth = this.getAdjColumnWidth(sTotalWidth, sColumnWidth);
            // One weight per column, including the row-number column, in the same order the
            // columns were created.
            for (int i = 0; i <= sColumnCount; i++) {
                sTableLayout.addColumnData(new ColumnWeightData(sAdjColumnWidth[i], true));                
            }
            sTableLayout.layout(sTableViewer.getTable(), false);
            
            // Rows are Object[] arrays, which do not override equals, so hash lookup matches rows
            // by identity.
            sTableViewer.setUseHashlookup(true);
            sTableViewer.setLabelProvider(new TableLabelProvider());
            sTableViewer.setContentProvider(new TableContentProvider());
            // The input is set last, after the providers, because JFace passes it to the content
            // provider at once.
            sTableViewer.setInput(aDataModel.getFilteredDBRowList());

            return sTableViewer;
        }
        
        /**
         * Turns widths into integer percentages. For example, [72, 144, 96] with total 312 gives
         * 23, 46 and 30 (sum 99), and the remaining 1 goes to the first column, giving 24. A total
         * of zero would make the division throw ArithmeticException.
         */
        private int[] getAdjColumnWidth(int aRequiredWidth, int[] aColumnWidth) {
            
            int   sColumnCount = aColumnWidth.length;
            int[] sAdjWidths   = new int[sColumnCount];
            int   sTotalWidth  = 0;
            int   sRemain      = 0;
            
            for (int i = 0; i < sColumnCount; i++) {
                // Integer division truncates, so the sum never exceeds 100 and the remainder is
                // zero or positive.
                sAdjWidths[i] = 100 * aColumnWidth[i] / aRequiredWidth;
                sTotalWidth += sAdjWidths[i];
            }
            sRemain = 100 - sTotalWidth;

            /* 
             * column 너비를 조정했더니 미세한 차이로 인해 eclipse의 Table 전체 너비에서
             * 몇 픽셀이 부족분이 생긴다. 이렇게 생긴 부족분을 첫번째 열에 추가해 준다.
             */
            sAdjWidths[0] += sRemain;   
            
            return sAdjWidths; 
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
            
            Table    sTable = new Table(aParent, SWT.FULL_SELECTION | SWT.MULTI 
                                        | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
            GridData sGridData = new GridData(GridData.FILL_HORIZONTAL |
                    GridData.FILL_VERTICAL);

            // Both hints must be positive to be used. Otherwise the table gets a fixed 200-pixel
            // height and grows horizontally only.
            if (aHeightHint > 0 && aWidthHint > 0) {
                sGridData.heightHint = aHeightHint;
                sGridData.widthHint = aWidthHint;
            } else {
                sGridData.heightHint = 200;
                sGridData.grabExcessHorizontalSpace = true;
                sGridData.grabExcessVerticalSpace = false;
            }        
            sTable.setLinesVisible(true);
            sTable.setHeaderVisible(true);
            sTable.setLayoutData(sGridData);
            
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
    
            public void setSort(int aColIndex) {
                if (this.columnIndex != aColIndex) {
                        this.columnIndex = aColIndex;
                        direction = ASC;
                } else {
                        // Toggles between 1 (ascending) and 0; any value other than ASC reverses
                        // the result in compare.
                        direction = 1 - direction;
                }
            }
    
    
            public int compare(Viewer aViewer, Object aValue1, Object aValue2) {
                int     sResult = 0;
                Object[] sObject1 = (Object[])aValue1;
                Object[] sObject2 = (Object[])aValue2;
    
                if(columnIndex < 0 ) {
                    return sResult;
                }
                try {            
        
                    // The row-number column is compared as an int parsed from its text.
                    if (this.columnIndex == 0) {
                        int sInt1, sInt2;
        
                        sInt1 = Integer.parseInt(sObject1[this.columnIndex].toString());
                        sInt2 = Integer.parseInt(sObject2[this.columnIndex].toString());
        
                        if (sInt1 < sInt2)       sResult = -1;
                        else if (sInt1 == sInt2) sResult = 0;
                        else                     sResult = 1;
                    }
                    else if (this.columnIndex == 1) {
                        // The date column is compared as a Timestamp; it is cast directly, not
                        // parsed.
                        Timestamp  sTS1 = (Timestamp)sObject1[this.columnIndex];
                        Timestamp  sTS2 = (Timestamp)sObject2[this.columnIndex];
        
                        if (sTS1.before(sTS2))     sResult = -1;
                        else if (sTS1.equals(sTS2)) sResult = 0;
                        else                        sResult = 1;
                    }
                    else {
                        double sDouble1, sDouble2;
        
                        // All other columns must hold Strings and are compared as doubles when
                        // they parse.
                        sDouble1 = Double.valueOf((String)sObject1[this.columnIndex]).doubleValue();
                        sDouble2 = Double.valueOf((String)sObject2[this.columnIndex]).doubleValue();
        
                        if (sDouble1 < sDouble2)         sResult = -1;
                        else if (sDouble1 == sDouble2)   sResult = 0;
                        else                             sResult = 1;
                    }    
                } catch (NumberFormatException nfe) {
                    // If a cell is not a number, the comparison falls back to ordinary String
                    // order.
                    sResult = ((String)sObject1[this.columnIndex]).
                                    compareTo((String)sObject2[this.columnIndex]);        
                } catch (Exception e) {
                    // Any other failure is printed and leaves the result at 0, so the pair counts
                    // as equal.
                    e.printStackTrace();        
                }
    
                // The reversal applies to every branch, including the String fallback.
                if (direction != ASC) {
                    sResult = -sResult;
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
                // The viewer input must be a DBRowList4History; its rows become the table
                // elements.
                return ((DBRowList4History)aInputElement).getDBRows().toArray();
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

                Object[] sObjects       = (Object[])aObject;
                String   sResult        = "";

                switch(aColumnIndex){
                // NumberFormat.format(Object) requires a Number, so the row number must be a
                // numeric object; it is shown with grouping.
                case 0 : sResult = NumberFormat.getInstance().format(sObjects[aColumnIndex]); 
                    break;
                // The date column is formatted with the default locale's date-time style.
                case 1 : sResult = DateFormat.getDateTimeInstance().format((Timestamp)sObjects[aColumnIndex]);
                    break;
                // Data cells must be Strings; any other type fails this cast.
                default: sResult = (String)sObjects[aColumnIndex]; 
                }
                    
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

                Color  sResult = null;
                Object[] sObjects       = (Object[])aObject;

                if (aColumnIndex == 0) {
                    evenRow = !evenRow;
                }

                // The number and date columns get only the stripe colour, never a threshold
                // colour.
                if (aColumnIndex <= 1) {
                    if (evenRow) {
                        sResult = ArekaColor.TABLE_ALTERNATIVE;
                    }
                } else {

                    /* 행의 뒤쪽 절반에 각 column의 threshold 상태가 들어 있다. */
                    int sColCount = sObjects.length / 2;
                    // Threshold states start at index length/2 for table column 2. For example, a
                    // row of length 8 gives sColCount 4, so column 2 reads index 4 and column 3
                    // reads index 5.
                    int sValue = ((Integer)sObjects[sColCount + aColumnIndex - 2]).intValue();
                    // States 2, 4 and 8 map to green, yellow and red. Any other state falls back
                    // to the stripe colour on even rows and to the default (null) otherwise.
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
                        }
                    }                
                }
                
                return sResult;
            }

            public Color getForeground(Object element, int columnIndex) {
                return null;
            }
        }  /* TableLabelProvider */
        
    }
