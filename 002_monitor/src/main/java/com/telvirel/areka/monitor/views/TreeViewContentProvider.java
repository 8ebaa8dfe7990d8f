package com.telvirel.areka.monitor.views;

import com.telvirel.areka.monitor.model.Node;
import com.telvirel.areka.monitor.model.NodeCollection;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/***********************************************************************
 * The ContentProvider class for the {@link TreeView} tree. It provides 
 * the objects which are shown in the tree (defines the model of the tree 
 * view). 
 **********************************************************************/
public class TreeViewContentProvider
implements ITreeContentProvider
{
/*******************************************************
* ITreeContentProvider implementations
*******************************************************/
	/************************************************************************
	* Returns the children for the given element
	************************************************************************/
	public Object[] getChildren(Object parent) 
	{
		if (parent instanceof NodeCollection)
		{
			// Only NodeCollections have children. Any other element yields null here and false
			// from hasChildren.
			return ((NodeCollection)parent).getEntries();
		} 
		else return null;
	}
	
	/************************************************************************
	* Returns the parent for the given element
	************************************************************************/
	public Object getParent(Object child) 
	{
		if (child instanceof Node)
		{
			// For the "Registered Platforms" group this is the invisible root. Elements that are
			// not Nodes report no parent.
			return ((Node)child).getParent();
		}
		else return null;
	}
	
	/************************************************************************
	* Returns if the given element has any children
	************************************************************************/
	public boolean hasChildren(Object parent) 
	{
		if (parent instanceof NodeCollection) 
		{
			return ((NodeCollection)parent).hasChildren();
		} 
		else return false;
	}
	
/*******************************************************
* IContentProvider implementations
*******************************************************/
	/************************************************************************
	* Returns the elements to be displayed in the viewer
	 * {@see IStructuredContentProvider#getElements} 
	************************************************************************/
	public Object[] getElements(Object parent) 
	{
		// Called with the viewer input, the invisible root. Its entries become the top-level
		// items, so the root itself is not shown.
		if (parent instanceof NodeCollection)
		{
			return ((NodeCollection)parent).getEntries();
		}
		else return null;
	}
  
	/**
	 * No listeners or resources are held, so input changes and dispose need no work.
	 */
	public void dispose() {}
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
}
