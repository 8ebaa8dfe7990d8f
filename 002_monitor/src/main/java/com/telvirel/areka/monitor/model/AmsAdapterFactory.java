/*
 * Supplies the Eclipse workbench with tree labels, icons, parents and children for the monitor
 * model. Five shared, stateless IWorkbenchAdapter instances each cast their argument to one model
 * type and read its parent, its name or label, and its entries, with a fixed plugin image per
 * type. getAdapter picks the instance by the runtime class of the object and returns null for any
 * other request.
 */
package com.telvirel.areka.monitor.model;

import com.telvirel.areka.monitor.plugin.MonitorPlugin;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

@SuppressWarnings("rawtypes")
public class AmsAdapterFactory implements IAdapterFactory {
    /**
     * Each adapter casts without checking, so it must only receive objects of the type that
     * getAdapter matched it to.
     */
    private IWorkbenchAdapter dbPlatformGroup = new IWorkbenchAdapter() {

        public Object getParent(Object obj) {
            return ((DbPlatformGroup)obj).getParent();
        }

        public String getLabel(Object obj) {
            return ((DbPlatformGroup)obj).getName();
        }

        public ImageDescriptor getImageDescriptor(Object obj) {
            return MonitorPlugin.getDefault().getImageDescriptor(MonitorPlugin.IMAGE.NODE_PLATFORMGROUP.getFileName());
        }

        public Object[] getChildren(Object obj) {
            return ((DbPlatformGroup)obj).getEntries();
        }
    };

    private IWorkbenchAdapter dbPlatform = new IWorkbenchAdapter() {

        public Object getParent(Object obj) {
            return ((DbPlatform)obj).getParent();
        }

        public String getLabel(Object obj) {
            return ((DbPlatform)obj).getLabel();
        }

        public ImageDescriptor getImageDescriptor(Object obj) {
            return MonitorPlugin.getDefault().getImageDescriptor(MonitorPlugin.IMAGE.NODE_PLATFORM.getFileName());
        }

        public Object[] getChildren(Object obj) {
            return ((DbPlatform)obj).getEntries();
        }
    };

    /**
     * Used for the database-instance root; its label comes from getLabel, which adds the port,
     * rather than from the plain name.
     */
    private IWorkbenchAdapter amsRootAdapter = new IWorkbenchAdapter() {

        public Object getParent(Object obj) {
            return ((AmsSet)obj).getParent();
        }

        public String getLabel(Object obj) {
            return ((AmsSet)obj).getLabel();
        }

        public ImageDescriptor getImageDescriptor(Object obj) {
            return MonitorPlugin.getDefault().getImageDescriptor(MonitorPlugin.IMAGE.NODE_DBINSTANCE.getFileName());
         }

        public Object[] getChildren(Object obj) {
            return ((AmsSet)obj).getEntries();
        }
    };

    private IWorkbenchAdapter amsCollectionAdapter =  new IWorkbenchAdapter() {

        public Object getParent(Object obj) {
            return ((NodeCollection)obj).getParent();
        }

        public String getLabel(Object obj) {
            return ((NodeCollection)obj).getName();
        }

        public ImageDescriptor getImageDescriptor(Object obj) {
            return MonitorPlugin.getDefault().getImageDescriptor(MonitorPlugin.IMAGE.NODE_AMSCOLLECTION.getFileName());
        }

        public Object[] getChildren(Object obj) {
            return ((NodeCollection)obj).getEntries();
        }
    };

    private IWorkbenchAdapter amsEntryAdapter =  new IWorkbenchAdapter() {

        public Object getParent(Object obj) {
            return ((NodeEntry)obj).getParent();
        }

        public String getLabel(Object obj) {
            return ((NodeEntry)obj).getName();
        }

        public ImageDescriptor getImageDescriptor(Object obj) {
            return MonitorPlugin.getDefault().getImageDescriptor(MonitorPlugin.IMAGE.NODE_AMSVIEWENTRY.getFileName());
        }

        // Entries are leaves: an empty array, not null, tells the tree they have no children.
        public Object[] getChildren(Object obj) {
            return new Object[0];
        }
    };

    /**
     * The checks run in order and the first match wins. AmsSet is itself a NodeCollection through
     * AmsCollection4User, so its test must stay ahead of the NodeCollection test, or roots would
     * get the collection adapter and lose their port label. Requests for any adapter type other
     * than IWorkbenchAdapter return null.
     */
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (adapterType == IWorkbenchAdapter.class && adaptableObject instanceof DbPlatformGroup) {
            return dbPlatformGroup;
        } else if (adapterType == IWorkbenchAdapter.class && adaptableObject instanceof DbPlatform) {
            return dbPlatform;
        } else if (adapterType == IWorkbenchAdapter.class && adaptableObject instanceof AmsSet) {
            return amsRootAdapter;
        } else if (adapterType == IWorkbenchAdapter.class && adaptableObject instanceof NodeCollection) {
            return amsCollectionAdapter;
        } else if (adapterType == IWorkbenchAdapter.class && adaptableObject instanceof NodeEntry) {
            return amsEntryAdapter;
        }
        return null;
    }


    /**
     * Declares the one adapter type this factory can produce, which is the only type getAdapter
     * answers.
     */
    public Class[] getAdapterList() {
        return new Class[] {
                IWorkbenchAdapter.class,
        };
    }

}
