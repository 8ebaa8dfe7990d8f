package com.telvirel.areka.util.common;

import org.eclipse.swt.widgets.Display;

/**
 * This class is used to display message dialog used by non-UI thread.
 * 
 *
 */
public class UserMsg4NonUIThread {
	int mMsgType = UserMessage.MESSAGE_INFO;
	String mMsgString = "Message has not been set yet.";
	Display mDisplay = Display.getDefault();

	public void opendMessageDialog(int aMsgType, String aMessage) {
		mMsgType = aMsgType;
		mMsgString = aMessage;
		// syncExec blocks the caller until the dialog closes; the fields carry the arguments into
		// the UI thread.
		mDisplay.syncExec(new Runnable() {
			public void run() {
				UserMessage.opendMessageDialog(mMsgType, mMsgString);
			}});
	}
}
