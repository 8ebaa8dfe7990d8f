/*
 * Compares stored values with values from AMOND for a Telvirel instance and its MR in two
 * read-only tables, and highlights the rows that differ. It also sorts out how the MR changes for
 * the wizard. createControl calls initialize first. initialize casts the owning wizard and builds
 * one PropCompList per object. It then writes mNewMrState, mExistMr, mSourceMr, mPlatformNew4Mr
 * and mPlatformNew4MrStatus onto the wizard. The page reads its objects from AB_UpdateMainWizard
 * fields and writes its results back to them, so mOldAi and mNewAi must be set before the control
 * is created.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.common.ArekaColor;
import com.telvirel.areka.util.common.SystemProperty;
import com.telvirel.areka.util.model.IConnInfo;
import com.telvirel.areka.util.model.ModelManager;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Wizard page that shows stored and AMOND values side by side for the Telvirel instance and its
 * MR. It also works out how the MR changes and records the result on the wizard.
 */
public class AB_UpdateShowInfoPage extends WizardPage {

    private Logger                  mLogger = Logger.getLogger(this.getClass());
    private AB_UpdateMainWizard     mWizard;
    private PropCompList            mPropCompList4Ai;
    private PropCompList            mPropCompList4Mr;
    /**
     * Holds the table that createTable built last, which after createControl is the MR table.
     */
    private TableViewer             mTableViewer;

    protected AB_UpdateShowInfoPage() {
        super("");
        setTitle("Change(s) of AI and MR");
        setDescription("Please check out any change(s) and hit 'NEXT' button if you want to update Telvirel and MR according to the AI and/or MR information from AMOND");
    }

    @Override
    public void dispose() {
    }

