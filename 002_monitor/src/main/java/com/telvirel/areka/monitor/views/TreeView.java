/*
 * Eclipse view that shows a JFace tree of registered platforms, the AMS sets under them and the
 * monitor collections, and gives each node a context menu. createPartControl builds an invisible
 * root, wires the viewer to TreeViewContentProvider and TreeViewLableProvider, fills the tree
 * through rebuildAms, then creates the actions and the popup menu; the viewer must exist before
 * those later steps because they all use it. The popup menu is refilled each time it opens, from
 * the type of the first selected element and, for AMS sets, from live connection state. The viewer
 * and shell are static so other classes can reach them, and dispose undoes the adapter
 * registration made at creation.
 */
package com.telvirel.areka.monitor.views;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Agent;
import com.telvirel.areka.monitor.comm.DataSource4Db;
import com.telvirel.areka.monitor.model.AmsAdapterFactory;
import com.telvirel.areka.monitor.model.AmsCollection4User;
import com.telvirel.areka.monitor.model.AmsEntry4Monitor;
import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.monitor.model.DbPlatform;
import com.telvirel.areka.monitor.model.DbPlatformGroup;
import com.telvirel.areka.monitor.model.INodeListener;
import com.telvirel.areka.monitor.model.Node;
import com.telvirel.areka.monitor.model.NodeCollection;
import com.telvirel.areka.monitor.model.actions.AmsCollection4User_AddAction;
import com.telvirel.areka.monitor.model.actions.AmsCollection4User_EditAction;
import com.telvirel.areka.monitor.model.actions.AmsCollection4User_RemoveAction;
import com.telvirel.areka.monitor.model.actions.AmsEntry4Monitor_RemoveAction;
import com.telvirel.areka.monitor.model.actions.AmsSetConnectAction;
import com.telvirel.areka.monitor.model.actions.AmsSetDisconnectAction;
import com.telvirel.areka.monitor.model.actions.Ams_XmlExportAction;
import com.telvirel.areka.monitor.model.actions.Ams_XmlImportAction;
import com.telvirel.areka.monitor.model.actions.DbPlatform2RemoveAction;
import com.telvirel.areka.monitor.model.actions.DbPlatformAddAction;
import com.telvirel.areka.monitor.model.actions.DbPlatformEditAction;
import com.telvirel.areka.monitor.model.actions.Db_AB_Agent2EditAction;
import com.telvirel.areka.monitor.model.actions.Db_AB_Ai2AddAction;
import com.telvirel.areka.monitor.model.actions.Db_AB_Ai2EditAction;
import com.telvirel.areka.monitor.model.actions.Db_AB_Ai2RemoveAction;
import com.telvirel.areka.monitor.model.actions.Db_AB_Ai2StartAction;
import com.telvirel.areka.monitor.model.actions.Db_AB_Ai2StopAction;
import com.telvirel.areka.monitor.model.actions.Db_AB_Mr2AddAction;
import com.telvirel.areka.monitor.model.actions.Db_AB_Mr2EditAction;
import com.telvirel.areka.monitor.model.actions.Db_AB_Mr2RemoveAction;
import com.telvirel.areka.monitor.model.actions.Db_AB_UpdateAction;
import com.telvirel.areka.monitor.model.actions.Db_Objs_Props2ShowAction;
import com.telvirel.areka.monitor.model.actions.Db_SA_Ai2AddAction;
import com.telvirel.areka.monitor.model.actions.Db_SA_Ai2EditAction;
import com.telvirel.areka.monitor.model.actions.Db_SA_Ai2RemoveAction;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.DbPlatform4Base;
import com.telvirel.areka.util.model.DbPlatformGroup4Base;
import com.telvirel.areka.util.model.ModelManager;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.ViewPart;

/***********************************************************************
 * Tree view contains the registered platforms and their AMS models
 * (i.e. {@link AmsSet}).
 **********************************************************************/
public class TreeView extends ViewPart
{
/*******************************************************
 * Setup 
 *******************************************************/
	static public final String         ID                 = TreeView.class.getName();
	private Logger                     mLogger            = Logger.getLogger(getClass());

