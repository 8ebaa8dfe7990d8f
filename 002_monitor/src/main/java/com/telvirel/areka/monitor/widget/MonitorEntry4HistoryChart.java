/*
 * Builds the history chart view inside a parent composite. It has three parts: a bar with
 * filtered/total record counters and an "Update data" button, a criteria bar (From/To time combos,
 * ANY/ALL choice, four status checkboxes and a Filter button), and the chart below them. All three
 * read the DataModel4History created by the superclass constructor, so createWidget must run after
 * that model holds data. The Filter listener checks the time range, passes row bounds and a status
 * bit mask to the model, then redraws the chart from the model's filtered rows. The Update
 * listener reloads the model over the captured connection, then rebuilds the counters, combos and
 * chart.
 */
package com.telvirel.areka.monitor.widget;

import com.telvirel.areka.monitor.views.MonitorView;
import com.telvirel.areka.util.common.UserMessage;

import java.sql.Connection;
import java.sql.Timestamp;
import java.text.DateFormat;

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
import org.jfree.chart.JFreeChart;
import org.jfree.experimental.chart.swt.ChartComposite;

public class MonitorEntry4HistoryChart extends MonitorEntry4History {

    public MonitorEntry4HistoryChart(Monitor aParent, String aName, String aQuery, int aColumnCount) {

        super(aParent, aName, aQuery, ME_TYPE_HISTORY_CHART, aColumnCount);
    }
    @Override
    public void createWidget(Composite aParentComposite, final Connection aConn) {

        // Say "2234 / 3939 record(s) on the screen.      Update data"
        DataModel4History sDataModel = (DataModel4History)getDataModel();
        // The model's timestamps fill both date combos, one item per row, so sRowNum is the row
        // count at build time.
        final Timestamp[] sTimes = sDataModel.getTimes(); 
        final int sRowNum = sTimes.length;

        // Six grid columns hold the counter bar: filtered count, " / ", total count, text and
        // button.
        Group composite4Buttons = new Group(aParentComposite, SWT.SHADOW_ETCHED_IN);
        composite4Buttons.setLayout(new GridLayout(6, false));
        // 2234      3939
        final Label filteredCounter = new Label(composite4Buttons, SWT.NONE);
        // The filtered count is shown first and the total of all loaded rows follows the
        // separator.
        filteredCounter.setText(getCounterString(sDataModel.getFilteredDBRowCount()));
        filteredCounter.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        filteredCounter.pack();

        // " / "
        Label separatorLabel = new Label(composite4Buttons, SWT.NONE);
        separatorLabel.setText(" / ");
        separatorLabel.pack();

        final Label allCounter = new Label(composite4Buttons, SWT.NONE);
        allCounter.setText(getCounterString(getDataModel().getAllDBRowCount()));
        allCounter.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
        separatorLabel.pack();

        // " record(s) on the screen.    "
        Label recordsLabel = new Label(composite4Buttons, SWT.NONE);
        recordsLabel.setText(" record(s) on the screen.  ");
        recordsLabel.pack();

        // [update data button]
        final Button updateButton = new Button(composite4Buttons, SWT.NONE);
        updateButton.setText("Update data");
        updateButton.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
        updateButton.pack();

        composite4Buttons.pack();

        // Nine grid columns fit From, "~", To, ANY/ALL, the four status checkboxes and Filter on
        // one row.
        Group composite4Criteria = new Group(aParentComposite, SWT.SHADOW_ETCHED_IN);
        composite4Criteria.setLayout(new GridLayout(9, false));
        
        // "[Select From]    ~    [Select To]    [ANY/ALL]"
        final Combo  comboFrom = new Combo(composite4Criteria, SWT.READ_ONLY);
        Label labelTilde = new Label(composite4Criteria, SWT.NONE);
        final Combo  comboTo = new Combo(composite4Criteria, SWT.READ_ONLY);

        // From lists times in row order and To lists them reversed, so To index j stands for row
        // sRowNum-1-j.
        for (int i = 0; i < sRowNum; ++i) {

            comboFrom.add(DateFormat.getDateTimeInstance().format(sTimes[i]));
            comboTo.add(DateFormat.getDateTimeInstance().format(sTimes[sRowNum-1-i]));
        }
        // Index 0 in both combos selects the first time through the last, which is the whole
        // range.
        comboFrom.select(0);
        comboTo.select(0);

        labelTilde.setText("~");

        comboFrom.pack();
        labelTilde.pack();
        comboTo.pack();

        final Combo comboStatus = new Combo(composite4Criteria, SWT.READ_ONLY);
        comboStatus.add("ANY");
        comboStatus.add("ALL");
        comboStatus.select(0); // defaults to "ANY" 
        comboStatus.pack();

        // "[Check 0.Unknown, 1.Green, 2.Yellow, 3.Red]"
        final Button[] sBtns4Status = new Button[4];
        // All four statuses start checked, so the default filter excludes no status.
        for (int i = 0; i < 4; ++i) {
            sBtns4Status[i] = new Button(composite4Criteria, SWT.CHECK);
            sBtns4Status[i].setSelection(true);
        }

        sBtns4Status[0].setText("Unknown");
        sBtns4Status[1].setText("Green");
        sBtns4Status[2].setText("Yellow");
        sBtns4Status[3].setText("Red");

        for (int i = 0; i < 4; ++i) {
            sBtns4Status[i].pack();
        }

        // [filter button]
        Button filterBtn = new Button(composite4Criteria, SWT.NONE);
        filterBtn.setText("Filter");
        filterBtn.pack();
        composite4Criteria.pack();

        // The chart composite is created once here; both listeners only swap the JFreeChart inside
        // it.
        final ChartComposite sChartComposite = ChartBuilder4History.drawChart(aParentComposite, this);

        filterBtn.addSelectionListener(new SelectionAdapter() {
            
            public void widgetSelected(SelectionEvent e) {

                // row count as currently listed, which changes after "Update data"
                int sRowNum = comboTo.getItemCount();

                // This converts To back to a row index and rejects a From row after it. With 10
                // rows, From 3 and To index 8 give row 1, and 3 > 1 shows the warning. To index 2
                // gives row 7, so setFilterData receives 3 and 7.
                if (comboFrom.getSelectionIndex() > sRowNum - 1 - comboTo.getSelectionIndex()) {
                    
                    UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN,
                                                   "Please select appropriate duration: \n"+
                                                   "From: " + comboFrom.getText() + 
                                                   "\nTo: " + comboTo.getText());
                    return;
                }
                
                // one bit per checked status, bit index = status index
                int sCondi4Status = 0;
                // Checking all four boxes gives 15; checking only Unknown and Red gives 1|8 = 9.
                // The mask, the From/To rows and the ANY(0)/ALL(1) index go to setFilterData.
                for(int i=0; i<4; ++i) {
                    if (sBtns4Status[i].getSelection()) {
                        sCondi4Status |= (0x01 << i);
                    }
                }
                
                ((DataModel4History)mDataModel).setFilterData(comboFrom.getSelectionIndex(), 
                                                              (sRowNum - 1)-comboTo.getSelectionIndex(),
                                                              comboStatus.getSelectionIndex(),
                                                              sCondi4Status);

                // The filtered counter is refreshed because setFilterData changed the filtered row
                // list.
                filteredCounter.setText(getCounterString(((DataModel4History)mDataModel).getFilteredDBRowCount()));
                filteredCounter.pack();
                
                // The new chart is built from only the filtered rows, labelled by the model's
                // column names.
                JFreeChart sChart = ChartBuilder4History.createChart(null,
                                                    mDataModel.getColumnNames(),
                                                    ((DataModel4History)mDataModel).getFilteredDBRowList());

                sChartComposite.setChart(sChart);
                sChartComposite.forceRedraw();
            }
        });

        updateButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {

                // The model is reloaded over the connection captured when the widget was built,
                // then both counters are rewritten.
                MonitorView.updateData(mDataModel, aConn);
                filteredCounter.setText(getCounterString(((DataModel4History)mDataModel).getFilteredDBRowCount()));
                allCounter.setText(getCounterString(((DataModel4History)mDataModel).getAllDBRowCount()));
                
                Timestamp[] sTimes = ((DataModel4History)mDataModel).getTimes();
                int sRowNum = sTimes.length;
                // The combos are refilled from the reloaded times. The status checkboxes and the
                // ANY/ALL choice keep their current selections.
                comboFrom.removeAll();
                comboTo.removeAll();

                for (int i = 0; i < sRowNum; ++i) {

                    comboFrom.add(DateFormat.getDateTimeInstance().format(sTimes[i]));
                    comboTo.add(DateFormat.getDateTimeInstance().format(sTimes[sRowNum-1-i]));
                }
                // Both combos go back to index 0, which shows the full time range again.
                comboFrom.select(0);
                comboTo.select(0);

                // The chart is redrawn from the model's filtered rows after the reload.
                JFreeChart sChart = ChartBuilder4History.createChart(null, 
                                                                mDataModel.getColumnNames(), 
                                                                ((DataModel4History)mDataModel).getFilteredDBRowList());

                sChartComposite.setChart(sChart);
                sChartComposite.forceRedraw();
            }
        });
    }
}
