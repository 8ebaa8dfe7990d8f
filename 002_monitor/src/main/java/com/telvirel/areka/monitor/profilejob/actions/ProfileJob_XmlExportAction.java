/*
 * Writes the profile jobs selected in the table to an XML file that the user picks. run() copies
 * the selection into an array and hands it to XmlManager4ProfileJob.exportXml. If that returns
 * null or empty text, it stops with an error dialog before any file dialog appears. Otherwise a
 * save dialog proposes a name built from the AMS root name, and the text is written to the chosen
 * path in UTF-16. Each kind of write failure is logged and shown in its own error dialog.
 */
package com.telvirel.areka.monitor.profilejob.actions;

import com.telvirel.areka.monitor.plugin.MonitorPlugin;
import com.telvirel.areka.monitor.profilejob.AmsEntry4DbProfileJob;
import com.telvirel.areka.monitor.xml.XmlManager4ProfileJob;
import com.telvirel.areka.util.common.UserMessage;
import com.telvirel.areka.util.model.xmlrpc.ProfileJob;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;

public class ProfileJob_XmlExportAction extends Action {
	
	public static final String ID =
		ProfileJob_XmlExportAction.class.getName();
	
	private Logger mLogger = Logger.getLogger(this.getClass());
	
	private IWorkbenchWindow mIWorkbenchWindow;
	
	private IStructuredSelection mSelection;
	
	private AmsEntry4DbProfileJob mAmsEntry4DbProfileJob;
	
	private TableViewer mTableViewer;
	
	public ProfileJob_XmlExportAction(
			final IWorkbenchWindow window,
			AmsEntry4DbProfileJob amsEntry4DbProfileJob,
			final TableViewer tableViewer) {
		
		this.mIWorkbenchWindow = window;
		this.mAmsEntry4DbProfileJob = amsEntry4DbProfileJob;
		this.mTableViewer = tableViewer;
		
		setId(ID);
		setText("&Export Profile Job(s)");
		setToolTipText("Export profile job(s) to an Xml file");
		// The image is looked up through the plugin singleton, so the plugin must already be
		// active when this action is built.
		setImageDescriptor(MonitorPlugin.getDefault()
				.getImageDescriptor(MonitorPlugin.IMAGE.XML_EXPORT.getFileName()));
	}
	
	public void dispose() {
		// doing nothing
	}
	
	@Override
	public void run() {
		
		mLogger.debug("ProfileJob_XmlExportAction called");
		
		
		// The selection must hold only ProfileJob elements, or the cast fails. An empty selection
		// passes an empty array to exportXml.
		StructuredSelection structuredSelection = (StructuredSelection)mTableViewer.getSelection();
		Iterator it = structuredSelection.iterator();
		int selectedCount = structuredSelection.size();
		ProfileJob[] selectedList = new ProfileJob[selectedCount]; 
		for (int i = 0; it.hasNext(); i++) {
			selectedList[i] = (ProfileJob)it.next();
		}
		
		String resultXml =
			XmlManager4ProfileJob.exportXml(
					selectedList
			);
		
		// Checked before the save dialog opens, so the user is never asked for a path when there
		// is nothing to write.
		if (resultXml == null || resultXml.length() < 1) {
			
			StringBuffer errMessage = new StringBuffer();
			errMessage.append("Error during exporting monitor(s) to XML file");
			mLogger.error(errMessage);
			
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, errMessage.toString());
			
			return;
		}
		
		FileDialog fd = new FileDialog(mIWorkbenchWindow.getShell(), SWT.SAVE);
		// Filter names and extensions are paired by index: the first name labels *.xml and the
		// second labels *.*.
		String[] filterNames = new String[] {"Profile Jobs for AdminCenter (*.xml)", "All Files (*.*)"};
		String[] filterExtensions = new String[] {"*.xml", "*.*"};
		
		fd.setText("Save");
		fd.setFilterNames(filterNames);
		fd.setFilterExtensions(filterExtensions);
		
		String selectedPath = null;
		
		// Example: a root name of "alpha" proposes "alpha-ProfileJobs". No extension is added
		// here.
		fd.setFileName(mAmsEntry4DbProfileJob.getAmsRootName() + "-ProfileJobs");
		
		selectedPath = fd.open();
		
		// open() returns null when the user cancels, which ends the action without writing
		// anything.
		if (selectedPath == null) {
			return;
		}
		
		// FileNotFoundException and UnsupportedEncodingException extend IOException, so their
		// handlers must stay ahead of the IOException handler.
		// FileOutputStream truncates an existing file. With "UTF-16", Java writes a byte-order mark
		// before the text, which lets a parser reading the raw stream detect the encoding. The file
		// is closed whether or not the write succeeds.
		try (BufferedWriter out = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(selectedPath), "UTF-16"))) {
			
			out.write(resultXml);
		} catch (FileNotFoundException e) {
			
			StringBuffer errMessage = new StringBuffer();
			errMessage.append("Unable to create a file");
			mLogger.error(errMessage);
			
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, errMessage.toString());
		} catch (SecurityException e) {
			
			// The FileOutputStream constructor throws SecurityException when a security manager
			// denies write access. It is unchecked, so it is caught here on its own.
			StringBuffer errMessage = new StringBuffer();
			errMessage.append("Unable to acces the file due to security manager");
			mLogger.error(errMessage);
			
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, errMessage.toString());
		} catch (UnsupportedEncodingException e) {
			
			StringBuffer errMessage = new StringBuffer();
			errMessage.append("Unable to support the given encoding scheme");
			mLogger.error(errMessage);
			
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, errMessage.toString());
		} catch (IOException e) {
			// Covers write and close failures that happen after the file has been opened.
			StringBuffer errMessage = new StringBuffer();
			errMessage.append("I/O Exception occured");
			mLogger.error(errMessage);
			
			UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, errMessage.toString());
		}
		
		mLogger.debug("ProfileJob_XmlExportAction successfully finished");
	}
	
}
