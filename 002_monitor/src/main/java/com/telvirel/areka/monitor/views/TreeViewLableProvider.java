/*
 * Supplies the row text and icon for each element the tree shows. getText picks the label by
 * element type and falls back to naming the class of an unknown object. getImage takes fixed icons
 * from the monitor image cache for groups, platforms, collections and entries. An AMS set instead
 * gets an AI icon that the util image cache layers with agent and then MR decorations, according
 * to the current states.
 */
package com.telvirel.areka.monitor.views;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.comm.DataSource4Agent;
import com.telvirel.areka.monitor.comm.DataSource4Db;
import com.telvirel.areka.monitor.model.AmsSet;
import com.telvirel.areka.monitor.model.DbPlatform;
import com.telvirel.areka.monitor.model.DbPlatformGroup;
import com.telvirel.areka.monitor.model.Node;
import com.telvirel.areka.monitor.model.NodeCollection;
import com.telvirel.areka.monitor.model.NodeEntry;
import com.telvirel.areka.monitor.plugin.ImageCacher;
import com.telvirel.areka.monitor.plugin.MonitorPlugin;
import com.telvirel.areka.util.model.DbAi4Base;
import com.telvirel.areka.util.model.Interface4BaseModel;
import com.telvirel.areka.util.plugin.UtilPlugin;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/***********************************************************************
 * The LabelProvider class for the {@link TreeView} tree. It provides 
 * the texts and images of the elements shown in the tree.
 **********************************************************************/
public class TreeViewLableProvider extends LabelProvider
{
	/** Returns the text of the given element */
	public String getText(Object element)
	{
		// Branches are tried in order and the first match wins, so AmsSet and DbPlatform must stay
		// ahead of the generic Node case.
		StringBuffer nameBuffer = new StringBuffer();

            if(element instanceof DbPlatformGroup) {
                nameBuffer.append(((DbPlatformGroup) element).getName());
            }
            else if(element instanceof AmsSet) {
                nameBuffer.append(((AmsSet) element).getName());
            }
	        else if (element instanceof DbPlatform) {
                nameBuffer.append(((DbPlatform) element).getLabel());
			}
			else if( element instanceof Node)  {
	            nameBuffer.append(((Node) element).getName());
			}
			
			else {
	            // An element of no handled type still gets a row label, naming its class.
	            nameBuffer.append("Unkown object: ");
	            nameBuffer.append(element.getClass().getName());
			}
		return nameBuffer.toString();
	}

	/* Return image for the given element */
	private ImageCacher ic = ImageCacher.getDefault();
	/**
	 * Both caches are fetched when the provider is constructed, so the plug-ins behind them must
	 * already be available at that point.
	 */
	private com.telvirel.areka.util.common.ImageCacher utilImageCacher = UtilPlugin.getDefault().getImageCacher();
	
	public Image getImage(Object element) 
	{
		Image image = null;
        // Type order matters here too: group and platform are checked before the generic
        // NodeCollection and NodeEntry cases, and an element matching none of them gets no icon.
        if(element instanceof DbPlatformGroup) {
			image = ic.getImage( MonitorPlugin.IMAGE.NODE_PLATFORMGROUP.getFileName());
        }
        else if(element instanceof DbPlatform) {
			image = ic.getImage( MonitorPlugin.IMAGE.NODE_PLATFORM.getFileName());
        }
		else if( element instanceof AmsSet )  
		{
			AmsSet curAms = (AmsSet)element;
			DataSource4Db   curAi    = null;
			DataSource4Agent curAgent = null;
			DataSource4Db   curMr    = null;
			
			// data sources: 3 = AI, 4 = agent, 5 = MR
			curAi    = (DataSource4Db  )curAms.getDataSource(DataSource.DATASOURCE_ID_AI);
			curAgent = (DataSource4Agent  )curAms.getDataSource(DataSource.DATASOURCE_ID_AGENT);
			curMr    = (DataSource4Db  )curAms.getDataSource(DataSource.DATASOURCE_ID_MR);
			
			DbAi4Base dbai = (DbAi4Base) curAi.getBaseModel();
			int curAiState = curAi.getState();
			if( curAi.hasAgent() )
			{
				// Base icon: the agent-based or the standalone AI image, decorated with the AI's
				// current state.
				image = utilImageCacher.getDeco4Ai(UtilPlugin.IMAGE.IMG_AI_AB.getFileName(), curAi.getState());
			}
			else
			{
				image = utilImageCacher.getDeco4Ai(UtilPlugin.IMAGE.IMG_AI.getFileName(), curAi.getState());
			}
			// Each decoration call takes the previous image, so layering runs AI, then agent, then
			// MR, and the MR layer is only drawn on top of an agent layer.
			if( curAms.isConnectedState() ) {
				// While connected, the agent and MR layers use live states and are skipped if the
				// matching data source is missing.
				if( curAi.hasAgent() && curAgent != null )
				{
					int curAgentState = curAgent.getState();
					image = utilImageCacher.getDeco4Agent(image, curAiState, curAgentState);
					if( curAi.hasMr() && curMr != null )
					{
						image = utilImageCacher.getDeco4Mr(image, curAiState, curAgentState, curMr.getState());
					}
				}
			}
			else {
				// not connected: agent and MR are decorated with state 100
				if( dbai.hasAgent() )
				{
					// Uses the configuration in dbai rather than the live data sources, since
					// without a connection only the stored setup shows whether an agent and an MR
					// exist.
					image = utilImageCacher.getDeco4Agent(image, curAiState, Interface4BaseModel.STATE_DISCONNECTED);
					if( dbai.hasMr() )
					{
						image = utilImageCacher.getDeco4Mr(image, curAiState, Interface4BaseModel.STATE_DISCONNECTED,
								Interface4BaseModel.STATE_DISCONNECTED);
					}
				}
			}
		}
		else if (element instanceof NodeCollection)
		{
			image = ic.getImage( MonitorPlugin.IMAGE.NODE_AMSCOLLECTION.getFileName());
		}
		else if (element instanceof NodeEntry)
		{
			image = ic.getImage( MonitorPlugin.IMAGE.NODE_AMSVIEWENTRY.getFileName());
		}
		
		return image;
	}
}
