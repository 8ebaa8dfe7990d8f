/*
 * Shows the properties of a Telvirel instance, its agent and its MR as uneditable label and text
 * pairs in a scrolled form. createDialogArea first calls initialize. initialize reads the agent
 * and the MR from the instance and sets the flags hasAgent and hasMr, each 0 or 1. It then builds
 * one PropList per object from label and value arrays in matching order. Next, 1 + hasAgent +
 * hasMr sections are drawn. Section index 0 takes the instance, 1 the agent and 2 the MR.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.model.DataSource;
import com.telvirel.areka.util.model.DbAgent4Base;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.DbMr4Base;
import com.telvirel.areka.util.model.IConnInfo;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Read-only form dialog with one section for the Telvirel instance, plus one each for its agent
 * and its MR when they exist.
 */
public class DbObjectProps2ShowDialog extends Template4FormDialog {

    private Logger           mLogger = Logger.getLogger(this.getClass());
    /* Input Parameters */
    private DbAi4Base        mAi;

    private DbMr4Base        mMr;
    
    private DbAgent4Base     mAgent;

    /**
     * Kept as 0 or 1 rather than as a boolean, so createDialogArea can add the flags into the
     * section count.
     */
    private int              hasMr   = 0;

    private int              hasAgent   = 0;
    
    private PropList         propList4Ai;
    private PropList         propList4Mr;
    private PropList         propList4Agent;
    private CTabFolder       mTabFolder;

    /**
     * @param pAi Telvirel instance whose properties are shown
     */
    public DbObjectProps2ShowDialog(DbAi4Base pAi) {
        super(UtilPlugin.getDefault().getShell());

        mAi = pAi;
    }

    @Override
    public void dispose() {
        super.dispose();

        if (mTabFolder != null)
            mTabFolder.dispose();
    }

    /**
     * @see org.eclipse.jface.window.Window#configureShell(Shell)
     */
    protected void configureShell(Shell shell) {

        super.configureShell(shell);

        shell.setText("Properties");
    }

    /**
     * Runs from createDialogArea, so the objects are read when the dialog opens rather than when
     * it is built. mAgent and mMr stay null when the instance reports none.
     */
    private void initialize() {

        if (mAi.hasAgent()) {
            hasAgent = 1;
            mAgent = mAi.getAgent();
        }

        if (mAi.hasMr()) {
            hasMr = 1;
            mMr = mAi.getMr();
        }

        String labels[] = IConnInfo.DbProperties.getLabels4Ai();
        propList4Ai = new PropList(labels, mAi.getProps2Display());

        if (hasAgent == 1) {
            labels = IConnInfo.AgentProperties.getLabels();
            propList4Agent = new PropList(labels, mAgent.getProps4Display());
        }
        
        if (hasMr == 1) {
            labels = IConnInfo.DbProperties.getLabels4Mr();
            propList4Mr = new PropList(labels, mMr.getProps2Display());
        }
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        initialize();

        // An instance with both an agent and an MR gives 1 + 1 + 1 = 3 sections; with neither,
        // only the instance section is drawn.
        int sectionCount = 1 + hasAgent + hasMr;

        mToolkit = new FormToolkit(parent.getDisplay());
        mForm = mToolkit.createScrolledForm(parent);
        Composite body = mForm.getBody();

        GridLayout gridLayout = new GridLayout(1, false);
        body.setLayout(gridLayout);

        mForm.setExpandVertical(true);
        mForm.setExpandHorizontal(true);

        // Titles are picked by the same index as the data sources below, so the agent section is
        // titled AMOND.
        String[] titleArr = { "Telvirel", "AMOND", "MR" };

        for (int i = 0; i < sectionCount; i++) {
            if (i == 0) {
                drawPropSection(i, titleArr[i], mAi, propList4Ai);
            } else if (i == 1) {
                drawPropSection(i, titleArr[i], mAgent, propList4Agent);
            } else {
                drawPropSection(i, titleArr[i], mMr, propList4Mr);
            }
        }

        return parent;
    }

