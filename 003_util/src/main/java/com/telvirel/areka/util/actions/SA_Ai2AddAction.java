package com.telvirel.areka.util.actions;

import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.Node4Base;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;

/**
 * Opens the add dialog for a selected platform.
 */
public class SA_Ai2AddAction extends Action {
	
	public SA_Ai2AddAction() {}

	/**
	 * @param node the selected node; must be a platform.
	 * @return whether the dialog was closed with OK.
	 */
	public boolean execute(Node4Base node)    {
		boolean result = false;
		// Unlike the edit and remove actions, a non-platform node returns false without showing a
		// message.
		if (!(node instanceof DbPlatform4Base)) {
			return result;
		}
		
		int intRes = new SA_Ai2AddDiaglog((DbPlatform4Base) node).open();
		if (intRes == Window.OK) result = true;
		
		return result;
	}

}