	//tree view should be accessible from all over the plugin
	static public TreeViewer           mTreeViewer;
	/**
	 * Root passed to setInput; getElements returns its entries, so the root itself never appears
	 * as a row and only its children show at top level.
	 */
	public DbPlatformGroup             mPlatformGroupInvisible;
	/**
	 * Visible group node that rebuildAms creates under the invisible root; it wraps the model
	 * manager's root and holds one DbPlatform per registered platform.
	 */
	public DbPlatformGroup             mPlatformGroup;
	/**
	 * Set from the site in createPartControl; being static, it holds the shell of the most
	 * recently created view.
	 */
	public static Shell shell;
	
	//Adapter factory for the AMS models
	private IAdapterFactory            mAmsAdapterFactory = new AmsAdapterFactory();
	
	//Actions on tree view
	private DbPlatformAddAction        mDbPlatformAddAction;
	private DbPlatformEditAction       mDbPlatformEditAction;
	private DbPlatform2RemoveAction    mDbPlatform2RemoveAction;
	private AmsSetConnectAction        mConnectAction;
	private AmsSetDisconnectAction     mDisconnectAction;
	private Db_SA_Ai2AddAction         mDb_SA_Ai2AddAction;
	private Db_SA_Ai2EditAction        mDb_SA_Ai2EditAction;
	private Db_SA_Ai2RemoveAction      mDb_SA_Ai2RemoveAction;
	private Db_AB_Ai2AddAction         mDb_AB_Ai2AddAction;
	private Db_AB_Ai2RemoveAction      mDb_AB_Ai2RemoveAction;
	private Db_AB_Mr2RemoveAction      mDb_AB_Mr2RemoveAction;
	private Db_AB_Mr2AddAction         mDb_AB_Mr2AddAction;
	private Db_Objs_Props2ShowAction   mDb_Objs_Props2ShowAction;
	private Db_AB_Ai2StartAction       mDb_AB_Ai2StartAction;
	private Db_AB_Ai2StopAction        mDb_AB_Ai2StopAction;
	private Db_AB_UpdateAction         mDb_AB_UpdateAction;
	private Db_AB_Ai2EditAction        mDb_AB_Ai2EditAction;
	private Db_AB_Agent2EditAction     mDb_AB_Agent2EditAction;
	private Db_AB_Mr2EditAction        mDb_AB_Mr2EditAction;

	private AmsCollection4User_AddAction 	amsCollection4User_AddAction;
	private AmsCollection4User_EditAction 	amsCollection4User_EditAction;
	private AmsCollection4User_RemoveAction	amsCollection4User_RemoveAction;
	private AmsEntry4Monitor_RemoveAction	amsEntry4Monitor_RemoveAction;
	private Ams_XmlExportAction xml_ExportAction;
	private Ams_XmlImportAction xml_ImportAction;
/*******************************************************
 * Init 
 *******************************************************/
	/** 
	  * The constructor.
	  */
	public TreeView(){}

	/** Create tree model, set up all needed components, menu, tool bars, etc. */
	public void createPartControl( Composite parent )
	{
		//setup
		setPartName("Telvirel Monitor");
		// Lets the workbench adapt any Node through the AMS adapter factory; dispose must
		// unregister this same instance, or the factory stays registered after the view closes.
		Platform.getAdapterManager().registerAdapters(mAmsAdapterFactory, Node.class); //-- unregistered in dispose
		shell = getSite().getShell();

		// data model
		mPlatformGroupInvisible = new DbPlatformGroup();

		//tree viewer
		mTreeViewer = new TreeViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		mTreeViewer.setContentProvider( new TreeViewContentProvider() );
		mTreeViewer.setLabelProvider( new TreeViewLableProvider() );
		// The input must be set before rebuildAms runs, because rebuildAms expands nodes that the
		// viewer can only find under this root.
		mTreeViewer.setInput(mPlatformGroupInvisible);
		// Publishes tree selections to the workbench so other views and selection-based actions
		// see the selected node.
		getSite().setSelectionProvider(mTreeViewer);

		
		//if any child changed, refresh with the invisible root
		mPlatformGroupInvisible.addNodeListener(new INodeListener(){
			@Override
			public void nodeChanged(NodeCollection parent, Node node)
			{
				// Refreshes the whole tree from the root rather than only the changed node, so any
				// structural change is re-read through the content provider.
				mTreeViewer.refresh();
			}
		});

		//completion
		rebuildAms();
		
		// Actions are built after the viewer exists because most take it in their constructor; the
		// menu listener reads these fields only when the menu opens.
		makeActions();
		makeContextMenus();
	}

/*******************************************************
 * Builds the tree from the platforms and AIs registered
 * in the model manager
 *******************************************************/

