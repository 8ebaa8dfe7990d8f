/*
 * Wizard page for resolving a managed repository's (MR) conflicting settings: it shows the MR name
 * as an editable field, the other connection properties as read-only fields and an NLS combo, and
 * a table of stored values against values from AMOND. createControl builds the widgets once,
 * calling initialize first; onEnterPage loads values from the wizard's mNewMr and mSourceMr each
 * time the page is shown. validateName runs on entry and after every key release in the name
 * field, and its result passes through findMostSevere and applyToStatusLine. The error message
 * that results, together with mPlatformNew4MrStatus, decides canFlipToNextPage, canFinish and
 * whether the platform page follows.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.model.IConnInfo.DbProperties;
import com.telvirel.areka.util.model.IConnInfo.NlsType;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;

public class AB_UpdateMrConflictPage extends WizardPage  {	
	
	/**
	 * Status-line text for a valid name; it names "Next" or "Finish" depending on whether the
	 * platform page follows, and onEnterPage resets it on every entry.
	 */
	private String mCanfinishMsg;
	private AB_UpdateMainWizard mWizard;
	private String[] mMrPropsFromAgent;
	private Text mNameText;
	private IStatus mNameStatus;
	/**
	 * One Text per DbProperties ordinal; the NLS slot stays null because that property uses
	 * mCombo4NlsTypes, so every loop over this array checks for null.
	 */
	private Text[] mPropTexts;	
	/**
	 * In this class these are only ever assigned OK, in initialize, so the error that reaches the
	 * status line comes from mNameStatus.
	 */
	private IStatus[] mPropStatus;
	private Combo mCombo4NlsTypes;	
	/**
	 * Number of DbProperties constants; it sizes both arrays so they can be indexed by ordinal.
	 */
	private int mPropSize = DbProperties.values().length;
	
	/**
	 * The page name is empty; onEnterPage overwrites this initial "Next" message before
	 * validateName first uses it.
	 */
	protected AB_UpdateMrConflictPage() {
		super("");
		mCanfinishMsg = "Information for MR is validated. You can hit \"Next\" button";
		setTitle("MR info. Conflicting Resolving");
		setDescription("Please fill out Managed Repository information");
	}
	
	/**
	 * Disposes the name field, every created property field and the combo; the null checks cover a
	 * page whose createControl never ran.
	 */
	public void dispose()
	{
		if (mNameText != null)
			mNameText.dispose();
		if (mPropTexts != null) {
			for (int i=0; i < mPropSize; i++) {
				if (mPropTexts[i] != null) {
					mPropTexts[i].dispose();
				}
			}			
		}
		if (mCombo4NlsTypes != null)
			mCombo4NlsTypes.dispose();
	}
	
	public void onEnterPage()
	{
		// Picked before validateName runs, because a valid name's OK status carries mCanfinishMsg.
		// Only the page's place decides it, not an error message left from a previous visit.
		if (mWizard.mPlatformNew4MrStatus != AB_UpdateMainWizard.STATE_NEW) {
			mCanfinishMsg = "Information for MR is validated. You can hit \"Finish\" button to start update";
		} else {
			mCanfinishMsg = "Information for MR is validated. You can hit \"Next\" button";
		}		
		
		// From AMOND
		mMrPropsFromAgent = mWizard.mNewMr.getProps();
		
		// Name, NLS and driver location are taken over from the source MR
		mWizard.mNewMr.setName4Copy(mWizard.mSourceMr.getName());
		// NLS and driver location are copied by ordinal from the source MR's property array into
		// mNewMr for the current platform.
		mWizard.mNewMr.setProperty(mWizard.mPlatform, DbProperties.NLS, 
				mWizard.mSourceMr.getProps()[DbProperties.NLS.ordinal()]);		
		mWizard.mNewMr.setProperty(mWizard.mPlatform, DbProperties.DRIVERLOCATION, 
				mWizard.mSourceMr.getProps()[DbProperties.DRIVERLOCATION.ordinal()]);		
		
		// Show the values from AMOND as read-only
		mNameText.setText(mWizard.mNewMr.getName());
		// Each non-null field gets the agent value at its ordinal and is locked with the
		// uneditable colour, leaving the name field as the only editable text.
		for (DbProperties props: DbProperties.values()) {
			int i = props.ordinal();
			if (mPropTexts[i] != null) {
				mPropTexts[i].setText(mMrPropsFromAgent[i]);
				mPropTexts[i].setEditable(false);
				mPropTexts[i].setBackground(Template4Wizard.COLOR_UNEDITABLE);				
			}
		}
		// Select NLS type as agent's Result
		mCombo4NlsTypes.select(NlsType.getIndex(mWizard.mNewMr.getProps()[DbProperties.NLS.ordinal()]));
				
		// Runs last, so the status line and buttons reflect the loaded name as soon as the page
		// opens; an accepted name also replaces the driver location just copied from the source MR
		// with the default one.
		validateName();
	}
	
    /**
     * Must run before any widget is built: it fetches the wizard and sets every status to OK with
     * an empty message, so findMostSevere never meets a null entry.
     */
    private void initialize()
    {
    	mWizard = (AB_UpdateMainWizard)getWizard();
		mPropTexts = new Text[mPropSize];
		mPropStatus = new IStatus[mPropSize];
		mNameStatus = new Status(IStatus.OK, "not_used", 0, "", null);		
		
		for (int i = 0; i < mPropSize; i++) {		
			mPropStatus[i] = new Status(IStatus.OK, "not_used", 0, "", null);
		}
    }
	
	/**
	 * Builds a three-column grid in which each row is label, input and hint label, with the
	 * property rows in DbProperties order.
	 */
	public void createControl(Composite parent) {
		initialize();
		
		int cols = 3;
		Label label;
		Composite container = null;		
		container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = cols;
		container.setLayout(layout);

		label = new Label(container, SWT.NULL);
		label.setText("MR Name");
		label.setLayoutData(Template4FormDialog.getLabelGridData());
		mNameText = new Text(container, SWT.NONE);
		mNameText.setLayoutData(Template4FormDialog.getTextGridData());
		// Validating on key release updates the status line and buttons after each keystroke.
		mNameText.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {
				validateName();
			}
		});
		label = new Label(container, SWT.NULL);
		label.setText("ex.) mr123");
		label.setLayoutData(Template4FormDialog.getLabelGridData());		
		
		for (final DbProperties prop : DbProperties.values()) {
			int i = prop.ordinal();	
			// NLS gets a read-only combo listing every NlsType name, set to index 0 until
			// onEnterPage selects the agent's value.
			if (i == DbProperties.NLS.ordinal()) {
				label = new Label(container, SWT.NULL);
				label.setText(prop.getLabel());
				label.setLayoutData(Template4FormDialog.getLabelGridData());		
				mCombo4NlsTypes = new Combo(container, SWT.READ_ONLY);
				for (NlsType t : NlsType.values()) {
					mCombo4NlsTypes.add(t.getNlsName());
				}
				mCombo4NlsTypes.setLayoutData(Template4FormDialog.getComboGridData());	
				mCombo4NlsTypes.select(0);
				label = new Label(container, SWT.NULL);
				label.setText(prop.getDefaultValue());
				label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
				// prop is final so the listener can capture it; the chosen name, trimmed, is
				// written straight into mNewMr.
				mCombo4NlsTypes.addSelectionListener(new SelectionAdapter(){
				    public void widgetSelected(SelectionEvent e){
				        mWizard.mNewMr.setProperty(
				        		mWizard.mPlatform, prop, mCombo4NlsTypes.getText().trim());
				      }
				});
			} else {			
				label = new Label(container, SWT.NULL);
				label.setText(prop.getLabel());
				label.setLayoutData(Template4FormDialog.getLabelGridData());		
				mPropTexts[i] = new Text(container, SWT.NONE);
				mPropTexts[i].setLayoutData(Template4FormDialog.getTextGridData());
				// The password is masked and gets an empty hint label instead of its default
				// value, still filling the third column so the next row starts in column one.
				if (i == DbProperties.PASSWORD.ordinal()) {
					mPropTexts[i].setEchoChar('*');
					label = new Label(container, SWT.NULL);
					label.setText("");
					label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
				} else {
					label = new Label(container, SWT.NULL);
					label.setText(prop.getDefaultValue());
					label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
				}
			}
		}
		// Table comparing the stored values with the values from AMOND
		createSpace(cols, container);
		// The label and the table each span all three columns, below the blank row that
		// createSpace adds.
		GridData gridData = new GridData();
		Label conflictLabel = new Label(container, SWT.NONE);
		gridData.horizontalSpan = 3;
		conflictLabel.setText("Conflict Resolving: 'Value stored' will be replaced by 'Value from AMOND'");
		conflictLabel.setLayoutData(gridData);		
		
		TableViewer conflictViewer = new TableViewer(container, SWT.NONE);						
		
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		gridData.widthHint = 450;
		conflictViewer.getTable().setLayoutData(gridData);				
		TableLayout layoutTable = new TableLayout();
		// Weights 18, 41 and 41 add up to 100, giving the property column about a fifth of the
		// 450-pixel width hint and splitting the rest evenly.
		layoutTable.addColumnData(new ColumnWeightData(18, true));
		layoutTable.addColumnData(new ColumnWeightData(41, true));
		layoutTable.addColumnData(new ColumnWeightData(41, true));
		conflictViewer.getTable().setLayout(layoutTable);
		conflictViewer.getTable().setHeaderVisible(true);
		conflictViewer.getTable().setLinesVisible(true);
				
		(new TableColumn(conflictViewer.getTable(), SWT.LEFT)).setText("Property");
		(new TableColumn(conflictViewer.getTable(), SWT.LEFT)).setText("Value stored");
		(new TableColumn(conflictViewer.getTable(), SWT.LEFT)).setText("Value from AMOND");	
		
		// The providers are inner classes of the info page, so they are created from that page
		// instance; the input is the wizard's MR comparison list.
		conflictViewer.setContentProvider(mWizard.mInfoPage.new ContentProvider4PropComp());
		conflictViewer.setLabelProvider(mWizard.mInfoPage.new LabelProvider4PropComp());	
		conflictViewer.setInput(mWizard.mPropCompList4Mr);
	    
	    // Only the name field and the combo are in the tab order, so the property fields locked in
	    // onEnterPage are skipped.
	    Control[] tabOrder = new Control[] { mNameText, mCombo4NlsTypes };
		container.setTabList(tabOrder);
		mNameText.setFocus();
		setControl(container);		
	}
	
	/**
	 * Adds cols empty labels, which fills exactly one blank grid row.
	 */
	private void createSpace(int cols, Composite container) {
		for (int i = 0; i < cols; i++) {
			Label label = new Label(container, SWT.NONE);
			label.setText("");
		}
	}
	
	/**
	 * An empty message becomes null so no blank text is shown. OK, INFO and WARNING clear the
	 * error message; any other severity sets it, and a non-null getErrorMessage blocks both
	 * canFlipToNextPage and canFinish.
	 */
	private void applyToStatusLine(IStatus status)
	{
		String message = status.getMessage();		
		if (message.length() == 0) {
			message = null;			
		}
		switch (status.getSeverity()) {
			case IStatus.OK : 
				setErrorMessage(null);
				setMessage(message);
				break;
			case IStatus.INFO : 
				setErrorMessage(null);
				setMessage(message, WizardPage.INFORMATION);
				break;
			case IStatus.WARNING :
				setErrorMessage(null);
				setMessage(message, WizardPage.WARNING);
				break;	
			default :
				setErrorMessage(message);
				setMessage(null);
				break;
		}
	}	
	
	/**
	 * Checks the name first, then the properties in ordinal order, and returns the first ERROR;
	 * with no error it returns mNameStatus, whose OK message is mCanfinishMsg.
	 */
	private IStatus findMostSevere() 
	{
		if (mNameStatus.matches(IStatus.ERROR))
			return mNameStatus;		
		for (int i=0; i < mPropSize; i++) {
			if (mPropStatus[i].matches(IStatus.ERROR))
				return mPropStatus[i];
		}
		return mNameStatus;
	}
	
	/**
	 * The platform page's onEnterPage runs on every call, so that page is refreshed before it is
	 * shown; in any other state null means no page follows.
	 */
	public IWizardPage getNextPage(){
		if (mWizard.mPlatformNew4MrStatus == AB_UpdateMainWizard.STATE_NEW) {
			AB_UpdatePlatformNew4MrPage page = mWizard.mPlatformNew4MrPage;
			page.onEnterPage();
			return page;
		}
		return null;
    }
	
	/**
	 * Next requires STATE_NEW and canFinish requires any other state, and both require no error,
	 * so at most one of them is enabled.
	 */
	public boolean canFlipToNextPage() {
		if (mWizard.mPlatformNew4MrStatus == AB_UpdateMainWizard.STATE_NEW && 
				getErrorMessage() == null) {
			return true;
		}
		return false;
	}
	
	public boolean canFinish() {
		if (mWizard.mPlatformNew4MrStatus != AB_UpdateMainWizard.STATE_NEW &&
				getErrorMessage() == null) {
			return true;
		}
		return false;
	}	
		
	/**
	 * Example: with source MR "mr123", typing " MR123 " trims to a case-insensitive match and goes
	 * through setName4Copy, while "mr124" goes through setName. An empty returned message means
	 * the name was accepted.
	 */
	private void validateName() {			
		// The trimmed name is stored once here, then set again by whichever branch below applies.
		mWizard.mNewMr.setName(mNameText.getText().trim());
		String infoMsg = "";
		if (mNameText.getText().trim().equalsIgnoreCase(
				mWizard.mSourceMr.getName())) {
			infoMsg = mWizard.mNewMr.setName4Copy(mNameText.getText().trim());
		} else {
			infoMsg = mWizard.mNewMr.setName(mNameText.getText().trim());
		}			
		if (infoMsg.length() > 0) {
			mNameStatus = new Status(IStatus.ERROR, "not_used", 0, infoMsg, null);
		} else {
			mNameStatus = new Status(IStatus.OK, "not_used", 0, mCanfinishMsg, null);
			// An accepted name resets the driver location to the default for mNewMrDriverName, in
			// both the model and the read-only field.
			String defaultDriverLoc = 
				mWizard.mNewMr.getDefaultDriverLocation(mWizard.mNewMrDriverName);
			mWizard.mNewMr.setProperty(
					mWizard.mPlatform, DbProperties.DRIVERLOCATION, defaultDriverLoc);
			mPropTexts[DbProperties.DRIVERLOCATION.ordinal()].setText(defaultDriverLoc);					
		}		
		 
		// most severe
		applyToStatusLine(findMostSevere());
		
		// Enable Next button(if possible)
		getWizard().getContainer().updateButtons();
				
	}	
	
}
