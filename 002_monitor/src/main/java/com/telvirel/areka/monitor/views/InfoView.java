/*
 * Shows a title image and listens to selections in the tree view; when a node entry is chosen, it
 * opens that entry's own view and then hides itself. The chosen entry reaches the target view
 * through a static field of that view's class, written before showView so the new view can read it
 * while it is created. The static close helpers scan the active page's open views by part name.
 * They treat each name as a ':'-separated path whose first segment is the root name and whose
 * middle segments are folder names; MonitorView sets that name from the entry's AMS path.
 */
package com.telvirel.areka.monitor.views;

import com.telvirel.areka.monitor.model.AmsEntry4Monitor;
import com.telvirel.areka.monitor.model.NodeEntry;
import com.telvirel.areka.monitor.plugin.MonitorPlugin;
import com.telvirel.areka.monitor.profilejob.AmsEntry4DbProfileJob;
import com.telvirel.areka.monitor.profilejob.AmsEntry4OsProfileJob;

import java.util.Vector;

import org.apache.log4j.Logger;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormText;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;

public class InfoView extends ViewPart implements ISelectionListener {
    /**
     * Being the class name, this id lets findView locate the view only if the workbench registers
     * it under the same name.
     */
    public static final String ID = InfoView.class.getName();
    
    private Logger             mLogger  = Logger.getLogger(getClass());

    @Override
    public void createPartControl(Composite parent) {
        // The tree still selects the entry of the view just closed: cleared, that entry isn't
        // handed to this view again when the tree is next activated.
        if (TreeView.mTreeViewer != null) {
            TreeView.mTreeViewer.setSelection(StructuredSelection.EMPTY);
        }
        // Only selections from the part with TreeView.ID reach selectionChanged; dispose removes
        // the listener with the same id, so both calls must name the same part.
        getSite().getPage().addSelectionListener(TreeView.ID, this);
        FormToolkit toolKit;
        ScrolledForm mForm;
        Section section;
        Composite composite;
        FormText infoFormText;
        Image titleImage;
        toolKit = new FormToolkit(Display.getCurrent());
        mForm = toolKit.createScrolledForm(parent);
        mForm.getBody().setLayout(new GridLayout(1, false));
        section = toolKit.createSection(mForm.getBody(), Section.NO_TITLE );
        section.setActiveToggleColor(toolKit.getHyperlinkGroup().getActiveForeground());
        section.setToggleColor(toolKit.getColors().getColor(IFormColors.SEPARATOR));
        composite = toolKit.createComposite(section, 64);
        composite.setLayout(new GridLayout(1,true));
        infoFormText = toolKit.createFormText(composite, true);
        // Tags are parsed and URLs are not expanded. The img href is a key rather than a URL:
        // setImage below fills it under the same key "image", so both strings must match.
        infoFormText.setText("<form><p><img href=\"image\"/></p></form>", true, false);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 775;
        gd.heightHint = 600;
        gd.grabExcessHorizontalSpace = false;
        gd.grabExcessVerticalSpace = false;
        infoFormText.setLayoutData(gd);
        titleImage = MonitorPlugin.getDefault().getImage(MonitorPlugin.IMAGE.INFOVIEW_TITLE.getFileName());
        infoFormText.setImage("image", titleImage);
        section.setClient(composite);
        gd = new GridData(GridData.FILL_BOTH);
        section.setLayoutData(gd);
        
    }
    
    @Override
    public void setFocus() {
        
    }
    
    public void selectionChanged(final IWorkbenchPart part, ISelection selection) {
        if (part == this) return;
        IStructuredSelection selectedNode;
        // The cast assumes the tree posts structured selections. An empty selection has a null
        // first element, so it fails the instanceof test and returns.
        selectedNode = (IStructuredSelection)selection;
        if( !(selectedNode.getFirstElement() instanceof NodeEntry )){
            return ;
        }
        try{
            NodeEntry selectedNodeEntry = null;
            selectedNodeEntry = (NodeEntry)selectedNode.getFirstElement();
            // The message is built only when debug logging is on, so ordinary selections do no
            // string work.
            if(mLogger.isDebugEnabled()){
                StringBuffer logMsg = new StringBuffer();
                logMsg.append("\n[ Selected AmsEntry Info ]");
                logMsg.append("\n");
                logMsg.append("* PrimaryId:   ");
                logMsg.append(selectedNodeEntry.getViewPrimaryId());
                logMsg.append("\n");
                logMsg.append("* SecondaryId: ");
                logMsg.append(selectedNodeEntry.getViewSecondaryId());
                mLogger.debug(logMsg);
            }
            // The primary id names the view type and the secondary id tells instances apart, so
            // each entry gets its own view. Selecting an entry whose view is already open brings
            // that view forward instead of creating a second one.
            String primId = selectedNodeEntry.getViewPrimaryId();
            String secId = selectedNodeEntry.getViewSecondaryId();
            
            // The entry must be stored before showView, because MonitorView.createPartControl
            // reads mAmsEntry4Monitor while the view is created. An entry of none of these types
            // opens its view without any handoff.
            if (selectedNodeEntry instanceof AmsEntry4Monitor) {
                MonitorView.mAmsEntry4Monitor = (AmsEntry4Monitor)selectedNodeEntry;
            } else if (selectedNodeEntry instanceof AmsEntry4DbProfileJob) {
                ProfileJobView4Db.mAmsEntry4DbProfileJob = (AmsEntry4DbProfileJob)selectedNodeEntry;
            }
            else if (selectedNodeEntry instanceof AmsEntry4OsProfileJob) {
                ProfileJobView4Os.mAmsEntry4OsProfileJob = (AmsEntry4OsProfileJob)selectedNodeEntry;
            }
            
            getSite().getPage().showView(primId,secId,IWorkbenchPage.VIEW_ACTIVATE);
            
            // Once the entry's view is shown, the info view is looked up on the active page and
            // hidden, so it leaves the page after the first successful selection.
            IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            IWorkbenchPage page = activeWindow.getActivePage();
            IViewPart infoView = page.findView(InfoView.ID);
            if (infoView != null)
            {
                page.hideView(infoView);
            }
            
        }catch(Exception e){
            // If showView throws, the hideView step is skipped and the info view stays open; the
            // exception is only printed.
            e.printStackTrace();
        }
     
    }
    @Override
    public void dispose() {
        getSite().getPage().removeSelectionListener(TreeView.ID, this);
        super.dispose();
    }
    
