/*
 * Shows the data of one monitor entry as a form of titled sections nested like its monitor
 * collections, with widgets for strings, charts and tables. The entry arrives through the static
 * mAmsEntry4Monitor, which createPartControl reads while it loads the entry arrays and connections
 * for the snapshot or history type; it then draws each collection recursively. drawMonitorEntry
 * takes the next element of the matching array through a running per-kind index, so the order of
 * leaves in the collection tree must match each array's order. Snapshot views add a refresh
 * section whose toggle drives a self-rescheduling timer on the UI thread. The static updateData
 * helpers load a data model behind a progress dialog.
 */
package com.telvirel.areka.monitor.views;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Agent;
import com.telvirel.areka.monitor.comm.DataSource4Db;
import com.telvirel.areka.monitor.model.AmsEntry4Monitor;
import com.telvirel.areka.monitor.template.ViewPart4Ams;
import com.telvirel.areka.monitor.widget.ChartBuilder4Snapshot;
import com.telvirel.areka.monitor.widget.DataModel4Snapshot2Dim;
import com.telvirel.areka.monitor.widget.DataModel4TwoDim;
import com.telvirel.areka.monitor.widget.Monitor;
import com.telvirel.areka.monitor.widget.MonitorCollection;
import com.telvirel.areka.monitor.widget.MonitorEntry;
import com.telvirel.areka.monitor.widget.MonitorEntry4HistoryChart;
import com.telvirel.areka.monitor.widget.MonitorEntry4HistorySet;
import com.telvirel.areka.monitor.widget.MonitorEntry4HistoryTable;
import com.telvirel.areka.monitor.widget.MonitorEntry4SnapshotChart;
import com.telvirel.areka.monitor.widget.MonitorEntry4SnapshotString;
import com.telvirel.areka.monitor.widget.MonitorEntry4SnapshotTable;
import com.telvirel.areka.util.common.ArekaException;
import com.telvirel.areka.util.common.UserMessage;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.jfree.chart.JFreeChart;
import org.jfree.experimental.chart.swt.ChartComposite;

public class MonitorView extends ViewPart4Ams {
    public static final String ID = MonitorView.class.getName();
    
    private Logger             mLogger  = Logger.getLogger(getClass());
    
    /**
     * This static handoff slot is shared by every MonitorView. InfoView writes the chosen entry
     * here just before showView and createPartControl reads it, so each instance must take what it
     * needs during creation.
     */
    public static AmsEntry4Monitor mAmsEntry4Monitor;
    
    private DataSource4Db            mAi;
    private DataSource4Db            mMr;
    private Connection          mAiConn;
    private DataSource4Agent          mAgentConn;
    private Connection          mMrConn;
    
    /**
     * Each running index counts the entries of its kind that drawMonitorEntry has drawn so far,
     * which is also the next slot to read in the matching array. The indexes start at zero and are
     * never reset.
     */
    private int                 mSnapshotStringIndex;
    private MonitorEntry4SnapshotString[] mSnapshotStrings;
    /**
     * This array runs parallel to mSnapshotStrings: slot i holds the value label for
     * mSnapshotStrings[i], and the refresh timer rewrites it.
     */
    private Label[]             mLabel4String;
    
    private int                 mSnapshotChartIndex;
    private MonitorEntry4SnapshotChart[]  mSnapshotCharts;
    /**
     * This array runs parallel to mSnapshotCharts. The chart at each index of mJFreeChart4Snapshot
     * was taken from the builder at that index, and the timer adds data through the builder.
     */
    private ChartBuilder4Snapshot[] mChartBuilder4Snapshot;
    private JFreeChart[]          mJFreeChart4Snapshot;
    
    private int                 mSnapshotTableIndex;
    private MonitorEntry4SnapshotTable[] mSnapshotTables;
    
    /**
     * Holds the refresh period in milliseconds while the button is on and -1 once it is toggled
     * off. The timer reschedules itself with whatever value this holds at the end of each pass.
     */
    private int                 mRefreshInterval4Snapshot;
    /** the refresh runnable, cancelled when the view is disposed */
    private Runnable            mRefreshTimer;
    
    private int                 mHistorySetIndex;
    private MonitorEntry4HistorySet[] mHistorySets;
    
    private int                 mHistoryChartIndex;
    private MonitorEntry4HistoryChart[] mHistoryChart;
    
