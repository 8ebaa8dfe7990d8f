/*
 * Exports the selected monitor, monitor folder or top-level monitor collection to an XML file.
 * selectionChanged tracks the tree view's selection between construction and dispose and enables
 * the action for a single element of those kinds. run builds the whole XML string with
 * XmlManager4Ams first, so an empty result is reported before any file dialog opens. It then asks
 * for a save path, suggesting the node's name, and writes the string. Each write failure is logged
 * and shown in an error dialog.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.model.AmsCollection4User;
import com.telvirel.areka.monitor.model.AmsEntry4Monitor;
import com.telvirel.areka.monitor.model.Node;
import com.telvirel.areka.monitor.model.NodeCollection;
import com.telvirel.areka.monitor.plugin.MonitorPlugin;
import com.telvirel.areka.monitor.views.TreeView;
import com.telvirel.areka.monitor.xml.XmlManager4Ams;
import com.telvirel.areka.util.common.UserMessage;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;

public class Ams_XmlExportAction 
				extends Action 
				implements 
					ActionFactory.IWorkbenchAction, ISelectionListener
{
	public static final String ID = Ams_XmlExportAction.class.getName();
	
	private Logger mLogger = Logger.getLogger(this.getClass());
	
	private IWorkbenchWindow mIWorkbenchWindow;
	/**
	 * Latest structured selection from the tree view; run reads only its first element.
	 */
	private IStructuredSelection mSelection;
	
	
	public Ams_XmlExportAction(IWorkbenchWindow window)
	{
		mIWorkbenchWindow = window;
		
		this.setId(ID);
		this.setText("&Export monitor(s)");
		this.setToolTipText("Export monitor(s)");
		this.setImageDescriptor(
				MonitorPlugin.getDefault().getImageDescriptor(MonitorPlugin.IMAGE.XML_EXPORT.getFileName()));
		
		mIWorkbenchWindow.getSelectionService().addSelectionListener(TreeView.ID, this);
	}

	
	/**
	 * (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionFactory.IWorkbenchAction#dispose()
	 * 
	 * Whenever the action is no longer used, you should also make sure that it is removed as
	 * a selection listener from any services. This is explicitly done by calling the 
	 * dispose() method must also be implemented to meet this requirement.
	 */
	public void dispose()
	{
		mIWorkbenchWindow.getSelectionService().removeSelectionListener(TreeView.ID, this);
	}

	
	/**
	 * (non-Javadoc)
	 * @see org.eclipse.ui.ISelectionListener#selectionChanged(
	 * 			org.eclipse.ui.IWorkbenchPart, org.eclipse.jface.viewers.ISelection)
	 * 
	 * Called when a selection event occurs in the TreeView.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection)
	{
		if(selection instanceof IStructuredSelection) 
		{   
			mSelection = (IStructuredSelection) selection;
			
			Object obj = mSelection.getFirstElement();
			
			// A NodeCollection qualifies only when its name matches MONITOR_TOP_NAME ignoring
			// case; monitors and folders qualify by type alone.
			if(obj instanceof AmsEntry4Monitor  
				|| obj instanceof AmsCollection4User 
				|| (obj instanceof NodeCollection && ((NodeCollection)obj).getName().equalsIgnoreCase(NodeCollection.MONITOR_TOP_NAME)))
			{
				// Of the qualifying kinds, only a one-element selection enables the action.
				setEnabled(mSelection.size() == 1);
			}			
		} 
		else 
		{ 
			setEnabled(false); 
		}
	}

	public void run()
	{
		mLogger.debug("XmlExportAction called");
		
		String xmlStr = null;
		
		Object obj = null;
		
		obj = mSelection.getFirstElement();
		
		// NodeCollection is tested before AmsEntry4Monitor. A selection matching neither leaves
		// xmlStr null and takes the error path below.
		if(obj instanceof NodeCollection)
		{
			xmlStr = XmlManager4Ams.createXmlDocument((NodeCollection)obj);			
		}
		else if(obj instanceof AmsEntry4Monitor)
		{
			xmlStr = XmlManager4Ams.createXmlDocument((AmsEntry4Monitor)obj);
		}
		
		// Null and empty output are both failures, caught before the user is asked for a path.
		if(xmlStr == null || xmlStr.length() < 1)
		{
			StringBuffer logBuf = new StringBuffer();
    		logBuf.append("Error during exporting monitor(s) to XML file");
    		mLogger.error(logBuf);
    		UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, logBuf.toString());
    		return;
		}
		
		FileDialog fdlg = new FileDialog(mIWorkbenchWindow.getShell(), SWT.SAVE);
		// The two arrays pair by index: the first name goes with *.xml, the second with *.*.
		String[] filterNames = new String [] {"Monitors for AdminCenter (*.xml)", "All Files (*.*)"};
		String[] filterExtensions = new String [] {"*.xml", "*.*"};
		fdlg.setText("Save");
		fdlg.setFilterNames(filterNames);
		fdlg.setFilterExtensions(filterExtensions);
		// The cast needs the selected element to be a Node; its name becomes the suggested file
		// name.
		fdlg.setFileName(((Node) obj).getName());
		
		String pathStr = fdlg.open();
		// A null path means the user cancelled, and nothing is written.
		if(pathStr == null) return;

		// Java's "UTF-16" charset writes big-endian output with a leading byte-order mark. The
		// file is closed whether or not the write succeeds.
		try (BufferedWriter fileWriter = new BufferedWriter(new OutputStreamWriter(
							new FileOutputStream(pathStr), "UTF-16")))
		{
			// Errors from opening, writing or the automatic close go to the catch clauses below.
			// FileNotFoundException and UnsupportedEncodingException extend IOException, so their
			// clauses must come before its clause or the code would not compile.
			fileWriter.write(xmlStr);
		}
		catch (FileNotFoundException ex)
		{
			// Raised by FileOutputStream when the path cannot be opened for writing, for example a
			// directory or a path in a missing folder.
			StringBuffer logBuf = new StringBuffer();
    		logBuf.append("[ERROR-XXX] Unable to export the XML file: ").append(pathStr).append("\n");
    		logBuf.append("[CAUSE] Unable to create a file with the following reason.").append("\n");
    		logBuf.append(ex.getMessage()).append("\n");
    		logBuf.append("[ACTOIN] Please correct the error with the file, then try again");
    		mLogger.error(logBuf);
    		UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, logBuf.toString());	        	
        }
		catch (UnsupportedEncodingException ex)
		{
			// Raised only if the runtime lacks the named charset.
			StringBuffer logBuf = new StringBuffer();
    		logBuf.append("[ERROR-XXX] Unable to export the XML file: ").append(pathStr).append("\n");
    		logBuf.append("[CAUSE] Unable to support the given encoding scheme").append("\n");
    		logBuf.append(ex.getMessage()).append("\n");
    		logBuf.append("[ACTION] Please correct the encoding as ").append("UTF-16");
    		mLogger.error(logBuf);
    		UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, logBuf.toString());	        	
        }
		catch (IOException ex)
		{
			// Any other I/O error from writing or closing.
			StringBuffer logBuf = new StringBuffer();
    		logBuf.append("[ERROR-XXX] Unable to export the XML file: ").append(pathStr).append("\n");
    		logBuf.append("[CAUSE] I/O Exception occured").append("\n");
    		logBuf.append(ex.getMessage()).append("\n");
    		logBuf.append("[ACTION] Please verify your file system.");
    		mLogger.error(logBuf);
    		UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, logBuf.toString());	        	
		}
		catch (SecurityException ex)
		{
			// SecurityException is unchecked; it comes from a security manager refusing access to
			// the file.
			StringBuffer logBuf = new StringBuffer();
    		logBuf.append("[ERROR-XXX] Unable to export the XML file: ").append(pathStr).append("\n");
    		logBuf.append("[CAUSE] Unable to acces the file due to security manager").append("\n");
    		logBuf.append(ex.getMessage()).append("\n");
    		logBuf.append("[ACTION] Please verify the security issue with the file");
    		mLogger.error(logBuf);
    		UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR, logBuf.toString());	        	
		}
		
		mLogger.debug("XmlExportAction successfully finished");
	}
}
