/*
 * Monitor entry that shows snapshot data as a two-dimensional table. It passes column names,
 * alignments, widths and units to the parent constructor. When createWidget is called, it builds a
 * TableViewer through TableBuilder4Snapshot from its data model and the table size hints.
 */
package com.telvirel.areka.monitor.widget;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;

    /* 2차원 테이블로 표현된 스냅샷 정보
     * Ex) Transaction List
     */
    public class MonitorEntry4SnapshotTable extends MonitorEntry4Snapshot2Dim {

        /**
         * Stays null until createWidget has run, so getTableViewer returns null before then.
         */
        private TableViewer mTableViewer     = null;
        
        public MonitorEntry4SnapshotTable(Monitor aMonitor, String aName, 
                                          String aColumnNames[], int aColumnAlignment[], 
                                          int aColumnWidth[], String aColumnUnits[]){
            
            super(aMonitor, aName, ME_TYPE_SNAPSHOT_TABLE, aColumnNames, aColumnAlignment, 
                  aColumnWidth, aColumnUnits);
        }

        public TableViewer getTableViewer() {
            
            return mTableViewer;
        }

        public void createWidget(Composite aComposite) {

            // The cast requires mDataModel to be a DataModel4Snapshot2Dim. A height or width hint
            // of zero or less makes the builder fall back to a 200-pixel height.
            mTableViewer = new TableBuilder4Snapshot().
                                      drawTable(aComposite, 
                                                (DataModel4Snapshot2Dim)mDataModel, 
                                                mWidget4Table.getHeight(), 
                                                mWidget4Table.getWidth());
        }
        
    }
