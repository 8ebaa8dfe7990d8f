/*
 * Wizard page of the update wizard that shows the new AI's properties, as read from the agent, in
 * read-only fields, and lets the user edit only the name and the NLS choice. It shares state with
 * AB_UpdateMainWizard through mNewAi, mOldAi, mPlatform, mNewAiDriverName and mNewMrState.
 * createControl builds the widgets, and onEnterPage must run before the page is shown to fill
 * them. Each key release in the name field revalidates the name and writes it into mNewAi, and the
 * resulting status drives the message line and the Finish/Next buttons. mNewMrState decides
 * whether the wizard finishes here or moves on to one of three MR pages.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.model.IConnInfo;
import com.telvirel.areka.util.model.IConnInfo.DbProperties;
import com.telvirel.areka.util.model.IConnInfo.NlsType;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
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
import org.eclipse.swt.widgets.Text;

public class AB_UpdateAiPage extends WizardPage {
	private String[] mAiPropsFromAgent;
	
	/**
	 * OK-status text shown when the name is valid. onEnterPage picks its wording to match whether
	 * Finish or Next applies.
	 */
	private String mCanfinishMsg;
	private AB_UpdateMainWizard mWizard;
	private Text mNameText;
	private IStatus mNameStatus;
	
	/**
	 * Indexed by DbProperties ordinal. The DBTYPE and NLS slots stay null because those properties
	 * get no text field.
	 */
	private Text mPropTexts[];
	private IStatus mPropStatus[];
	private Combo mCombo4NlsTypes;
	
	private int mPropSize = DbProperties.values().length;

	protected AB_UpdateAiPage() {
		super("");

		setTitle("Telvirel info. from AMOND");
		setDescription("Please fill out TELVIREL information");
	}

	/**
	 * The null checks let this run even if createControl never built the widgets.
	 */
	public void dispose() {
		if (mCombo4NlsTypes != null)
			mCombo4NlsTypes.dispose();

		if (mPropTexts != null) {
			for (int i=0; i<mPropSize; i++) {
				if (mPropTexts[i] != null)
					mPropTexts[i].dispose();
			}
		}
		
		if (mNameText != null)
			mNameText.dispose();
	}

	/**
	 * Reads the properties from mNewAi, then gives the new AI the old AI's name through
	 * setName4Copy, carries over the old NLS value, and resets the driver location to the default
	 * for mNewAiDriverName. It then fills every non-null field as read-only.
	 */
	public void onEnterPage() {
		mAiPropsFromAgent = mWizard.mNewAi.getProps();
		
		mWizard.mNewAi.setName4Copy(mWizard.mOldAi.getName());
		mWizard.mNewAi.setProperty(mWizard.mPlatform, DbProperties.NLS, mWizard.mOldAi.getProps()[DbProperties.NLS.ordinal()]);
		mWizard.mNewAi.setProperty(mWizard.mPlatform, DbProperties.DRIVERLOCATION, 
				mWizard.mNewAi.getDefaultDriverLocation(mWizard.mNewAiDriverName));
		
		mNameText.setText(mWizard.mNewAi.getName());
		
		for (DbProperties prop : DbProperties.values()) {
			int propIndex = prop.ordinal();
			
			if (mPropTexts[propIndex] != null) {
				mPropTexts[propIndex].setText(mAiPropsFromAgent[propIndex]);
				mPropTexts[propIndex].setEditable(false);
				mPropTexts[propIndex].setBackground(Template4Wizard.COLOR_UNEDITABLE);
			}
		}
		// Selects the combo entry for the NLS value just copied from the old AI.
		mCombo4NlsTypes.select(IConnInfo.NlsType.getIndex(mWizard.mNewAi.getProps()[DbProperties.NLS.ordinal()]));
		
		// Mirrors canFinish: with STATE_NONE or STATE_TO_BEREMOVED no MR page follows, so the
		// valid-name message points to Finish.
		if (mWizard.mNewMrState == AB_UpdateMainWizard.STATE_NONE || mWizard.mNewMrState == AB_UpdateMainWizard.STATE_TO_BEREMOVED) 
			mCanfinishMsg = "Information for Telvirel is validated. You can hit \"Finish\" button to start update";
		else 
			mCanfinishMsg = "Information for Telvirel is validated. You can hit \"Next\" button";

		// Validating last updates the status line and buttons for the copied name.
		validateName();
	}
	
	private void initialize() {
		mWizard = (AB_UpdateMainWizard)getWizard();
		
		mPropTexts = new Text[mPropSize];
		mPropStatus = new IStatus[mPropSize];
		
		// All statuses start as OK with an empty message, so findMostSevere never meets a null
		// before the first validation.
		mNameStatus = new Status(Status.OK, "not_used", 0, "", null);

		for (int i=0; i<mPropSize; i++) {
			mPropStatus[i] = new Status(Status.OK, "not_used", 0, "", null);
		}

	}
	
	@Override
	public void createControl(Composite parent) {
		initialize();
		
		String labelMsg;

		Composite container = new Composite(parent, SWT.None);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		container.setLayout(layout);
		
		Label label;
		GridData gridData;
		
		{ // Alias
			label = new Label(container, SWT.NONE);
			label.setText("Telvirel Name");
			gridData = Template4FormDialog.getLabelGridData();
			label.setLayoutData(gridData);

			mNameText = new Text(container, SWT.NONE);
			mNameText.setLayoutData(Template4FormDialog.getTextGridData());	
			mNameText.addKeyListener(new KeyListener() {
				public void keyReleased(KeyEvent e) {
					validateName();
				}
				
				public void keyPressed(KeyEvent e) {}
			});

			label = new Label(container, SWT.NONE);
			label.setText("ex.) alti123");
			gridData = Template4FormDialog.getLabelGridData();
			label.setLayoutData(gridData);
		}
		
		// Each property adds one three-column row. DBTYPE adds nothing. NLS adds a read-only combo
		// plus a label with its default value. Every other property adds a text field plus a hint
		// label, which is blank for the masked password field.
		for (final DbProperties prop : DbProperties.values()) {
			int propIndex = prop.ordinal();
			labelMsg = prop.getLabel();
			
			if (propIndex == DbProperties.DBTYPE.ordinal()) {
				// the DB type gets no input field
				continue;
			}
			else if (propIndex == DbProperties.NLS.ordinal()) {
				label = new Label(container, SWT.NONE);
				label.setText(labelMsg);
				label.setLayoutData(Template4FormDialog.getLabelGridData());

				mCombo4NlsTypes = new Combo(container, SWT.READ_ONLY);
				for (NlsType type : NlsType.values()) {
					mCombo4NlsTypes.add(type.getNlsName());
				}
				mCombo4NlsTypes.setLayoutData(Template4FormDialog.getComboGridData());
				mCombo4NlsTypes.select(0);
				
				label = new Label(container, SWT.NONE);
				labelMsg = prop.getDefaultValue();
				label.setText(labelMsg);
				label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
				
				// A combo change writes the trimmed NLS name straight into mNewAi, without calling
				// validateName.
				mCombo4NlsTypes.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						mWizard.mNewAi.setProperty(mWizard.mPlatform, prop,
										mCombo4NlsTypes.getText().trim());
					}
				});
			}
			else {
				label = new Label(container, SWT.NONE);
				label.setText(labelMsg);
				label.setLayoutData(Template4FormDialog.getLabelGridData());
				
				mPropTexts[propIndex] = new Text(container, SWT.NONE);
				mPropTexts[propIndex].setLayoutData(Template4FormDialog.getTextGridData());
				if (propIndex == DbProperties.PASSWORD.ordinal()) {
					mPropTexts[propIndex].setEchoChar('*');
					label = new Label(container, SWT.NONE);
					label.setText("");
					label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
				}
				else {
					label = new Label(container, SWT.NONE);
					labelMsg = prop.getDefaultValue();
					label.setText(labelMsg);
					label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
				}
			}
		}
		
		// Tab traversal covers only the name field and the combo; the property fields are filled
		// read-only in onEnterPage.
		Control listTabs[] = new Control[] { mNameText, mCombo4NlsTypes };
		container.setTabList(listTabs);
		
		setControl(container);
	}

	/**
	 * Maps mNewMrState to the next page: STATE_NEW goes to new, STATE_SAME_AS_* to edit and
	 * STATE_CONFLICT_WITH_* to conflict. onEnterPage is called here so the page is filled before
	 * it shows. STATE_NONE and STATE_TO_BEREMOVED give null,
	 * which matches canFinish.
	 */
	public IWizardPage getNextPage() {
		WizardPage nextPage = null;
		
		if (mWizard.mNewMrState == AB_UpdateMainWizard.STATE_NEW) {
			nextPage = mWizard.mMrNewPage; 
			((AB_UpdateMrNewPage)nextPage).onEnterPage();
		}
		else if (mWizard.mNewMrState == AB_UpdateMainWizard.STATE_SAME_AS_ANOTHER || mWizard.mNewMrState == AB_UpdateMainWizard.STATE_SAME_AS_OLD) {
			nextPage = mWizard.mMrEditPage;
			((AB_UpdateMrEditPage)nextPage).onEnterPage();
		}
		else if (mWizard.mNewMrState == AB_UpdateMainWizard.STATE_CONFLICT_WITH_ANOTHER || mWizard.mNewMrState == AB_UpdateMainWizard.STATE_CONFLICT_WITH_OLD) {
			nextPage = mWizard.mMrConflictPage;
			((AB_UpdateMrConflictPage)nextPage).onEnterPage();
		}
		
		return nextPage;
	}
	
	/**
	 * True only when no MR page follows and the page shows no error. For example, STATE_NONE with
	 * a valid name gives true.
	 */
	public boolean canFinish() {
		if (mWizard.mNewMrState == AB_UpdateMainWizard.STATE_NONE || mWizard.mNewMrState == AB_UpdateMainWizard.STATE_TO_BEREMOVED) {
			if (getErrorMessage() == null)
				return true;
			else
				return false;
		}
		else
			return false;
	}
	
	/**
	 * The reverse of canFinish in state terms: Next is allowed only when an MR page follows and
	 * there is no error.
	 */
	public boolean canFlipToNextPage() {
		if (mWizard.mNewMrState == AB_UpdateMainWizard.STATE_NONE || mWizard.mNewMrState == AB_UpdateMainWizard.STATE_TO_BEREMOVED) 
			return false;
		else {
			if (getErrorMessage() == null)
				return true;
			else
				return false;
		}
	}
	
	/**
	 * Picks the name status if it matches ERROR, otherwise the first property status that matches
	 * ERROR in ordinal order. Otherwise it falls back to the name status, which then carries
	 * mCanfinishMsg.
	 */
	private IStatus findMostSevere() {
		if (mNameStatus.matches(IStatus.ERROR))
			return mNameStatus;
		
		for (int i=0; i<mPropSize; i++) {
			if (mPropStatus[i].matches(IStatus.ERROR))
				return mPropStatus[i];
		}
		
		return mNameStatus;
	}
	
	/**
	 * An empty message becomes null, so the message area is cleared rather than set to blank text.
	 * Any severity other than OK, WARNING or INFO, such as ERROR, becomes the error message.
	 */
	private void applyToStatusLine(IStatus status) {
		String message = status.getMessage();
		if (message.length() == 0) message = null;
		switch (status.getSeverity()) {
			case IStatus.OK:
				setErrorMessage(null);
				setMessage(message);
				break;
			case IStatus.WARNING:
				setErrorMessage(null);
				setMessage(message, WizardPage.WARNING);
				break;
			case IStatus.INFO:
				setErrorMessage(null);
				setMessage(message, WizardPage.INFORMATION);
				break;
			default:
				setErrorMessage(message);
				setMessage(null);
				break;
		}
	}

	/**
	 * If the trimmed name equals the old AI's name ignoring case, setName4Copy is used; otherwise
	 * setName is. A non-empty return is the error text. For example, "ALTI123" against an old name
	 * "alti123" goes through setName4Copy.
	 */
	private void validateName() {
		String msg4Return = "";
		
		if (mNameText.getText().trim().equalsIgnoreCase(mWizard.mOldAi.getName())) 
			msg4Return = mWizard.mNewAi.setName4Copy(mNameText.getText().trim());
		else 
			msg4Return = mWizard.mNewAi.setName(mNameText.getText().trim());
		
		if (msg4Return.length() > 0)
			mNameStatus = new Status(IStatus.ERROR, "not_used", 0, msg4Return, null);
		else {
			mNameStatus = new Status(IStatus.OK, "not_used", 0, mCanfinishMsg, null); 
			
			// On a valid name, the driver location is reset to the default for the new driver in
			// both mNewAi and the read-only field. That field exists because DRIVERLOCATION is
			// neither DBTYPE nor NLS.
			String defaultDriverLocation = mWizard.mNewAi.getDefaultDriverLocation(mWizard.mNewAiDriverName);
			mWizard.mNewAi.setProperty(mWizard.mPlatform, DbProperties.DRIVERLOCATION, defaultDriverLocation);
			mPropTexts[DbProperties.DRIVERLOCATION.ordinal()].setText(defaultDriverLocation);
		}

		applyToStatusLine(findMostSevere());
		
		// Makes the wizard query canFinish and canFlipToNextPage again after the status has
		// changed.
		getWizard().getContainer().updateButtons();
	}

}
