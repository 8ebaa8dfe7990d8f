/*
 * Reads profile jobs from a user-chosen XML file into the database profile job list. run() opens a
 * file chooser and parses the file with a validating JDOM SAXBuilder. It passes the root element
 * to XmlManager4ProfileJob.importXml, together with importList and conflictList for it to fill.
 * Jobs in importList are added through the entry object. If conflictList is non-empty, they go to
 * ProfileJob_XmlImportDialog, and the job list is resynchronized unless that dialog returns
 * something other than 0. From construction until dispose(), the action listens for selections in
 * the ProfileJobView4Db view.
 */
package com.telvirel.areka.monitor.profilejob.actions;

import com.telvirel.areka.monitor.plugin.MonitorPlugin;
import com.telvirel.areka.monitor.profilejob.AmsEntry4DbProfileJob;
import com.telvirel.areka.monitor.views.ProfileJobView4Db;
import com.telvirel.areka.monitor.xml.XmlManager4ProfileJob;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.xmlrpc.ProfileJob;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class ProfileJob_XmlImportAction extends Action implements ActionFactory.IWorkbenchAction, ISelectionListener {
	
	public static final String ID = ProfileJob_XmlImportAction.class.getName();
	
	private Logger mLogger = Logger.getLogger(this.getClass());
	
	private IWorkbenchWindow mIWorkbenchWindow;
	
	private IStructuredSelection mSelection;
	
	private AmsEntry4DbProfileJob mAmsEntry4DbProfileJob;
	
	private TableViewer mTableViewer;
	
	public ProfileJob_XmlImportAction(IWorkbenchWindow window,
			AmsEntry4DbProfileJob amsEntry4DbProfileJob,
			final TableViewer tableViewer) {
		
		this.mIWorkbenchWindow = window;
		this.mAmsEntry4DbProfileJob = amsEntry4DbProfileJob;
		this.mTableViewer = tableViewer;
		
		setId(ID);
		setText("&Import Profile Job(s)");
		setToolTipText("Import profile job(s) from selected Xml file");
		setImageDescriptor(MonitorPlugin.getDefault()
				.getImageDescriptor(MonitorPlugin.IMAGE.XML_IMPORT.getFileName()));
		// Registration needs a non-null window. dispose() removes the listener again.
		this.mIWorkbenchWindow.getSelectionService().addSelectionListener(ProfileJobView4Db.ID, this);
	}
	
	public void dispose() {
		mIWorkbenchWindow.getSelectionService().removeSelectionListener(ProfileJobView4Db.ID, this);
	}
	
	public void selectionChanged(IWorkbenchPart part, ISelection sel) {
		if(sel instanceof IStructuredSelection)
		{
			this.mSelection = (IStructuredSelection) sel;
			// The jobs are imported into the view's list, whatever is selected, even in an empty
			// list.
			this.setEnabled(true);
		}
		else           
		{
			this.setEnabled(false);
		}
	}
	
	@Override
	public void run() {
		
		mLogger.debug("ProfileJob_XmlImportAction called");
		
		ArrayList<ProfileJob> importList = new ArrayList<ProfileJob>();
		ArrayList<ProfileJob> conflictList = new ArrayList<ProfileJob>();
		
		FileDialog fd = new FileDialog(mIWorkbenchWindow.getShell(), SWT.OPEN);
		fd.setText("Open");
		String[] filterNames = new String[] {"Profile Jobs for AdminCenter (*.xml)", "All Files (*.*)"};
		String[] filterExtensions = new String[] {"*.xml", "*.*"};
		fd.setFilterNames(filterNames);
		fd.setFilterExtensions(filterExtensions);
		// null means the user cancelled; nothing is parsed, added or synchronized then.
		String selectedPath = fd.open();
		if (selectedPath == null) {
			return;
		}
		
		try (FileInputStream in = new FileInputStream(selectedPath)) {
			
			// With validation on, a document that is well-formed but does not match its declared
			// grammar also makes build() throw JDOMException.
			SAXBuilder builder = new SAXBuilder(true);  // Set Validation
			// Do not resolve external general entities of the imported file
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			
			// try-with-resources closes the stream after parsing, whether or not parsing
			// succeeded.
			Document doc = builder.build(in);
			XmlManager4ProfileJob.importXml(
					mAmsEntry4DbProfileJob, doc.getRootElement(), importList, conflictList);
		} catch (JDOMException e) {
			// The method carries on after either handler. When build() fails, importXml is never
			// reached, so both lists stay empty and nothing is added, but the list is still
			// synchronized below.
			StringBuffer warnMessage = new StringBuffer();
			warnMessage.append("The selected file, ").append(selectedPath)
			.append(", is not well-formed.").append("\n")
			.append("\n").append(e.getMessage());
			mLogger.warn(warnMessage);
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN, warnMessage.toString());
		} catch (IOException e) {
			StringBuffer errMessage = new StringBuffer();
			errMessage.append("File I/O Error").append("\n")
			.append("\n").append(e.getMessage());
			mLogger.error(errMessage);
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, errMessage.toString());
		}
		
		//
		// Import the profile jobs
		//
		
		Iterator it = importList.iterator();
		// Every job in importList is added before any conflict is shown, so these additions stay
		// in place even if the conflict dialog is later dismissed.
		while (it.hasNext()) {
			mAmsEntry4DbProfileJob.addProfileJob((ProfileJob)it.next());
		}
		
		//
		// Open message dialog for the conflicting profile jobs
		//
		if (conflictList.size() > 0) {
			
			// The dialog gets the same entry object and the conflicting jobs, so it can apply the
			// user's choices itself.
			ProfileJob_XmlImportDialog importDialog = 
				new ProfileJob_XmlImportDialog(
						mIWorkbenchWindow.getShell(),
						mAmsEntry4DbProfileJob,
						conflictList);
			
			int userChoice = importDialog.open();
			// Anything but Ok aborts; Ok is processed in the import dialog
			if (userChoice != 0) {
				return;
			}
		}
		
		// Reached when there were no conflicts, or when the conflict dialog returned 0.
		mAmsEntry4DbProfileJob.synchProfileJobList();
		
		mLogger.debug("ProfileJob_XmlImportAction successfully finished");
	}
	
}
