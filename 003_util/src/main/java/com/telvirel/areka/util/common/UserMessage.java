/*
 * Builds tagged warning and error texts and shows messages in JFace dialogs. getWarnMessage and
 * getErrorMessage each write a headline and then call setMessageBody to add the cause and action
 * sections. opendMessageDialog finds the workbench's active shell and passes it to openMsgDialog,
 * which maps one of the MESSAGE_ constants to a dialog style, title and button set. The class
 * keeps no state besides its logger.
 */
package com.telvirel.areka.util.common;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * display message in a UI dialog.
 *
 */
public class UserMessage {
	
	/**
	 * These four values are the only types openMsgDialog accepts; any other value is logged and
	 * raises an AssertionError.
	 */
	public static final int MESSAGE_INFO = 1;
	public static final int MESSAGE_WARN= 2;
	public static final int MESSAGE_QUESTION= 3;
	public static final int MESSAGE_ERROR= 4;
	
	private static Logger mLogger = Logger.getLogger(UserMessage.class.getName());
	
	public static String getWarnMessage(String aWarnMessage, String aWarnCause, String aWarnAction) {
		
		StringBuffer warnMsgBuffer = new StringBuffer();
		warnMsgBuffer.append(SystemProperty.getNewLines(1));
		warnMsgBuffer.append("[WARNING] ");
		warnMsgBuffer.append(aWarnMessage);
		UserMessage.setMessageBody(warnMsgBuffer, aWarnCause, aWarnAction);
		
		return warnMsgBuffer.toString();
	}
	
	public static String getErrorMessage(String aErrMessage, String aErrCause, String aErrAction) {
		
		StringBuffer errMsgBuffer = new StringBuffer();
		errMsgBuffer.append(SystemProperty.getNewLines(1));
		errMsgBuffer.append("[ERROR] ");
		errMsgBuffer.append(aErrMessage);
		UserMessage.setMessageBody(errMsgBuffer, aErrCause, aErrAction);
		
		return errMsgBuffer.toString();
	}
	
	/**
	 * The cause and action are appended as given, so a null argument becomes the text "null". For
	 * example, getErrorMessage("A", "B", "C") yields: newline, "[ERROR] A", two newlines, "[CAUSE]
	 * B", two newlines, "[ACTION] C", newline.
	 */
	private static void setMessageBody(StringBuffer aMsgBuffer, String aMessage, String aAction) {
		
		aMsgBuffer.append(SystemProperty.getNewLines(2));
		aMsgBuffer.append("[CAUSE] ");
		aMsgBuffer.append(aMessage);
		aMsgBuffer.append(SystemProperty.getNewLines(2));
		aMsgBuffer.append("[ACTION] ");
		aMsgBuffer.append(aAction);
		aMsgBuffer.append(SystemProperty.getNewLines(1));
	}
	
	
	
	/**
	 * open a message dialog
	 *
	 * @param aMsgType the message dialog type.
	 * @param aMessage the message for message dialog body.
	 * @param aShell the shell for message dialog.
	 * @return the index of the pressed button, or -1 if the dialog could not be opened
	 */
	private static int openMsgDialog(final int aMsgType, final String aMessage, Shell aShell) {
		
		// Every valid type overwrites the style and title. openRet keeps -1 unless open() returns
		// normally.
		int msgDlgStyle = MessageDialog.INFORMATION;
		int openRet = -1;
		String msgDlgTitle = "";
		
		switch(aMsgType) {
			case MESSAGE_INFO:
				msgDlgStyle = MessageDialog.INFORMATION;
				msgDlgTitle = "Information";
				break;
				
			case MESSAGE_WARN:
				msgDlgStyle = MessageDialog.WARNING;
				msgDlgTitle = "Warning";
				break;
				
			case MESSAGE_QUESTION:
				msgDlgStyle = MessageDialog.QUESTION;
				msgDlgTitle = "Question";
				break;
				
			case MESSAGE_ERROR:
				msgDlgStyle = MessageDialog.ERROR;
				msgDlgTitle = "Error";
				break;
				
			// This throws even when JVM assertions are disabled, so an unknown type never reaches
			// dialog creation.
			default:
				String errMsg = "Unknown Message Type: " + aMsgType;
				mLogger.warn(errMsg);
				throw new AssertionError(errMsg);
		}
		
		MessageDialog messageDlg = null;
		// Only questions get a CANCEL button, at index 1. OK is index 0 and the default button in
		// both cases.
		if (aMsgType == MESSAGE_QUESTION) {
			messageDlg = new MessageDialog(aShell, msgDlgTitle, 
					null, aMessage, msgDlgStyle, new String[]{"OK", "CANCEL"}, 0);
		} else {
			messageDlg = new MessageDialog(aShell, msgDlgTitle, 
					null, aMessage, msgDlgStyle, new String[]{"OK"}, 0);
		}
		
		// An Exception from open() is printed and swallowed, so the caller sees -1 instead of an
		// exception.
		try {
			openRet = messageDlg.open();			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return openRet;
	}
	
	
	/**
	 * Opens a message dialog on the active shell of the workbench.
	 *
	 * @param aMsgType the message dialog type.
	 * @param aMessage the message for message dialog body.
	 * @return the index of the pressed button, or -1 if the dialog could not be opened
	 */
	public static int opendMessageDialog(final int aMsgType, final String aMessage) {				
		// getActiveShell returns null when no shell of the application is active, and the dialog
		// then opens with no parent.
		Shell shell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
		return openMsgDialog(aMsgType, aMessage, shell);
	}



	/**
	 * This is a fixed text and does not use setMessageBody. It has no leading newline, is tagged
	 * "[WARN]" rather than "[WARNING]", and lists numbered steps between dashed rules under the
	 * action.
	 */
	public static String getMessage4ConnectionLost() {
		StringBuffer sb = new StringBuffer();
		sb.append("[WARN] Unable to reach TELVIREL INSTANCE")
		.append(SystemProperty.getNewLines(1))
		.append(SystemProperty.getNewLines(1))
		.append("[CAUSE] Connection to TELVIREL has been lost.")
		.append(SystemProperty.getNewLines(1))
		.append(SystemProperty.getNewLines(1))
		.append("[ACTION] Please take the following steps.").append(SystemProperty.getNewLines(1))
		.append("---------------------------------------------------------------------------")
		.append(SystemProperty.getNewLines(1))
		.append("1. Check out TELVIREL and Network is working properly..").append(SystemProperty.getNewLines(1))
		.append("2. If everything is fine, then try to connect to TELVIREL again.")
		.append(SystemProperty.getNewLines(1))
		.append("---------------------------------------------------------------------------")
		.append(SystemProperty.getNewLines(1))
		.append("If this problem shows up repeatedly and you cannot figure out, please report it "
				+ "to ALTBASE support center with Telvirel Developer log file.");

		return sb.toString();

	}
}
