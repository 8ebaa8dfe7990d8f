/*
 * Builds a JFace table showing the profile jobs of one AmsEntry4ProfileJob. Columns come from
 * ProfileJob.Properties; the content provider fetches the job list from the entry and registers
 * itself as the entry's change listener, so add, remove and update calls reach the table directly.
 * The label provider fills each cell from getProperty and colours it by activation and status.
 * Clicking a column header installs a sorter on that column.
 */
package com.telvirel.areka.monitor.profilejob;

import com.telvirel.areka.util.common.ArekaColor;
import com.telvirel.areka.util.model.xmlrpc.ProfileJob;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableBuilder4ProfileJob
{

	private TableViewer mTableViewer = null;

	public TableBuilder4ProfileJob(Composite parent, AmsEntry4ProfileJob ams) {
		creatTableViewer(parent, ams);
	}
	
	public TableViewer getTableViewer() {
		return mTableViewer;
	}

	private TableViewer creatTableViewer(Composite parent, AmsEntry4ProfileJob ams) {

		Table table = createTable(parent);
		mTableViewer = new TableViewer(table);

		// Creates one column fewer than there are Properties values; e.g. with 6 values, columns 0
		// to 4 are built, and for an OS entry column 4 is titled Description.
		for (int i=0, length_i=ProfileJob.Properties.values().length-1; i<length_i; i++){
			final int index = i;
			TableColumn column = new TableColumn(mTableViewer.getTable(), ProfileJob.Properties.getColumnAlignment(i));
			
			if (ams instanceof AmsEntry4OsProfileJob && i==length_i-1) {
				column.setText("Description");
			}
			else {
				column.setText(ProfileJob.Properties.getTitle(index));
			}
			column.setWidth(ProfileJob.Properties.getColumnWidth(index));
			column.setResizable(true);

			// Each click builds a new sorter for this column; the sorter's constructor decides the
			// direction from the one it replaces.
			column.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					mTableViewer.setSorter(new TableColumnSorter(index));
				}
			});
		}
		ColumnViewerToolTipSupport.enableFor(mTableViewer);

			

		mTableViewer.setLabelProvider(new TableLabelProvider());
		mTableViewer.setContentProvider(new TableContentProvider());
		// Setting the input calls inputChanged, which registers the content provider on the entry,
		// and then getElements, which loads the job list.
		mTableViewer.setInput(ams);

		return mTableViewer;

	}

	private Table createTable(Composite parent) {

		Table table = new Table(parent, 
				SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);

		// Fills its grid cell but does not take extra space from a growing parent.
		GridData layout = new GridData(GridData.FILL_BOTH);
		layout.grabExcessHorizontalSpace = false;
		layout.grabExcessVerticalSpace = false;

		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(layout);

		return table;

	}

	class TableContentProvider implements IStructuredContentProvider, IProfileJobListViewer 
	{
		
		private AmsEntry4ProfileJob amsEntry4ProfileJob = null;

		/**
		 * Asks the entry for its job list on each call, so every full refresh queries the agent
		 * again; the entry is kept for dispose.
		 */
		public Object[] getElements(Object input) throws NullPointerException {
			amsEntry4ProfileJob = (AmsEntry4ProfileJob)input;

			if (input == null) return new Object[0];

			ProfileJob[] profileJobs = amsEntry4ProfileJob.getProfileJobList();

			return profileJobs;

		}

		public void inputChanged(Viewer viewer, Object old_input, Object new_input) {
			// Registering here keeps the table in step with the entry without a full refresh.
			if (new_input!=null) ((AmsEntry4ProfileJob)new_input).addChangeListener(this);
			if (old_input!=null) ((AmsEntry4ProfileJob)old_input).removeChangeListener(this);
		}

		public void dispose() {
			amsEntry4ProfileJob.removeChangeListener(this);
		}


		public void addProfileJob(ProfileJob profileJob) {
			mTableViewer.add(profileJob);
		}

		public void removeProfileJob(ProfileJob profileJob) {
			mTableViewer.remove(profileJob);
		}
		

		public void updateProfileJob(ProfileJob profileJob) {
			mTableViewer.update(profileJob, null);
		}


	}

	class TableLabelProvider extends CellLabelProvider 
	{
		ProfileJob profileJob;
		int columnIndex;

		/**
		 * A tooltip, the job's status description, appears only when activated and status differ,
		 * the same rows painted red.
		 */
		public String getToolTipText(Object element) {
			profileJob = (ProfileJob)element;
			if (profileJob.getActivated() ^ profileJob.getStatus()) return ((ProfileJob)element).getStatusDescription();
			else return null;
		}

		/**
		 * The tooltip sits 5 pixels right of and below the cursor, shows after 50 ms and stays for
		 * 20 seconds.
		 */
		@Override
		public Point getToolTipShift(Object object) {
			return new Point(5,5);
		}
	 
		@Override
		public int getToolTipDisplayDelayTime(Object object) {
			return 50;
		}
	 
		@Override
		public int getToolTipTimeDisplayed(Object object) {
			return 20000;
		}
		
		public void update(ViewerCell viewerCell) {
			profileJob	= (ProfileJob)viewerCell.getElement();
			columnIndex = viewerCell.getColumnIndex();
			viewerCell.setText(profileJob.getProperty(columnIndex));
			// Red when activated and status differ, yellow when both are false, otherwise the
			// table's own background.
			if (profileJob.getActivated() ^ profileJob.getStatus() ) viewerCell.setBackground(ArekaColor.TABLE_RED);
			else if (!profileJob.getStatus()) viewerCell.setBackground(ArekaColor.TABLE_YELLOW);
			else viewerCell.setBackground(null);
		}

	}
	

	class TableColumnSorter extends ViewerSorter 
	{
		private int columnIndex = 0;
		private boolean sort_desc = true;

		/**
		 * With no column sorter yet, this sorter compares against itself, whose column starts at
		 * 0: a first click on column 0 sorts ascending, any other column descending.
		 */
		public TableColumnSorter(int columnIndex) {
			// A second click on the column of the sorter this one replaces reverses its order.
			TableColumnSorter previous = (mTableViewer.getSorter() instanceof TableColumnSorter) ? (TableColumnSorter) mTableViewer.getSorter() : this;
			if (previous.columnIndex==columnIndex) {
				sort_desc = !previous.sort_desc;
			}
			else{		
				sort_desc = true;
			}
			this.columnIndex = columnIndex;
		}

		public int compare(Viewer viewer, Object o1, Object o2) {

			int result = 0;
			String[] element1 = ((ProfileJob)o1).getProperties();
			String[] element2 = ((ProfileJob)o2).getProperties();

			// Values compare as text, so "10" sorts before "9"; the result is reduced to -1, 0 or
			// 1 and negated when descending.
			int cmpResult = element1[columnIndex].compareTo(element2[columnIndex]);

			if (cmpResult < 0) {
				result = -1;
			} else if (cmpResult == 0) {
				result = 0;
			} else {
				result = 1;
			}

			if (sort_desc) result = -result;
			return result;

		}
	}
}