	public void rebuildAms()
	{
		DbPlatformGroup4Base sourceNode;		
		// The model manager's root is expected to be a DbPlatformGroup4Base; any other type makes
		// this cast throw ClassCastException.
		sourceNode = (DbPlatformGroup4Base) ModelManager.getDefault().getRoot();
		
		// Each call appends a new group to the invisible root; nothing here removes a group added
		// by an earlier call.
		mPlatformGroup = new DbPlatformGroup( mPlatformGroupInvisible, "Registered Platforms", sourceNode);
		mPlatformGroupInvisible.addEntry(mPlatformGroup);

		// One DbPlatform per platform from the model manager, each holding one AmsSet per AI; a
		// platform with no AIs still gets a node, just without children.
		DbPlatform4Base platforms[] =  ModelManager.getDefault().getPlatforms();
		for (DbPlatform4Base platformModel : platforms)
		{
			DbPlatform platform = new DbPlatform( mPlatformGroup, platformModel );
			
			DbAi4Base ais[] = platformModel.getAiList();
			if( ais.length > 0 )
			{	
				for( DbAi4Base aiModel : ais )
				{
					AmsSet curAmsSet = new AmsSet(platform, aiModel);
					platform.addEntry( curAmsSet );
				}
			}
			mPlatformGroup.addEntry( platform );
		}

		// Expand the platform group down to level 2
		mTreeViewer.expandToLevel(mPlatformGroup, 2);
	}
	
/*******************************************************
 * Action & menu handlers
 *******************************************************/
	
	private void makeActions()
	{
		// The window goes to the monitor collection and XML actions, while the platform and AI
		// actions get the tree viewer instead.
		final IWorkbenchWindow window = getSite().getWorkbenchWindow();
		
		mDbPlatformAddAction             = new DbPlatformAddAction( mTreeViewer );
		mDbPlatformEditAction            = new DbPlatformEditAction( mTreeViewer );
		mDbPlatform2RemoveAction         = new DbPlatform2RemoveAction( mTreeViewer );
		mDb_SA_Ai2AddAction              = new Db_SA_Ai2AddAction( mTreeViewer );
		mDb_SA_Ai2EditAction             = new Db_SA_Ai2EditAction( mTreeViewer );
		mDb_SA_Ai2RemoveAction           = new Db_SA_Ai2RemoveAction( mTreeViewer );
		mDb_AB_Ai2AddAction              = new Db_AB_Ai2AddAction( mTreeViewer );
		mDb_AB_Ai2RemoveAction           = new Db_AB_Ai2RemoveAction( mTreeViewer );
		mDb_AB_Mr2RemoveAction           = new Db_AB_Mr2RemoveAction( mTreeViewer );
		mDb_AB_Mr2AddAction              = new Db_AB_Mr2AddAction( mTreeViewer );
		mDb_Objs_Props2ShowAction        = new Db_Objs_Props2ShowAction( mTreeViewer );
		mDb_AB_UpdateAction              = new Db_AB_UpdateAction( mTreeViewer );
		mDb_AB_Agent2EditAction          = new Db_AB_Agent2EditAction( mTreeViewer );
		mDb_AB_Ai2EditAction             = new Db_AB_Ai2EditAction( mTreeViewer );
		mDb_AB_Mr2EditAction             = new Db_AB_Mr2EditAction( mTreeViewer );
		mDb_AB_Ai2StartAction            = new Db_AB_Ai2StartAction( mTreeViewer );
		mDb_AB_Ai2StopAction             = new Db_AB_Ai2StopAction( mTreeViewer );
		
		amsCollection4User_AddAction     = new AmsCollection4User_AddAction( window );
		amsCollection4User_EditAction    = new AmsCollection4User_EditAction( window );
		amsCollection4User_RemoveAction  = new AmsCollection4User_RemoveAction( window );
		amsEntry4Monitor_RemoveAction    = new AmsEntry4Monitor_RemoveAction( window );
		mConnectAction                   = new AmsSetConnectAction( mTreeViewer );
		mDisconnectAction                = new AmsSetDisconnectAction( mTreeViewer );
		
		xml_ExportAction                 = new Ams_XmlExportAction( window );
		xml_ImportAction                 = new Ams_XmlImportAction( window );
	}

