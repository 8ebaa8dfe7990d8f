/*
 * Builds the initial page layout of the monitor perspective: a tree view folder on the left and an
 * info view folder on the right, both split off the editor area, which is then hidden so the two
 * folders fill the page. Neither view can be closed by the user.
 */
package com.telvirel.areka.monitor.plugin;

import com.telvirel.areka.monitor.views.InfoView;
import com.telvirel.areka.monitor.views.TreeView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class MonitorPerspective implements IPerspectiveFactory 
{

	public static final String PERSPECTIVE_ID = MonitorPerspective.class.getName();

	public void createInitialLayout(IPageLayout layout) {
		defineActions(layout);
		defineLayout(layout);
	}

	private void defineActions(IPageLayout layout) {
	}
	
	private void defineLayout(IPageLayout layout) {

		final String EDITOR_ID = layout.getEditorArea();

		IFolderLayout treeFolder = layout.createFolder("topLeft", IPageLayout.LEFT, 0.3f, EDITOR_ID);
		treeFolder.addView(TreeView.ID);
		layout.getViewLayout(TreeView.ID).setCloseable(false);

		IFolderLayout infoFolder = layout.createFolder("info", IPageLayout.RIGHT, 0.7f, EDITOR_ID);
		// The wildcard placeholder lets further info views with any secondary id open in this same
		// folder.
		infoFolder.addPlaceholder(InfoView.ID + ":*");
		infoFolder.addView(InfoView.ID);
		layout.getViewLayout(InfoView.ID).setCloseable(false);

		layout.setEditorAreaVisible(false);

	}
}