    /**
     * This is the only place mWizard is assigned, so it must run before anything else uses that
     * field; createControl calls it first.
     */
    private void initialize() {

        // The cast ties this page to AB_UpdateMainWizard; inside any other wizard it throws
        // ClassCastException.
        mWizard = (AB_UpdateMainWizard) getWizard();

        String[] labels4AiUpdateFromAmond = IConnInfo.DbProperties.getLabels4AiUpdateFromAmond();

        // Old values are fetched with a null driver and new ones with the wizard's AI driver. Both
        // arrays are indexed like the labels, which PropCompList relies on.
        String[] oldAiValues = mWizard.mOldAi.getProps2DisplayUpdateFromAmond(null);
        String[] newAiValues = mWizard.mNewAi.getProps2DisplayUpdateFromAmond(mWizard.mNewAiDriver);
        mPropCompList4Ai = new PropCompList(labels4AiUpdateFromAmond, oldAiValues, newAiValues);

        String[] labels4MrUpdateFromAmond = IConnInfo.DbProperties.getLabels4MrUpdateFromAmond();
        // A missing old or new MR becomes one empty string per label. The MR table then still
        // lists every label, and isChanged compares strings rather than null: with no old MR, a
        // label whose new value is 'x' shows '' against 'x' and is highlighted.
        int labelCount = labels4MrUpdateFromAmond.length;
        String[] oldMrValues = null;
        if (mWizard.mOldMr == null) {
            oldMrValues = new String[labelCount];
            for (int i = 0; i < labelCount; i++)
                oldMrValues[i] = "";
        } else {
            oldMrValues = mWizard.mOldMr.getProps2DisplayUpdateFromAmond(null);
        }
        String[] newMrValues = null;
        if (mWizard.mNewMr == null) {
            newMrValues = new String[labelCount];
            for (int i = 0; i < labelCount; i++)
                newMrValues[i] = "";
        } else {
            newMrValues = mWizard.mNewMr.getProps2DisplayUpdateFromAmond(mWizard.mNewMrDriver);
        }
        mPropCompList4Mr = new PropCompList(labels4MrUpdateFromAmond, oldMrValues, newMrValues);

        // mNewMrState: 0 means no MR before or after, and 1 means the MR was removed. 2 or 4 means
        // the same address and port with equal or different props. 3 or 5 means a different
        // address or port where ModelManager already has an MR, with equal or different props. 6
        // means a different address or port with no known MR.
        if (mWizard.mOldMr == null && mWizard.mNewMr == null) {
            mWizard.mNewMrState = AB_UpdateMainWizard.STATE_NONE;
        } else if (mWizard.mOldMr != null && mWizard.mNewMr == null) {
            mWizard.mNewMrState = AB_UpdateMainWizard.STATE_TO_BEREMOVED;
        } else if (mWizard.mOldMr == null && mWizard.mNewMr != null) {
            // The lookup is by the new address and port. A known MR there becomes mExistMr and
            // mSourceMr, and its props choose between same-as-another and conflict. If there is
            // none, the state is STATE_NEW and mSourceMr is not set here.
            mWizard.mExistMr = ModelManager.getDefault().getMr(mWizard.mNewMr.getAddress(), mWizard.mNewMr.getPort());
            if (mWizard.mExistMr == null) {
                mWizard.mNewMrState = AB_UpdateMainWizard.STATE_NEW;
            } else {
                if (mWizard.mExistMr.hasEqualProps(mWizard.mNewMr.getProps())) {
                    mWizard.mNewMrState = AB_UpdateMainWizard.STATE_SAME_AS_ANOTHER;
                } else {
                    mWizard.mNewMrState = AB_UpdateMainWizard.STATE_CONFLICT_WITH_ANOTHER;
                }
                mWizard.mSourceMr = mWizard.mExistMr;
            }
        } else /* if ( mWizard.mOldMr != null && mWizard.mNewMr != null ) */{
            /*
             * MR의 정보가 두 개 다 존재하고, 기존에 MR이 있던 Address와 다른 Address를 가진 MR로의 변경이면 ...
             */
            if (!mWizard.mOldMr.getAddress().equalsIgnoreCase(mWizard.mNewMr.getAddress())
                    || !mWizard.mOldMr.getPort().equalsIgnoreCase(mWizard.mNewMr.getPort())) {

                // Reached when either the address or the port differs, compared without case. The
                // new location is then sorted exactly as when no old MR existed.
                mWizard.mExistMr = ModelManager.getDefault().getMr(mWizard.mNewMr.getAddress(), mWizard.mNewMr.getPort());
                if (mWizard.mExistMr == null) {
                    mWizard.mNewMrState = AB_UpdateMainWizard.STATE_NEW;
                } else {
                    if (mWizard.mExistMr.hasEqualProps(mWizard.mNewMr.getProps())) {
                        mWizard.mNewMrState = AB_UpdateMainWizard.STATE_SAME_AS_ANOTHER;
                    } else {
                        mWizard.mNewMrState = AB_UpdateMainWizard.STATE_CONFLICT_WITH_ANOTHER;
                    }
                    mWizard.mSourceMr = mWizard.mExistMr;
                }
            } else { /* Address = Address, Port = Port */
                // The addresses, ignoring case, and the ports match. The old MR is the source, and only its props
                // decide between STATE_SAME_AS_OLD and STATE_CONFLICT_WITH_OLD.
                if (mWizard.mOldMr.hasEqualProps(mWizard.mNewMr.getProps())) {
                    mWizard.mNewMrState = AB_UpdateMainWizard.STATE_SAME_AS_OLD;
                } else {
                    mWizard.mNewMrState = AB_UpdateMainWizard.STATE_CONFLICT_WITH_OLD;
                }
                mWizard.mSourceMr = mWizard.mOldMr;
            }
        }

        /*
         * If MR is changed ...
         */
        switch (mWizard.mNewMrState) {
        // Maps the MR state to a platform status. STATE_NEW sets that status only when no platform
        // is found at the new address.
        case AB_UpdateMainWizard.STATE_NONE:
        case AB_UpdateMainWizard.STATE_TO_BEREMOVED:
            // With no MR after the update, only the status is set. mPlatformNew4Mr keeps its
            // earlier value, and the block after the switch is skipped because mNewMr is null.
            mWizard.mPlatformNew4MrStatus = AB_UpdateMainWizard.STATE_NONE;
            break;
        case AB_UpdateMainWizard.STATE_SAME_AS_OLD:
        case AB_UpdateMainWizard.STATE_CONFLICT_WITH_OLD:
            /*
             * MR이 변경되기 전에 존재하고, 변경된 MR의 경로도 같다면, Platform도 변경되지 않는다.
             */
            mWizard.mPlatformNew4Mr = mWizard.mPlatform4Mr;
            mWizard.mPlatformNew4MrStatus = AB_UpdateMainWizard.STATE_SAME_AS_OLD;
            break;
        case AB_UpdateMainWizard.STATE_SAME_AS_ANOTHER:
        case AB_UpdateMainWizard.STATE_CONFLICT_WITH_ANOTHER:

            /* 변경된 MR이 위치한 경로를 담고있는 Platform을 찾는다. */
            mWizard.mPlatformNew4Mr = mWizard.mModelManager.getPlatformByAddress(mWizard.mNewMr.getAddress());
            mWizard.mPlatformNew4MrStatus = AB_UpdateMainWizard.STATE_SAME_AS_ANOTHER;
            break;
        case AB_UpdateMainWizard.STATE_NEW:
            /* 새로 이동한 MR에 대해서는 Platform을 찾아야 한다. */
            mWizard.mPlatformNew4Mr = mWizard.mModelManager.getPlatformByAddress(mWizard.mNewMr.getAddress());

            if (mWizard.mPlatformNew4Mr == null) {
                mWizard.mPlatformNew4MrStatus = AB_UpdateMainWizard.STATE_NEW;
            }

            break;
        default:
            break;
        }

        /*
         * If MR is unchanged or new, ...
         */
        if (mWizard.mNewMr != null) {

            /* 변경된 MR이 위치한 경로를 담고있는 Platform을 찾는다. */
            mWizard.mPlatformNew4Mr = mWizard.mModelManager.getPlatformByAddress(mWizard.mNewMr.getAddress());

            // This block runs after the switch whenever a new MR exists, which covers every state
            // except STATE_NONE and STATE_TO_BEREMOVED. Its lookup replaces the switch's
            // mPlatformNew4Mr. Its status also replaces the switch's status, except when a
            // platform is found and mPlatform4Mr is null.
            if (mWizard.mPlatformNew4Mr == null) {
                mWizard.mPlatformNew4MrStatus = AB_UpdateMainWizard.STATE_NEW;
            } else {
                if (mWizard.mPlatform4Mr != null) {
                    // Two platform addresses that differ only in letter case count as the same
                    // platform and give STATE_SAME_AS_OLD; any other address gives
                    // STATE_SAME_AS_ANOTHER.
                    if (mWizard.mPlatform4Mr.getAddress().equalsIgnoreCase(mWizard.mPlatformNew4Mr.getAddress())) {
                        mWizard.mPlatformNew4MrStatus = AB_UpdateMainWizard.STATE_SAME_AS_OLD;
                    } else {
                        mWizard.mPlatformNew4MrStatus = AB_UpdateMainWizard.STATE_SAME_AS_ANOTHER;
                    }

                }
            }
        }

    }