    private int                 mHistoryTableIndex;
    private MonitorEntry4HistoryTable[] mHistoryTable;
    
    private FormToolkit         mToolkit;
    private ScrolledForm        mForm;
    
    @Override
    public void init(IViewSite site) throws PartInitException {
        super.init(site);
    }
    
    @Override
    public void dispose() {
        try{
            // Cancelling first, with a negative delay, keeps a pending refresh from running
            // against the labels disposed below.
            if (mRefreshTimer != null) Display.getCurrent().timerExec(-1, mRefreshTimer);
            if (mToolkit != null) mToolkit.dispose();
            if (mForm != null) mForm.dispose();
            if (mLabel4String != null) {
                for(Label label4String : mLabel4String) {
                    if (label4String != null) label4String.dispose();
                }
            }
        }catch(NullPointerException ne){
            // A null field ends the remaining disposal steps, but super.dispose still runs in
            // finally.
            ne.printStackTrace();
        } finally {
            super.dispose();
        }
    }
    
    @Override
    public void createPartControl(Composite parent) {
        try {
            // The part name is the entry's AMS path; InfoView's close helpers split this name at
            // ':' to find views by root and folder.
            setPartName(mAmsEntry4Monitor.getAmsPathName());
        } catch (NullPointerException e) {
            mLogger.error("AmsEntry4Monitor has not been initialized");
            e.printStackTrace();
        }
        
        /* View's layout attributes */
        mToolkit = new FormToolkit(Display.getCurrent());
        mForm = mToolkit.createScrolledForm(parent);
        mForm.getBody().setLayout(new GridLayout(1, false));

        
        // Snapshot monitors read from the Ai connection and the agent, and history monitors read
        // from the Mr connection; any other type loads neither arrays nor connections.
        switch (mAmsEntry4Monitor.getMonitorType()) {
        case Monitor.MONITOR_SNAPSHOT_INT:
            mSnapshotStrings = mAmsEntry4Monitor.getMonitorEntries4Strings();
            mSnapshotCharts = mAmsEntry4Monitor.getMonitorEntries4Charts();
            mSnapshotTables = mAmsEntry4Monitor.getMonitorEntries4Tables();
            
            mAi = (DataSource4Db)mAmsEntry4Monitor.getAmsRoot().getDataSource(DataSource.DATASOURCE_ID_AI);
            mAiConn = mAmsEntry4Monitor.getAmsRoot().getAiConnection();
            mAgentConn = (DataSource4Agent)mAmsEntry4Monitor.getAmsRoot().getDataSource(DataSource.DATASOURCE_ID_AGENT);
            
            // This must come before the collections are drawn, because it allocates mLabel4String
            // and builds the charts that drawMonitorEntry indexes. Its refresh section is added to
            // the form body first, so it sits above them.
            drawSnapshotMonitorHeader(parent);
            break;
        case Monitor.MONITOR_HISTORY_INT:
            mHistorySets = mAmsEntry4Monitor.getMonitorEntries4HistorySets();
            mHistoryChart = mAmsEntry4Monitor.getMonitorEntries4HistoryCharts();
            mHistoryTable = mAmsEntry4Monitor.getMonitorEntries4HistoryTables();
            mMrConn = mAmsEntry4Monitor.getAmsRoot().getMrConnection();
            break;
        default:
            break;
        }
        
        MonitorCollection[] topMonitorCollections = mAmsEntry4Monitor.getEntries();
        
        for (MonitorCollection topCollection : topMonitorCollections) {
            drawTopMonitorCollection(topCollection);
        }
    }
    
    /**
     * Each top-level collection becomes a collapsible section with a twistie. Its body is a grid
     * of equal-width columns in the collection's column count, filled cell by cell in entry order.
     */
    private void drawTopMonitorCollection(MonitorCollection topCollection) {
        Section form = mToolkit.createSection(mForm.getBody(),
            Section.TITLE_BAR | Section.DESCRIPTION | Section.TWISTIE | Section.EXPANDED);
        form.setText(topCollection.getName());
        Composite body = mToolkit.createComposite(form);
        body.setLayout(new GridLayout(topCollection.getColumnCount(), true));
        mToolkit.paintBordersFor(body);

        // Any Monitor that is not a MonitorCollection is cast to MonitorEntry, so the tree may
        // hold only these two kinds.
        for (Monitor entry : topCollection.getEntries()) {
            if (entry instanceof MonitorCollection) {
                drawMonitorCollection(body, (MonitorCollection) entry);
            }
            else {
                drawMonitorEntry(body, (MonitorEntry) entry);
            }
        }
        form.setClient(body);
        GridData layoutData = new GridData(GridData.FILL_BOTH);
        form.setLayoutData(layoutData);
    }