	private void makeContextMenus()
	{
		// The menu is created once here; all of its content comes from the listener below.
		MenuManager menuView = new MenuManager("#PopupMenu");
		// Empties the menu before each show, so the listener must add every item again on each
		// opening.
		menuView.setRemoveAllWhenShown(true);
		
		menuView.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr)
			{
				// Only the first element decides the menu, even though the tree allows multiple
				// selection; a non-structured selection leaves the menu empty.
				ISelection iSelection = mTreeViewer.getSelection();
				if (!(iSelection instanceof IStructuredSelection)) return;
				Object firstSelection = ((IStructuredSelection)iSelection).getFirstElement();
				
				// Branches are tried in order and only the first match adds items, so a selection
				// that matches none of them opens an empty menu.
				if( firstSelection instanceof DbPlatformGroup )
				{
					mgr.add(mDbPlatformAddAction);
				}
				
				else if( firstSelection instanceof DbPlatform )
				{
					mgr.add(mDbPlatformEditAction);
					mgr.add(mDbPlatform2RemoveAction);
					mgr.add(new Separator("additions"));
					mgr.add(mDb_SA_Ai2AddAction);
					mgr.add(mDb_AB_Ai2AddAction);
				}
				else if( firstSelection instanceof AmsSet )
				{
					// The AI data source decides between the agent-based and the standalone item
					// set; the agent source drives the start, stop and MR choices below.
					AmsSet curAms = (AmsSet)firstSelection;
					DataSource4Db   curAi    = null;
					DataSource4Agent curAgent = null;
					DataSource4Db   curMr    = null;
					
					// data sources: 3 = AI, 4 = agent, 5 = MR
					curAi    = (DataSource4Db  )curAms.getDataSource(DataSource.DATASOURCE_ID_AI);
					curAgent = (DataSource4Agent  ) curAms.getDataSource(DataSource.DATASOURCE_ID_AGENT);
					curMr    = (DataSource4Db  )curAms.getDataSource(DataSource.DATASOURCE_ID_MR);
					
					mgr.add(mConnectAction);
					mgr.add(mDisconnectAction);
					// Both start disabled and exactly one is enabled below, depending on
					// isConnectedState, because these shared action objects keep whatever state
					// the previous menu show left.
					mConnectAction.setEnabled(false);
					mDisconnectAction.setEnabled(false);
					mgr.add(new Separator("additions"));
					if( curAi.hasAgent() )
					{
						mgr.add(mDb_AB_Ai2EditAction);
						mgr.add(mDb_AB_Agent2EditAction);
						mgr.add(mDb_AB_Mr2EditAction);
						mgr.add(mDb_AB_Ai2RemoveAction);
						mgr.add(new Separator("additions"));
						mgr.add(mDb_AB_Ai2StartAction);
						mgr.add(mDb_AB_Ai2StopAction);
						mgr.add(mDb_AB_UpdateAction);
						
						mgr.add(mDb_AB_Mr2AddAction);
						mgr.add(mDb_AB_Mr2RemoveAction);
						mgr.add(new Separator("additions"));

						// Worked example: a connected set whose agent is connected, whose AI link
						// is alive and whose agent has no MR enables Disconnect, Stop, Update and
						// add-MR; a connected set whose agent is not connected enables only
						// Disconnect.
						mDb_AB_Agent2EditAction.setEnabled(false);
						mDb_AB_Ai2StartAction.setEnabled(false);
						mDb_AB_Ai2StopAction.setEnabled(false);
						mDb_AB_UpdateAction.setEnabled(false);
						mDb_AB_Mr2AddAction.setEnabled(false);
						mDb_AB_Mr2RemoveAction.setEnabled(false);
						mDb_AB_Ai2RemoveAction.setEnabled(false);
						mDb_AB_Ai2EditAction.setEnabled(false);
						mDb_AB_Mr2EditAction.setEnabled(false);
						
						if( curAms.isConnectedState() ){
							mDisconnectAction.setEnabled(true);
							if( curAgent.isConnectedState() )
							{
								// Start and stop exclude each other: stop is offered only while
								// the AI link is alive, start only while it is not.
								if( curAi.isConnAlive() ) {
									mDb_AB_Ai2StopAction.setEnabled(true);
								}
								else {	// light switched off
									mDb_AB_Ai2StartAction.setEnabled(true);
								}

								mDb_AB_UpdateAction.setEnabled(true);
								// Adding an MR is offered only when the agent has none, and
								// removing only when it has one.
								if( curAgent.hasMr() )
								{
									mDb_AB_Mr2RemoveAction.setEnabled(true);
								}
								else{
									mDb_AB_Mr2AddAction.setEnabled(true);
								}
							}
						}
						else {
							// Configuration edits and AI removal are enabled only while
							// disconnected; start, stop, update and MR add or remove stay disabled
							// in that state.
							mConnectAction.setEnabled(true);		
							mDb_AB_Ai2EditAction.setEnabled(true);
							mDb_AB_Agent2EditAction.setEnabled(true);
							mDb_AB_Mr2EditAction.setEnabled(true);
							mDb_AB_Ai2RemoveAction.setEnabled(true);
						}
						
					} //if( curAi.hasAgent() )
					else {
						// Standalone AI: edit and remove are enabled only while the set is
						// disconnected, as in the agent case.
						mgr.add(new Separator("additions"));
						mgr.add(mDb_SA_Ai2EditAction);
						mgr.add(mDb_SA_Ai2RemoveAction);
						mDb_SA_Ai2EditAction.setEnabled(false);
						mDb_SA_Ai2RemoveAction.setEnabled(false);
						if( curAms.isConnectedState() ){
							mDisconnectAction.setEnabled(true);
						}
						else {
							mConnectAction.setEnabled(true);		
							mDb_SA_Ai2EditAction.setEnabled(true);
							mDb_SA_Ai2RemoveAction.setEnabled(true);
						}
					}

					// Property display is added for every AMS set, agent-based or standalone, and
					// its enabled state is not changed here.
					mgr.add(new Separator("additions"));
					mgr.add(mDb_Objs_Props2ShowAction);
				}
				//make menus for monitor
				else if(firstSelection instanceof NodeCollection && 
						((NodeCollection)firstSelection).getName().equalsIgnoreCase(NodeCollection.MONITOR_TOP_NAME)){
					// Only the collection whose name matches MONITOR_TOP_NAME, ignoring case, gets
					// this menu; menuView is the manager this listener is attached to, so the
					// helper fills the same menu as mgr.
					makeContextMenus4AmsCollection(menuView);
				}
				
				//make menus for AMS entries(Node) in Monitor
				else if(firstSelection instanceof AmsCollection4User){
					makeContextMenus4AmsCollection4User(menuView);
				}
				
				else if(firstSelection instanceof AmsEntry4Monitor){
					makeContextMenus4AmsEntry4Monitor(menuView);
				}
			}
		});
		// Creates the SWT menu once and attaches it to the tree control; the listener refills it
		// on each show.
		Menu menuTree = menuView.createContextMenu(mTreeViewer.getControl());
		mTreeViewer.getControl().setMenu(menuTree);
		// Registering with the site lets other plug-ins contribute items, which land at the
		// additions separators.
		getSite().registerContextMenu(menuView, mTreeViewer);
	}
	
	/**
	 * Top monitor collection: adding a user collection, plus XML export and import.
	 */
	private void makeContextMenus4AmsCollection(IMenuManager mgr)
	{
		mgr.add(amsCollection4User_AddAction);
		mgr.add(new Separator("additions"));
		mgr.add(xml_ExportAction);
		mgr.add(xml_ImportAction);
	}
	
	/**
	 * User collection: the same add and XML items as the top collection, plus edit and remove.
	 */
	private void makeContextMenus4AmsCollection4User(IMenuManager mgr)
	{
		mgr.add(amsCollection4User_AddAction);
		mgr.add(amsCollection4User_EditAction);
		mgr.add(amsCollection4User_RemoveAction);
		mgr.add(new Separator("additions"));
		mgr.add(xml_ExportAction);
		mgr.add(xml_ImportAction);
	}
	
	/**
	 * Single monitor entry: remove and XML export only, with no import.
	 */
	private void makeContextMenus4AmsEntry4Monitor(IMenuManager mgr)
	{
		mgr.add(amsEntry4Monitor_RemoveAction);
		mgr.add(new Separator("additions"));
		mgr.add(xml_ExportAction);
	}
	
/*******************************************************
 * ViewPart overridden methods 
 *******************************************************/
	/** Passing the focus request to the viewer's control */
	public void setFocus(){
		// Hands focus to the tree control so keyboard input reaches the tree when the view is
		// activated.
		mTreeViewer.getControl().setFocus();
	}

	@Override
	public void dispose(){
		// Unregisters the factory instance registered in createPartControl before the part itself
		// is disposed.
		Platform.getAdapterManager().unregisterAdapters(mAmsAdapterFactory); //-- unregister the adapter factory
		super.dispose();
	}
}