    /**
     * initialize must finish before the tables are built, because both PropCompLists and mWizard
     * come from it.
     */
    public void createControl(Composite pParent) {

        initialize();

        @SuppressWarnings("unused")
        Label mLabelRequiredInput2Instance = null;
        Composite contentComposite = new Composite(pParent, SWT.NONE);

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;

        contentComposite.setLayout(gridLayout);

        createTable("Telvirel", mPropCompList4Ai, contentComposite);
        createSpace(contentComposite);
        createTable("Managed Repository", mPropCompList4Mr, contentComposite);
        // The wizard keeps the MR comparison list; the AI list stays only on this page.
        mWizard.mPropCompList4Mr = mPropCompList4Mr;

        setControl(contentComposite);
    }

    private void createSpace(Composite pParent) {
        Label spaceLabel = new Label(pParent, SWT.NONE);
        spaceLabel.setText("");
    }

    private void createTable(String pTitle, PropCompList pPropCompList, Composite pComposite) {
        // Each call adds a title label, then a table below it held by a new viewer in
        // mTableViewer, so two calls give two stacked tables in the one-column grid.
        Label spaceLabel = new Label(pComposite, 1);

        spaceLabel.setText(pTitle);

        mTableViewer = new TableViewer(pComposite, SWT.NONE);

        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.widthHint = 450;

        mTableViewer.getTable().setLayoutData(gridData);

        TableLayout tableLayout = new TableLayout();
        // The weights 18, 41 and 41 add up to 100, so the property column takes about 18% of the
        // width and each value column 41%. At the 450 pixel hint that is about 81 and 184 pixels.
        tableLayout.addColumnData(new ColumnWeightData(18, true));
        tableLayout.addColumnData(new ColumnWeightData(41, true));
        tableLayout.addColumnData(new ColumnWeightData(41, true));
        mTableViewer.getTable().setLayout(tableLayout);

        mTableViewer.getTable().setHeaderVisible(true);
        mTableViewer.getTable().setLinesVisible(true);

        // The column order must match PropComp's array, because the label provider passes the
        // column index straight to getValue: 0 label, 1 stored, 2 AMOND.
        TableColumn tableColumn = new TableColumn(mTableViewer.getTable(), SWT.LEFT);
        tableColumn.setText("Property");

        tableColumn = new TableColumn(mTableViewer.getTable(), SWT.LEFT);
        tableColumn.setText("Value stored");

        tableColumn = new TableColumn(mTableViewer.getTable(), SWT.LEFT);
        tableColumn.setText("Value from AMOND");

        mTableViewer.setContentProvider(new ContentProvider4PropComp());
        mTableViewer.setLabelProvider(new LabelProvider4PropComp());

        // The input is set last, once both providers are in place, so the viewer can turn the
        // PropCompList into rows.
        mTableViewer.setInput(pPropCompList);
    }