    /**
     * Nested collections recurse to any depth. Unlike the top level, their sections have no
     * twistie and their columns are not forced to equal width.
     */
    private void drawMonitorCollection(Composite composite, MonitorCollection collection) {
        Section form = mToolkit.createSection(composite,
            Section.TITLE_BAR | Section.EXPANDED);
        form.setText(collection.getName());
        Composite body = mToolkit.createComposite(form);
        for (Monitor entry : collection.getEntries()) {
            if (entry instanceof MonitorCollection) {
                drawMonitorCollection(body, (MonitorCollection)entry);
            }
            else {
                drawMonitorEntry(body, (MonitorEntry)entry);
            }
        }
        body.setLayout(new GridLayout(collection.getColumnCount(), false));
        mToolkit.paintBordersFor(body);
        form.setClient(body);
        form.setLayoutData(new GridData(GridData.FILL_BOTH));
    }

    /**
     * Each call consumes the next array slot of the entry's kind; for example, the third snapshot
     * string met in tree order uses mSnapshotStrings[2] and mLabel4String[2].
     */
    private void drawMonitorEntry(Composite composite, MonitorEntry entry) {
        String title;
    
        switch (entry.getMonitorEntryType()) {
        case MonitorEntry.ME_TYPE_SNAPSHOT_STRING:
            title = "[ " + entry.getName() + " ] ";
            Label titleLabel = mToolkit.createLabel(composite, title, 4);
            GridData gd = null;
            gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
            titleLabel.setLayoutData(gd);
            // The value is fetched right away, so the label shows data before the first refresh.
            // Its background follows the entry's threshold colour, and the label is kept so the
            // timer can update it.
            mLabel4String[mSnapshotStringIndex] = mToolkit.createLabel(composite,
                mSnapshotStrings[mSnapshotStringIndex].getData(mAiConn,mAgentConn));
            mLabel4String[mSnapshotStringIndex].setBackground(
                mSnapshotStrings[mSnapshotStringIndex].getBackgroundColor4Threshold());
            gd = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING | GridData.VERTICAL_ALIGN_CENTER);
            mLabel4String[mSnapshotStringIndex].setLayoutData(gd);
            mSnapshotStringIndex++;
            break;

        case MonitorEntry.ME_TYPE_SNAPSHOT_CHART:
            // The chart was already built in drawSnapshotMonitorHeader; here it is only placed,
            // sized by the entry's own height and width hints.
            ChartComposite chartComposite = new ChartComposite(composite, SWT.NONE,
                mJFreeChart4Snapshot[mSnapshotChartIndex], true);
            gd = new GridData(GridData.FILL_BOTH);
            gd.heightHint = mSnapshotCharts[mSnapshotChartIndex].getHeightHint4Chart();
            gd.widthHint = mSnapshotCharts[mSnapshotChartIndex].getWidthHint4Chart();
            chartComposite.setLayoutData(gd);
            mSnapshotChartIndex++;
            break;
        
        case MonitorEntry.ME_TYPE_SNAPSHOT_TABLE:
            // The table's data is loaded behind a progress dialog before createWidget builds the
            // widget on it.
            updateData(mSnapshotTables[mSnapshotTableIndex].getDataModel(), mAiConn, mAgentConn);
            mSnapshotTables[mSnapshotTableIndex].createWidget(composite);
            mSnapshotTableIndex++;
            break;
        
        case MonitorEntry.ME_TYPE_HISTORY_CHART:
            // History entries load from the Mr connection and also hand that connection to
            // createWidget.
            updateData(mHistoryChart[mHistoryChartIndex].getDataModel(), mMrConn);
            mHistoryChart[mHistoryChartIndex].createWidget(composite, mMrConn);
            mHistoryChartIndex++;
            break;
        
        case MonitorEntry.ME_TYPE_HISTORY_TABLE:
            updateData(mHistoryTable[mHistoryTableIndex].getDataModel(), mMrConn);
            mHistoryTable[mHistoryTableIndex].createWidget(composite, mMrConn);
            mHistoryTableIndex++;
            break;
        
        case MonitorEntry.ME_TYPE_HISTORY_SET:
            updateData(mHistorySets[mHistorySetIndex].getDataModel(), mMrConn);
            mHistorySets[mHistorySetIndex].createWidget(composite, mMrConn);
            mHistorySetIndex++;
            break;
        
        default:
            break;
        }
    }
    
    private void drawSnapshotMonitorHeader(Composite composite) {
        final Display display = Display.getCurrent();
        
        /* String */
        mLabel4String = new Label[mSnapshotStrings.length];
        
        /* Chart */
        mChartBuilder4Snapshot = new ChartBuilder4Snapshot[mSnapshotCharts.length];
        mJFreeChart4Snapshot = new JFreeChart[mSnapshotCharts.length];
        // Each builder is made from its entry's name, series names and max age, and its chart is
        // kept at the same index for drawMonitorEntry to place.
        for (int i = 0; i < mChartBuilder4Snapshot.length; i++) {
            mChartBuilder4Snapshot[i] = new ChartBuilder4Snapshot(mSnapshotCharts[i].getName(),
                mSnapshotCharts[i].getSeriesNames(), mSnapshotCharts[i].getMaxAge());
            mJFreeChart4Snapshot[i] = mChartBuilder4Snapshot[i].getChart();
        }
        /* Table - 테이블 타입은 MonitorEntry.createWidget()에서 해당 View를 Gen함. */
        
        /* Refresh */
        Section refreshSection = mToolkit.createSection(mForm.getBody(),
            Section.TITLE_BAR | Section.EXPANDED);
        refreshSection.setText("Refresh Screen");

        Composite refreshComposite = mToolkit.createComposite(refreshSection,
            64);
        // The three columns hold the label, the interval field and the toggle button in one row.
        refreshComposite.setLayout(new GridLayout(3, false));
        refreshSection.setClient(refreshComposite);

        mToolkit.paintBordersFor(refreshComposite);
        mToolkit.createLabel(refreshComposite,
            "Interval (in seconds): ");
        final Text refreshText = mToolkit.createText(refreshComposite, "");
        final Button refreshButton = mToolkit.createButton(refreshComposite, "Start", SWT.TOGGLE);
        refreshText.setFocus();

        // Runs on the UI thread through timerExec and reschedules itself after each pass with the
        // current interval. The Ai connection is fetched again on every pass rather than kept from
        // creation, from this view's own entry.
        final AmsEntry4Monitor entry = mAmsEntry4Monitor;
        final Runnable timer = new Runnable() {
            public void run() {
                try {
                    mAiConn = entry.getAmsRoot().getAiConnection();
                    /* string data refresh */
                    for (int i = 0; i < mSnapshotStrings.length; i++) {
                        mLabel4String[i].setText(mSnapshotStrings[i].getData(mAiConn,mAgentConn));
                        mLabel4String[i].setBackground(
                            mSnapshotStrings[i].getBackgroundColor4Threshold());
                        // pack(true) resizes the label to fit the new text, which may be longer
                        // than the first value.
                        mLabel4String[i].pack(true);
                    }
                    
                    /* chart data refresh */
                    for (int i = 0; i < mSnapshotCharts.length; i++) {
                        // New readings go to the builder of the chart at the same index.
                        mChartBuilder4Snapshot[i].addData(mSnapshotCharts[i].getData(mAiConn,mAgentConn));
                    }
                    
                    /* table Data refresh */
                    for (int i = 0; i < mSnapshotTables.length; i++) {
                        ((DataModel4Snapshot2Dim)mSnapshotTables[i].getDataModel()).updateData(mAiConn,mAgentConn);
                        // Each table model reloads, and its viewer gets the new row list as input,
                        // which redraws the rows.
                        mSnapshotTables[i].getTableViewer().setInput(
                            ((DataModel4Snapshot2Dim)mSnapshotTables[i].getDataModel()).getDBRowList()
                        );
                    }
                } catch (NullPointerException e) {
                    // A NullPointerException or ArekaException in one item skips the items after
                    // it for the rest of this pass.
                    e.printStackTrace();
                } catch (ArekaException ae){
                    ae.printStackTrace();
                } finally {
                    // A failed pass is tried again at the next interval, until the button is
                    // toggled off.
                    display.timerExec(mRefreshInterval4Snapshot, this);
                }
            }
        };
        mRefreshTimer = timer;
        refreshButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) throws NumberFormatException{
                if (refreshButton.getSelection()) {
                     try{
                         // Seconds are turned into milliseconds: "5" becomes 5000. Values that are
                         // not positive or overflow the milliseconds are refused like text.
                         mRefreshInterval4Snapshot = Integer.parseInt(refreshText.getText());
                         // The upper bound is 2147483 seconds, since 2147483 * 1000 = 2147483000
                         // still fits in an int. Input such as "0", "-3" or "2147484" is rejected.
                         if (mRefreshInterval4Snapshot < 1 || mRefreshInterval4Snapshot > Integer.MAX_VALUE / 1000) {
                             throw new NumberFormatException(refreshText.getText());
                         }
                         mRefreshInterval4Snapshot *= 1000;
                    }catch(NumberFormatException ne){
                        // On bad input the toggle is turned back off and the method returns before
                        // timerExec, so nothing is scheduled.
                        String errorMsg = "Please provide interval in sec. between 1 and " + Integer.MAX_VALUE / 1000;
                        mLogger.warn(errorMsg);
                        UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, errorMsg);
                        refreshText.setText("");
                        refreshText.setFocus();
                        refreshButton.setSelection(false);
                        return ;
                    }
                    refreshButton.setText("Stop");
                } else {
                    refreshButton.setSelection(false);
                    // A negative delay makes timerExec below cancel the pending pass, and the same
                    // value later stops the timer's own reschedule.
                    mRefreshInterval4Snapshot = -1;
                    refreshText.setFocus();
                    refreshButton.setText("Start");
                }
                // When started, the first refresh runs one interval after the click, not at once.
                // Calling timerExec again with the same runnable replaces its pending schedule.
                display.timerExec(mRefreshInterval4Snapshot, timer);
            }
        });
        refreshSection.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

    }
    
    @Override
    public void setFocus() {
         // nothing for writing here            
    }
    
    /**
     * Runs the snapshot model update on a background thread (fork true) behind a modal progress
     * dialog on TreeView.shell, with no cancel button. dataModel must be a DataModel4Snapshot2Dim,
     * or the cast throws ClassCastException.
     */
    public static void updateData(final DataModel4TwoDim dataModel, final Connection sAiConn, final DataSource4Agent sAgent) {
        
        final DataModel4Snapshot2Dim sDataModel = (DataModel4Snapshot2Dim) dataModel;
        
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(TreeView.shell);
        try
        {
            dialog.run(true, false, new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor) throws InvocationTargetException
                {
                    try
                    {
                        monitor.beginTask("Update data", IProgressMonitor.UNKNOWN);
                        // This runs off the UI thread, so the model update must not touch widgets.
                        sDataModel.updateData(sAiConn, sAgent);
                    }
                    catch (ArekaException e)
                    {
                        // The ArekaException is wrapped so it can leave dialog.run; the catch
                        // below unwraps it and shows its message to the user.
                        throw new InvocationTargetException(e);
                    }
                    finally
                    {
                        monitor.done();
                    }
                }
            });
        }
        catch (InterruptedException e)
        {
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, e.getMessage());
        }
        catch (InvocationTargetException e)
        {
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, e.getTargetException().getMessage());
        }

    }
    
    /**
     * Same flow for any two-dimensional model that reads from one connection, as the history
     * entries do with the Mr connection.
     */
    public static void updateData(final DataModel4TwoDim dataModel, final Connection sConn) {
        
        final DataModel4TwoDim sDataModel = dataModel ;
        
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(TreeView.shell);
        try
        {
            dialog.run(true, false, new IRunnableWithProgress()
            {
                public void run(IProgressMonitor monitor) throws InvocationTargetException
                {
                    try
                    {
                        monitor.beginTask("Update data from Managed Repository", IProgressMonitor.UNKNOWN);
                        sDataModel.updateData(sConn);
                    }
                    catch (ArekaException e)
                    {
                        throw new InvocationTargetException(e);
                    }
                    finally
                    {
                        monitor.done();
                    }
                }
            });
        }
        catch (InterruptedException e)
        {
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, e.getMessage());
        }
        catch (InvocationTargetException e)
        {
            UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, e.getTargetException().getMessage());
        }

    }
    
  
}
