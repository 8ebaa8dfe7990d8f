/*
 * Builds the table-only variant of the history entry: a counter bar with an update button, a
 * filter bar with a time range, ANY/ALL choice and status checkboxes, then a table drawn from the
 * DataModel4History. The two listeners share these controls as captured finals. Filter hands the
 * selected row positions and a status bit mask to the model and reloads the table from its
 * filtered rows. Update reloads the model over the captured connection, rewrites both counters,
 * refills the time combos and reloads the table.
 */
package com.telvirel.areka.monitor.widget;

import com.telvirel.areka.monitor.views.MonitorView;
import com.telvirel.areka.util.common.UserMessage;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.DateFormat;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class MonitorEntry4HistoryTable extends MonitorEntry4History {
    public MonitorEntry4HistoryTable(Monitor aMonitor, String aName,
            String aQuery, int aColumnCount) {
        // Only the entry type differs from the caller's arguments: it is fixed to
        // ME_TYPE_HISTORY_TABLE.
        super(aMonitor, aName, aQuery,
                ME_TYPE_HISTORY_TABLE, aColumnCount);
    }

    @Override
    public void createWidget(Composite aParent, final Connection con) {
        // The cast requires the data model to be a DataModel4History; otherwise ClassCastException
        // is thrown before any widget exists.
        final DataModel4History dataModel = (DataModel4History)getDataModel();
        final Timestamp[] times = dataModel.getTimes();
        final int rowCount = times.length;
        Group cntGroup = new Group(aParent, SWT.SHADOW_ETCHED_IN);
        cntGroup.setLayout(new GridLayout(6, false));
        // The counters start from the model's current filtered and total counts, and both
        // listeners later rewrite them.
        final Label filterCntLabel = new Label(cntGroup, SWT.NONE);
        filterCntLabel.setText(this.getCounterString(dataModel.getFilteredDBRowCount()));
        filterCntLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        filterCntLabel.pack();
        Label label = new Label(cntGroup, SWT.NONE);
        label.setText(" / ");
        label.pack();
        final Label allCntLabel = new Label(cntGroup, SWT.NONE);
        allCntLabel.setText(this.getCounterString(getDataModel().getAllDBRowCount()));
        allCntLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        label.pack();
        Label label2 = new Label(cntGroup, SWT.NONE);
        label2.setText(" record(s) on the screen.  ");
        label2.pack();
        Button updateButton = new Button(cntGroup, SWT.NONE);
        updateButton.setText("Update data");
        updateButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        updateButton.pack();
        cntGroup.pack();

        Group filterGroup = new Group(aParent, SWT.SHADOW_ETCHED_IN);
        filterGroup.setLayout(new GridLayout(9, false));

        final Combo fromCombo = new Combo(filterGroup, SWT.READ_ONLY);
        Label rangeLabel = new Label(filterGroup, SWT.NONE);
        final Combo toCombo = new Combo(filterGroup, SWT.READ_ONLY);
        // fromCombo lists times oldest index first and toCombo lists them reversed; with 3 times,
        // toCombo entries 0, 1, 2 are times[2], times[1], times[0], so selecting 0 in both covers
        // every row.
        for(int i = 0; i < rowCount; i++) {
            fromCombo.add(DateFormat.getDateTimeInstance().format(times[i]));
            toCombo.add(DateFormat.getDateTimeInstance().format(times[rowCount - 1 - i]));
        }
        fromCombo.select(0);
        toCombo.select(0);
        rangeLabel.setText("~");
        fromCombo.pack();
        rangeLabel.pack();
        toCombo.pack();
        
        final Combo anyAllCombo = new Combo(filterGroup, SWT.READ_ONLY);
        anyAllCombo.add("ANY");
        anyAllCombo.add("ALL");
        anyAllCombo.select(0);
        anyAllCombo.pack();
        // Box i sets bit i of the status mask on Filter (Unknown 1, Green 2, Yellow 4, Red 8); all
        // four start checked.
        final Button[] check4Status = new Button[4];
        for(int i = 0; i < 4; i++) {
            check4Status[i] = new Button(filterGroup, SWT.CHECK);
            check4Status[i].setSelection(true); 
        }
        check4Status[0].setText("Unknown");
        check4Status[1].setText("Green");
        check4Status[2].setText("Yellow");
        check4Status[3].setText("Red");
        for(Button tmpButton: check4Status) {
            tmpButton.pack();
        }
        Button filterButton = new Button(filterGroup, SWT.NONE);
        filterButton.setText("Filter");
        filterButton.pack();
        filterGroup.pack();

        // The table is created after both groups so it appears below them, sized from the height
        // and width in mWidget4Table.
        final TableViewer tableViewer = new TableBuilder4History().drawTable(aParent,
                (DataModel4History)this.mDataModel, this.mWidget4Table.getHeight(),
                this.mWidget4Table.getWidth());

        filterButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // the combos are refilled on update, so use their current size
                int itemCount = toCombo.getItemCount();
                // The to selection is mapped back to time order before comparing; with 3 entries,
                // from 2 and to 1 gives 2 > 2-1 = 1, an empty range, so the warning is shown and
                // the model is left as it was.
                if(fromCombo.getSelectionIndex() > itemCount - 1 - toCombo.getSelectionIndex()) {
                    UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN,
                            new StringBuilder("Please select appropriate duration: \n")
                            .append("From: ")
                            .append(fromCombo.getText())
                            .append("\n")
                            .append("To: ")
                            .append(toCombo.getText()).toString());
                    return;
                }
                // With Unknown and Yellow checked the mask is 1 | 4 = 5; it is passed with the
                // from position, the converted to position and the ANY/ALL index.
                int statusMask = 0;
                for(int i = 0; i < 4; i++) {
                    if(check4Status[i].getSelection()) {
                        statusMask |= 1 << i;
                    }
                }
                ((DataModel4History)MonitorEntry4HistoryTable.this.mDataModel)
                        .setFilterData(fromCombo.getSelectionIndex(),
                                itemCount - 1 - toCombo.getSelectionIndex(),
                                anyAllCombo.getSelectionIndex(),
                                statusMask);
                // Read after setFilterData, so the label shows the count for the new filter.
                filterCntLabel.setText(
                        getCounterString(((DataModel4History)MonitorEntry4HistoryTable.this.mDataModel)
                                .getFilteredDBRowCount()));
                // Old items are removed first so the table holds only the filtered rows;
                // refresh(true) also updates the labels of existing elements.
                tableViewer.getTable().removeAll();
                tableViewer.setInput(((DataModel4History)MonitorEntry4HistoryTable.this
                        .mDataModel).getFilteredDBRowList());
                tableViewer.refresh(true);
            }
        });
        
        updateButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Debug lines mark the start and end of the whole update, including the database
                // reload.
                mLogger.debug("Update button click started");
                // Reloads the model with the connection passed to createWidget; the counters,
                // combos and table below all read the reloaded state.
                MonitorView.updateData(MonitorEntry4HistoryTable.this.mDataModel, con);
                
                filterCntLabel.setText(
                        getCounterString(((DataModel4History)MonitorEntry4HistoryTable.this.mDataModel)
                                .getFilteredDBRowCount()));
                allCntLabel.setText(getCounterString(MonitorEntry4HistoryTable.this.mDataModel
                        .getAllDBRowCount()));
                
                // The reload can change how many timestamps exist, so the combos are cleared,
                // refilled in the same forward and reversed order, and reset to entry 0.
                Timestamp[] newTimes = ((DataModel4History)MonitorEntry4HistoryTable.this
                        .mDataModel).getTimes();
                int newRowCount = newTimes.length;
                fromCombo.removeAll();
                toCombo.removeAll();
                for(int i = 0; i < newRowCount; i++) {
                    fromCombo.add(DateFormat.getDateTimeInstance()
                            .format(newTimes[i]));
                    toCombo.add(DateFormat.getDateTimeInstance()
                            .format(newTimes[newRowCount - 1 - i]));
                }
                fromCombo.select(0);
                toCombo.select(0);

                // The table is reloaded from the filtered row list, as in the filter listener.
                tableViewer.getTable().removeAll();
                tableViewer.setInput(((DataModel4History)MonitorEntry4HistoryTable.this
                        .mDataModel).getFilteredDBRowList());
                tableViewer.refresh(true);
                mLogger.debug("Update button click ended");
            }
        });
    }
}