    /**
     * Builds a titled section whose client is a two-column grid, with a label and a read-only text
     * per row. The title joins pTitle and the source name, for example 'MR[x]' for an MR named x.
     */
    private void drawPropSection(int pSectionNum, String pTitle, DataSource pDataSource, PropList pPropList) {
        /* Property Section */
        final Section section = mToolkit.createSection(mForm.getBody(), Section.DESCRIPTION | Section.TITLE_BAR);

        section.setText(pTitle + "[" + pDataSource.getName() + "]");

        Composite client = mToolkit.createComposite(section);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        layout.numColumns = 2;
        client.setLayout(layout);
        mToolkit.paintBordersFor(client);

        // Only an instance that has an agent gets the DB Signature and Installed Path rows, which
        // come before its regular properties.
        if (pDataSource instanceof DbAi4Base && ((DbAi4Base) pDataSource).hasAgent()) {
            DbAi4Base ai = (DbAi4Base)pDataSource;
            
            mToolkit.createLabel(client, "DB Signature").setLayoutData(getLabelGridData());
            Text dbSignatureText = mToolkit.createText(client, ai.getAid());
            dbSignatureText.setLayoutData(getTextGridData());
            dbSignatureText.setEditable(false);
            dbSignatureText.setBackground(mUneditableColor);

            mToolkit.createLabel(client, "Installed Path").setLayoutData(getLabelGridData());
            Text installedPathText = mToolkit.createText(client, ai.getPath4Ai());
            installedPathText.setLayoutData(getTextGridData());
            installedPathText.setEditable(false);
            installedPathText.setBackground(mUneditableColor);
        }

        Text tempText;

        // Rows follow the PropList order, which follows the label array taken from IConnInfo.
        for (Prop prop : pPropList.getProps()) {
            mToolkit.createLabel(client, prop.getName()).setLayoutData(getLabelGridData());

            tempText = mToolkit.createText(client, prop.getValue());
            tempText.setLayoutData(getTextGridData());

            tempText.setEditable(false);
            tempText.setBackground(mUneditableColor);
        }

        section.setClient(client);
        // FILL_BOTH lets each section take its share of the form body's space.
        section.setLayoutData(new GridData(GridData.FILL_BOTH));
    }

    @Override
    protected void okPressed() {
        super.okPressed();
    }

    class TableContentProvider4Props implements IStructuredContentProvider {
        public Object[] getElements(Object inputElement) {
            return ((PropList) inputElement).getProps();
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldValue, Object newValue) {
        }
    }

    /**
     * Column 0 shows the property name; any other column index shows the value.
     */
    class TableLabelProvider4Props extends LabelProvider implements ITableLabelProvider {

        public String getColumnText(Object element, int columnIndex) {

            Prop prop = (Prop) element;
            if (columnIndex == 0) {
                return prop.getName();
            } else {
                return prop.getValue();
            }
        }

        public Image getColumnImage(Object element, int columnIndex) {
            return null;
        }
    }

    /**
     * Pairs labels and values by index, with the label array setting the size. A shorter value
     * array throws ArrayIndexOutOfBoundsException, and extra values are ignored.
     */
    class PropList {
        private Prop[] props;

        public PropList(String[] pLabels, String[] pValues) {
            int size = pLabels.length;
            props = new Prop[size];

            for (int i = 0; i < size; i++) {
                props[i] = new Prop();

                props[i].setName(pLabels[i]);
                props[i].setValue(pValues[i]);
            }
        }

        public Prop[] getProps() {
            return props;
        }
    }

    class Prop {
        private String mName;
        /**
         * Starts as an empty string, but setValue stores whatever it is given, including null.
         */
        private String mValue = "";

        public Prop() {
        }

        public void setName(String pName) {
            mName = pName;
        }

        public void setValue(String pValue) {
            mValue = pValue;
        }

        public String getName() {
            return mName;
        }

        public String getValue() {
            return mValue;
        }

    }

    /**
     * Expects the viewer input to already be an Object array and returns it unchanged as the rows.
     */
    class TableContentProvider4DbObject implements IStructuredContentProvider {

        public Object[] getElements(Object inputElement) {
            return (Object[]) inputElement;
        }

        public void dispose() {
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        }

    }

}