    /**
     * Every call runs onEnterPage on the AI page before returning it, so that page is prepared
     * each time the next page is asked for.
     */
    @Override
    public IWizardPage getNextPage() {
        AB_UpdateAiPage aiPage = mWizard.mAiPage;
        aiPage.onEnterPage();
        return aiPage;
    }

    public boolean canFinish() {
        return false;
    }

    /**
     * Next stays enabled whether or not any row differs; a difference only changes the
     * highlighting and the message.
     */
    public boolean canFlipToNextPage() {
        return true;
    }

    /**
     * Called from PropComp.isChanged while cells are coloured, so the warning appears once a
     * changed row is painted and is set again for each changed cell.
     */
    private void setChanged() {
        setMessage("Changes found!" + SystemProperty.getNewLines(1) + " Please hit 'NEXT' button to update.",
                DialogPage.WARNING);
    }

    /**
     * Row model for one table, built by index with one PropComp per label, so both value arrays
     * need at least as many entries as there are labels.
     */
    class PropCompList {
        private PropComp[] mValues;

        public PropCompList(String[] pLabel, String[] pStoredValue, String[] pAmondValue) {
            int size = pLabel.length;
            mValues = new PropComp[size];

            for (int i = 0; i < size; i++) {
                mValues[i] = new PropComp(pLabel[i], pStoredValue[i], pAmondValue[i]);
            }
        }

        public PropComp[] getValues() {
            return mValues;
        }
    }

    class PropComp {
        /**
         * Three entries in column order: label, stored value and AMOND value.
         */
        private String[] mValues = new String[3];

        public PropComp(String pLabel, String pStoredValue, String pAmondValue) {
            int i = 0;
            mValues[i++] = pLabel;
            mValues[i++] = pStoredValue;
            mValues[i++] = pAmondValue;

        }

        public String getValue(int ix) {
            return mValues[ix];
        }

        /**
         * Compares the stored and AMOND values ignoring case: 'Abc' and 'abc' count as unchanged,
         * while '' and 'abc' count as changed. A change also sets the page warning.
         */
        public boolean isChanged() {
            boolean changed = mValues[1].equalsIgnoreCase(mValues[2]) ? false : true;
            if (changed)
                setChanged();
            return changed;
        }

    }

    /**
     * The viewer input is a PropCompList, and each of its PropComps becomes one row.
     */
    class ContentProvider4PropComp implements IStructuredContentProvider {
        public Object[] getElements(Object inputElement) {
            return ((PropCompList) inputElement).getValues();
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldValue, Object newValue) {
        }
    }

    class LabelProvider4PropComp extends LabelProvider implements ITableLabelProvider, ITableColorProvider {

        public String getColumnText(Object element, int columnIndex) {

            return ((PropComp) element).getValue(columnIndex);
        }

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }

        /**
         * All three cells of a changed row get the yellow background; null leaves the table's
         * default colour.
         */
        public Color getBackground(Object element, int columnIndex) {
            if (((PropComp) element).isChanged()) {
                return ArekaColor.TABLE_YELLOW;
            } else {
                return null;
            }
        }

        public Color getForeground(Object element, int columnIndex) {
            return null;
        }

    }

}
