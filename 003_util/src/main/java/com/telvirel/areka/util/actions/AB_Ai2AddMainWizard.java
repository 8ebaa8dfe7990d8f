/*
 * Holds the state that its four pages share through package fields: the objects being built, each
 * one's STATE_ value, and the driver names and bytes. performFinish writes the drivers of new
 * objects to disk, gives ids to the objects, links the Telvirel to the agent and the agent to the
 * mr, and then registers them. Each step returns a message that is empty on success. Any non-empty
 * message makes performFinish return false, which keeps the wizard open.
 */
package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.model.DbAgent4Base;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.DbMr4Base;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.ModelManager;
import com.telvirel.areka.util.storage.DbManager4Base;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

/**
 * Adds an agent and an Telvirel to mPlatform, and optionally an mr together with the platform that
 * hosts it.
 */
public class AB_Ai2AddMainWizard extends Wizard implements INewWizard {
	
	public static final int STATE_NONE = 0;
	/**
	 * Set by the pages. In AB_Ai2AddAiPage, STATE_EXIST marks a Telvirel already on mPlatform and
	 * locks that page.
	 */
	public static final int STATE_EXIST = 1;
	public static final int STATE_NEW = 2;
	
	DbManager4Base mDbManager = DbManager4Base.getDefault();
	ModelManager mModelManager = ModelManager.getDefault();
	
	DbPlatform4Base mPlatform = null;
	DbAi4Base mAi = null;
	DbMr4Base mMr = null;
	DbAgent4Base mAgent = null;
	DbPlatform4Base mPlatform4Mr = null;
	
	/**
	 * STATE_NONE for mMrState means no mr is linked to the agent.
	 */
	public int mAiState = STATE_NONE;
	public int mMrState = STATE_NONE;
	public int mPlatform4MrState = STATE_NONE;
	
	String mAiDriverName = null;
	String mMrDriverName = null;
	/**
	 * Driver bytes are written to disk in performFinish, but only for objects in STATE_NEW.
	 */
	byte[] mAiDriver = null;
	byte[] mMrDriver = null;
	
	
	/**
	 * Page order follows addPages, and AB_Ai2AddAiPage uses mAddMrPage as its next page.
	 */
	AB_Ai2AddAgentPage mAddAgentPage;
	AB_Ai2AddAiPage mAddAiPage;
	AB_Ai2AddMrPage mAddMrPage;
	AB_Ai2AddPlatform4MrPage mAddPlatform4MrPage;
	
	protected IStructuredSelection mSelection;
	protected IWorkbench mWorkbench;

	public AB_Ai2AddMainWizard(DbPlatform4Base platform) {
		
		super();
		setWindowTitle("Add Amond-based Telvirel");
		mPlatform = platform;
	}

	public void addPages() {
		
		try {
			mAddAgentPage = new AB_Ai2AddAgentPage();
			addPage(mAddAgentPage);
			mAddAiPage = new AB_Ai2AddAiPage();
			addPage(mAddAiPage);
			mAddMrPage = new AB_Ai2AddMrPage();
			addPage(mAddMrPage);
			mAddPlatform4MrPage = new AB_Ai2AddPlatform4MrPage();
			addPage(mAddPlatform4MrPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean performFinish() {
		
		String strErrMsg = "";
		
		// write drivers to disk
		if (mAiState == STATE_NEW) {
			strErrMsg = mAi.writeDriver2Disk(mAiDriver);
			if (strErrMsg.length() > 0) {
				return false;
			}
		}
		
		// An mr driver is written only when bytes were supplied.
		if (mMrState == STATE_NEW && mMrDriver != null) {
			strErrMsg = mMr.writeDriver2Disk(mMrDriver);
			if (strErrMsg.length() > 0) {
				return false;
			}
		}
		//////////////////////////////////////////////////////////////////////////////////////////////
		// Configuration Phase
		//////////////////////////////////////////////////////////////////////////////////////////////
		mAi.setId(mModelManager.getNewObjId());
		mAgent.setId(mModelManager.getNewObjId());
		if (mMrState == STATE_NEW) {
			mMr.setId(mModelManager.getNewObjId());
		}
		if (mPlatform4MrState == STATE_NEW) {
			mPlatform4Mr.setId(mModelManager.getNewObjId());
		}
		
		mAi.setAgentId(mAgent.getId());
		// Linked for both new and existing mr.
		if (mMrState != STATE_NONE) {
			mAgent.setMrId(mMr.getId());
		}
		//////////////////////////////////////////////////////////////////////////////////////////////
		// Registration Phase
		//////////////////////////////////////////////////////////////////////////////////////////////
		
		if (mPlatform4MrState == STATE_NEW) {
			// Registration follows dependency order: the mr platform before the mr, and the agent
			// before the Telvirel that holds its id.
			strErrMsg = mModelManager.addPlatform(mPlatform4Mr);
			if (strErrMsg.length() > 0) {
				return false;
			}
		}
		if (mMrState == STATE_NEW) {
			strErrMsg = mPlatform4Mr.addDataSouce(mMr);
			if (strErrMsg.length() > 0) {
				return false;
			}
		}
		// The agent is added to mPlatform before the Telvirel that refers to it.
		strErrMsg = mPlatform.addDataSouce(mAgent);
		if (strErrMsg.length() > 0) {
			return false;
		}
		strErrMsg = mPlatform.addDataSouce(mAi);
		if (strErrMsg.length() > 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Finish is offered on the Telvirel page only when no mr is chosen, and otherwise only on the
	 * last page.
	 */
	public boolean canFinish() {
		
		IWizardPage page = getContainer().getCurrentPage();
		if (page == mAddAiPage && mMrState == STATE_NONE) {
			return mAddAiPage.canFinish();
		} else if (page == mAddPlatform4MrPage) {
			// On the last page, that page's completeness alone decides.
			return page.isPageComplete();
		}
		return false;
	}
	
	/**
	 * Called by the workbench when the wizard is opened as a new-object wizard. It stores the
	 * workbench and selection.
	 */
	public void init(
		IWorkbench _workbench,
		IStructuredSelection _sel) {
		
		this.mWorkbench = _workbench;
		mSelection = _sel;
	}
}
