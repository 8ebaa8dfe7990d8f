/*
 * Builds the SWT controls for a history entry that shows both a chart and a table, in this order:
 * a counter bar with an update button, a filter bar, then the chart and the table drawn from the
 * DataModel4History. The filter and update listeners share the combos, labels, chart and table,
 * which are captured as finals, so each click rewrites the same controls in place. Filter hands
 * row positions, an ANY/ALL index and a status bit mask to the model, then redraws from its
 * filtered row list. Update reloads the model over the given connection, rewrites both counters,
 * refills the time combos and redraws.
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
import org.jfree.experimental.chart.swt.ChartComposite;

public class MonitorEntry4HistorySet extends MonitorEntry4History {
    public MonitorEntry4HistorySet(Monitor aMonitor, String aName,
            String aQuery, int aColumnCount) {
        // Fixes the entry type to ME_TYPE_HISTORY_SET and passes the other arguments through
        // unchanged.
        super(aMonitor, aName, aQuery,
                ME_TYPE_HISTORY_SET, aColumnCount);
    }

    @Override
    public void createWidget(Composite aParent, final Connection con) {
        // The cast assumes getDataModel returns a DataModel4History; anything else fails here with
        // ClassCastException before any control is created.
        final DataModel4History dataModel = (DataModel4History)getDataModel();
        final Timestamp[] times = dataModel.getTimes();
        final int rowCount = times.length;
        Group cntGroup = new Group(aParent, SWT.SHADOW_ETCHED_IN);
        // The grid places controls in creation order, so the bar reads as filtered count / total
        // count record(s), followed by the update button.
        cntGroup.setLayout(new GridLayout(6, false));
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
        // Both combos get one entry per timestamp, fromCombo in model order and toCombo reversed,
        // so with 5 times toCombo entry 0 is times[4]; selecting entry 0 in each starts at the
        // full range times[0] to times[4].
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
        // Checkbox position i becomes bit i of the mask built on Filter, so Unknown, Green, Yellow
        // and Red map to 1, 2, 4 and 8; all start checked, which gives 15.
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

        // The chart and table are created after the two groups, so they sit below them in aParent;
        // both are kept as finals so the listeners can replace their content.
        final ChartComposite chartComposite = ChartBuilder4History.drawChart(aParent, this);
        final TableViewer tableViewer = new TableBuilder4History().drawTable(aParent,
                (DataModel4History)this.mDataModel, this.mWidget4Table.getHeight(),
                this.mWidget4Table.getWidth());
        
        filterButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // the combos are refilled on update, so use their current size
                int itemCount = toCombo.getItemCount();
                // toCombo index j stands for times[itemCount-1-j], so this compares two positions
                // in time order; with 5 entries, from 3 and to 2 gives 3 > 4-2 = 2, a start after
                // the end, and the warning returns without touching the model.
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
                // Unchecked boxes leave their bit clear, so Green and Red give 2 | 8 = 10 and no
                // boxes give 0; the model receives this mask with the from position, the to
                // position converted to time order and the ANY/ALL index 0 or 1.
                int statusMask = 0;
                for(int i = 0; i < 4; i++) {
                    if(check4Status[i].getSelection()) {
                        statusMask |= 1 << i;
                    }
                }
                ((DataModel4History)MonitorEntry4HistorySet.this.mDataModel)
                        .setFilterData(fromCombo.getSelectionIndex(),
                                itemCount - 1 - toCombo.getSelectionIndex(),
                                anyAllCombo.getSelectionIndex(),
                                statusMask);
                // The count is read back only after setFilterData, so it reflects the range and
                // mask just applied; the label is packed again because the number's width can
                // change.
                filterCntLabel.setText(
                        getCounterString(((DataModel4History)MonitorEntry4HistorySet.this.mDataModel)
                                .getFilteredDBRowCount()));
                filterCntLabel.pack();
                // A new chart is built from the filtered rows instead of changing the old one, and
                // forceRedraw makes the composite repaint it at once.
                chartComposite.setChart(ChartBuilder4History
                        .createChart(null,
                                MonitorEntry4HistorySet.this.mDataModel.getColumnNames(),
                                ((DataModel4History)MonitorEntry4HistorySet.this.mDataModel).getFilteredDBRowList()));
                chartComposite.forceRedraw();
                // Removing the table items before setInput drops the rows of the previous filter;
                // refresh(true) also updates the labels of elements already shown.
                tableViewer.getTable().removeAll();
                tableViewer.setInput(((DataModel4History)MonitorEntry4HistorySet.this
                        .mDataModel).getFilteredDBRowList());
                tableViewer.refresh(true);
            }
        });
        
        updateButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Reloads the model over the connection captured from createWidget; every step
                // after this reads the state the reload leaves behind.
                MonitorView.updateData(MonitorEntry4HistorySet.this.mDataModel, con);
                
                filterCntLabel.setText(
                        getCounterString(((DataModel4History)MonitorEntry4HistorySet.this.mDataModel)
                                .getFilteredDBRowCount()));
                allCntLabel.setText(getCounterString(MonitorEntry4HistorySet.this.mDataModel
                        .getAllDBRowCount()));
                
                // The number of timestamps can change after a reload, so both combos are rebuilt
                // from the new times with the same forward and reversed layout and reset to entry
                // 0, the full range.
                Timestamp[] newTimes = ((DataModel4History)MonitorEntry4HistorySet.this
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
                // The chart and table are rebuilt from getFilteredDBRowList, the same source the
                // filter listener uses.
                chartComposite.setChart(ChartBuilder4History.createChart(null,
                        MonitorEntry4HistorySet.this.mDataModel.getColumnNames(),
                        ((DataModel4History)MonitorEntry4HistorySet.this.mDataModel)
                        .getFilteredDBRowList()));
                chartComposite.forceRedraw();
                tableViewer.getTable().removeAll();
                tableViewer.setInput(((DataModel4History)MonitorEntry4HistorySet.this
                        .mDataModel).getFilteredDBRowList());
                tableViewer.refresh(true);
            }
        });
    }
}