    /**
     * Hides every open view whose root segment equals rootName, ignoring case, e.g. rootName
     * "root" closes "ROOT:Monitors:x".
     */
    public static void closeViews4Ams(String rootName){
        IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = activeWindow.getActivePage();
        
        Vector<IViewReference> viewRefList = getViewReference4Ams(rootName);
        for (IViewReference viewRef : viewRefList)
        {
            page.hideView(viewRef);
        }
    }
    
    /**
     * Narrows closeViews4Ams to views whose folder segments include collectionPath. The argument
     * is compared with one whole segment at a time, so "c" closes "root:Monitors:c:d:e" while
     * "c:d" closes nothing.
     */
    public static void closeViews4AmsCollection(String rootName, String collectionPath){
        IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = activeWindow.getActivePage();
        
        Vector<IViewReference> viewRefList = getViewReference4Ams(rootName);
        for(IViewReference viewRef:viewRefList){
            if( isViewInAmsCollection(viewRef.getPartName(),collectionPath)){
                page.hideView(viewRef);
            }
        }
    }
    
    /**
     * Hides the one view opened for this entry, found by the same primary and secondary ids that
     * selectionChanged used to open it.
     */
    public static void closeView4AmsEntry(AmsEntry4Monitor amsEntry4Monitor){
        IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = activeWindow.getActivePage();
        
        page.hideView(page.findViewReference(((NodeEntry)amsEntry4Monitor).getViewPrimaryId(), ((NodeEntry)amsEntry4Monitor).getViewSecondaryId()));
    }
    
    /* 
     * Workbench의 View중 AMS path의 Root에 해당하는 View항목만을 모두 찾아 return한다. 
     * */
    private static Vector<IViewReference> getViewReference4Ams(String rootName){
        Vector<IViewReference> ams4ViewRefsList = new Vector<IViewReference>();
        
        IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        IWorkbenchPage page = activeWindow.getActivePage();
        IViewReference[] viewRefs = page.getViewReferences();
        
        // Every view on the page is checked, including views not opened for an entry; for those
        // too, the text before the first ':' (or the whole name) is compared.
        for(IViewReference viewRef : viewRefs) {
            if(rootName.equalsIgnoreCase(getAmsRootNameFromViewReference(viewRef.getPartName()))){
                ams4ViewRefsList.add(viewRef);
            }
        }
        
        return ams4ViewRefsList;
    }
    
    /**
     * Returns the text before the first ':', e.g. "root" for "root:Monitors:x". A name with no ':'
     * comes back whole, and an empty name gives an empty string.
     */
    private static String getAmsRootNameFromViewReference(String viewRefName){
        String rootName= null;
        
        String[] splitName = viewRefName.split(":");
        rootName = splitName[0];
        
        return rootName;
    }
    
    /* 
     * 인자로 넘어온 collectionName이 viewReferenceName에 포함되어있는지 
     * 여부를 return한다. 
     * */
    private static boolean isViewInAmsCollection(String viewRefName , String collectionName){
        boolean isIncluded = false;
        
        int end;
        String[] splitName = viewRefName.split(":");
        
        // With fewer than four segments the loop body never runs and the result is false; e.g.
        // "root:Monitors:e" has 3 segments, so end is 2.
        end = splitName.length -1;
        // Only the folder segments, from index 2 (a folder under "Monitors") up to the one before
        // the last (the monitor), are compared, whole and case-insensitively, not as substrings.
        // For "root:Monitors:c:d:e" (5 segments, end 4) "c" and "d" are checked.
        for(int i = 2; i < end; i++){
            if(splitName[i].equalsIgnoreCase(collectionName)){
                isIncluded = true;
                break;
            }
        }
        
        return isIncluded;
    }
    
}
