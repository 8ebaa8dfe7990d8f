/*
 * Imports monitor objects from an XML file the user picks into the collection selected in the tree
 * view. The constructor registers the action as a selection listener on TreeView, and dispose
 * removes it again. selectionChanged stores the selection and sets the enabled state. run opens a
 * file dialog and then, under a busy cursor, parses the file. It passes the root element and the
 * first selected element to XmlManager4Ams.buildUserObjects. run depends on selectionChanged
 * having stored mSelection first. Parse failures, I/O failures and errors returned by the builder
 * are each logged and shown in a message dialog.
 */
package com.telvirel.areka.monitor.model.actions;

import com.telvirel.areka.monitor.model.AmsCollection4User;
import com.telvirel.areka.monitor.model.NodeCollection;
import com.telvirel.areka.monitor.plugin.MonitorPlugin;
import com.telvirel.areka.monitor.views.TreeView;
import com.telvirel.areka.monitor.xml.XmlManager4Ams;
import com.telvirel.areka.util.common.UserMessage;

import java.io.FileInputStream;
import java.io.IOException;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
 * Import monitor objects from an XML file into the selected collection
 */
public class Ams_XmlImportAction extends Action
	implements ActionFactory.IWorkbenchAction, ISelectionListener {
	/**
	 * Fully qualified class name, given to setId as the action's identifier.
	 */
	public final static String ID = Ams_XmlImportAction.class.getName();

	private Logger mLogger = Logger.getLogger(getClass());
	private IWorkbenchWindow mIWorkbenchWindow;
	/**
	 * Last structured selection seen from TreeView; run reads its first element as the import
	 * target.
	 */
	private IStructuredSelection mSelection;
	/**
	 * File path returned by the dialog, or null when the user cancels; the busy runnable reads it
	 * to open the stream and to build messages.
	 */
	private String mSelected;

	public Ams_XmlImportAction(IWorkbenchWindow iWorkbenchWindow) {
		mIWorkbenchWindow = iWorkbenchWindow;

		setId(ID);
		setText("&Import monitor(s)");
		setToolTipText("Import monitor(s)");
		setImageDescriptor(
			MonitorPlugin.getDefault().getImageDescriptor(MonitorPlugin.IMAGE.XML_IMPORT.getFileName()));

		// Only selections from the TreeView part reach selectionChanged, so dispose must run to
		// unregister this listener.
		mIWorkbenchWindow.getSelectionService().addSelectionListener(
			TreeView.ID, this);
	}

	public void dispose() {
		mIWorkbenchWindow.getSelectionService().removeSelectionListener(TreeView.ID, this);
	}

	/**
	 * Enables the action only for a single selected AmsCollection4User, or a single NodeCollection
	 * named "Monitors" in any case. For any other first element the enabled state is left as it
	 * was, but the selection is still stored for run.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// A non-structured selection disables the action but leaves mSelection holding the
		// previous structured selection.
		if (selection instanceof IStructuredSelection == false) {
			setEnabled(false);
		} else {
			mSelection = (IStructuredSelection) selection;
			Object obj = mSelection.getFirstElement();

			if (obj instanceof AmsCollection4User) {
				// Selecting two collections gives size 2, which disables the action even when the
				// first is an AmsCollection4User.
				setEnabled(mSelection.size() == 1);
			} else if (obj instanceof NodeCollection) {
				if (((NodeCollection) obj).getName().equalsIgnoreCase(NodeCollection.MONITOR_TOP_NAME)) {
					setEnabled(mSelection.size() == 1);
				}
			}
		}
	}

	public void run() {
		// 파일선택 Dialog
		FileDialog dialog = new FileDialog(mIWorkbenchWindow.getShell(),
			SWT.OPEN);
		dialog.setText("Open");
		String[] filterNames =
			new String[] {"Monitors for AdminCenter (*.xml)", "All Files (*.*)"};
		String[] filterExtensions = new String[] {"*.xml", "*.*"};
		dialog.setFilterNames(filterNames);
		dialog.setFilterExtensions(filterExtensions);
		// open blocks until the dialog closes and returns the chosen path, or null on cancel.
		mSelected = dialog.open();

		// cancel
		if (mSelected == null) {
			return;
		}

		// OK
		BusyIndicator.showWhile(null, new Runnable() {

			// showWhile runs this synchronously on the calling thread; with a null display it uses
			// the current display for the busy cursor.
			public void run() {
				Document doc; // XML 문서
				Element rootEl; // 루트 엘리먼트
				// Stays empty when one of the catch blocks below handles an exception, so the
				// later check only reports text returned by buildUserObjects. Only a message
				// longer than one character is treated as a failure.
				String errorMessage = ""; // 에러 메세지 버퍼

				// try-with-resources closes the stream on success and when an exception leaves the
				// block.
				try (FileInputStream is = new FileInputStream(mSelected)) {
					// true makes the builder validating. The two features stop external general
					// and parameter entities from being loaded and expanded.
					SAXBuilder saxBuilder = new SAXBuilder(true);
					saxBuilder.setFeature(
						"http://xml.org/sax/features/external-general-entities", false);
					saxBuilder.setFeature(
						"http://xml.org/sax/features/external-parameter-entities", false);

					// XML -> Document
					doc = saxBuilder.build(is);

					// Document -> Element
					rootEl = doc.getRootElement();

					// The first selected element is cast to NodeCollection and used as the parent
					// for the built objects; the returned string is checked after the try block.
					errorMessage = XmlManager4Ams.buildUserObjects(
						(NodeCollection) mSelection.getFirstElement(), rootEl,
						true);
				} catch (JDOMException e) { // well-formed
					// JDOMException covers malformed or invalid XML; it is reported as a warning.
					StringBuffer stb = new StringBuffer();
					stb.append("[ERROR-XXX] Unable to import the XML file: ");
					stb.append(mSelected).append('\n');
					stb.append("[CAUSE] The given XML file is not well-formed").append('\n');
					stb.append(e.getMessage()).append('\n');
					stb.append("[ACTION] Please check out the validity of XML file");

					mLogger.warn(stb);
					UserMessage.opendMessageDialog(UserMessage.MESSAGE_WARN,
						stb.toString());
				} catch (IOException e) { // file input
					// IOException covers opening and reading the file, including a missing file;
					// it is reported as an error.
					StringBuffer stb = new StringBuffer();
					stb.append("[ERROR-XXX] Unable to import the XML file: ");
					stb.append(mSelected).append('\n');
					stb.append("[CAUSE] File I/O Error").append('\n');
					stb.append(e.getMessage()).append('\n');
					stb.append("[ACTION] Please check out your file system");

					mLogger.error(stb);
					UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR,
						stb.toString());
				}

				// errorMessage가 존재하면 실패
				if (errorMessage.length() > 1) {
					// Wraps the builder's error text in the same ERROR/CAUSE/ACTION layout used by
					// the catch blocks.
					StringBuffer stb = new StringBuffer();
					stb.append("[ERROR-XXX] Unable to import the XML file: ");
					stb.append(mSelected).append('\n');
					stb.append("[CAUSE] ").append(errorMessage).append('\n');
					stb.append("[ACTION] Please correct the error and then try again");

					mLogger.warn(stb);
					UserMessage.opendMessageDialog(UserMessage.MESSAGE_ERROR,
							stb.toString());

					mLogger.debug("XmlExportAction failed"); //$NON-NLS-1$
				} else {
					mLogger.debug("XmlImportAction successfully finished");
				}
			}
		});

	}
}
