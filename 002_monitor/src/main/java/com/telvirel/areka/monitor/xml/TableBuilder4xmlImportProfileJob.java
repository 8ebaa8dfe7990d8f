/*
 * Builds a bordered, scrollable, checkable JFace table viewer that lists ProfileJob objects, one
 * column per ProfileJob.Properties value. The constructor does all the work: it creates the Table,
 * adds the columns, then sets the label and content providers and the job list as input, and
 * getTableViewer hands back the finished viewer. Each cell text is read from a job's
 * getProperties() array by column index, and a header click installs a sorter on that same index.
 */
package com.telvirel.areka.monitor.xml;

import com.telvirel.areka.util.common.ArekaColor;
import com.telvirel.areka.util.model.xmlrpc.ProfileJob;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class TableBuilder4xmlImportProfileJob {
	private TableViewer mTableViewer = null;

	public TableBuilder4xmlImportProfileJob(Composite composite, ArrayList<ProfileJob> jobList) {
		creatTableViewer(composite, jobList);
	}

	public TableViewer getTableViewer() {
		return this.mTableViewer;
	}

	private TableViewer creatTableViewer(Composite composite, ArrayList<ProfileJob> jobList) {
		this.mTableViewer = new TableViewer(createTable(composite));

		TableColumn column = null;
		// Column i shows getProperties()[i], so the loop must add a column for every Properties
		// value, hidden ones included, to keep the indexes aligned.
		final int columnCount = ProfileJob.Properties.values().length;
		for (int i = 0; i < columnCount; i++) {
			// Final copy of i so the listener below sorts by the column it was created for.
			final int columnIndex = i;
			column = new TableColumn(mTableViewer.getTable(), ProfileJob.Properties.getColumnAlignment(i));
			// 상태 컬럼들은 숨긴다.
			if (i == ProfileJob.Properties.STATUS.ordinal() || i == ProfileJob.Properties.STATUS_DESCRIPTION.ordinal()) {
				// Hidden status columns get zero width and cannot be resized, yet they still
				// occupy their index.
				column.setText("");
				column.setWidth(0);
				column.setResizable(false);
			} else {
				column.setText(ProfileJob.Properties.getTitle(i));
				column.setWidth(ProfileJob.Properties.getColumnWidth(i) - 12);
				column.setResizable(true);
			}
			column.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// Each click installs a new sorter for this column; compare has no direction,
					// so repeated clicks keep the same ascending order.
					mTableViewer.setSorter(new TableColumnSorter(columnIndex));
				}
			});
		}

		mTableViewer.setLabelProvider(new TableLabelProvider());
		mTableViewer.setContentProvider(new TableContentProvider());
		// setInput comes after both providers because the viewer reads jobList through the content
		// provider as soon as input is set.
		mTableViewer.setInput(jobList);

		return mTableViewer;
	}

	private Table createTable(Composite composite) {
		Table table = new Table(composite, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.CHECK);
		GridData gridData = new GridData(SWT.HORIZONTAL | SWT.VERTICAL | GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = false;
		gridData.grabExcessVerticalSpace = false;

		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(gridData);

		return table;
	}

	class TableContentProvider implements IStructuredContentProvider {
		private ArrayList<ProfileJob> profileJobList = null;

		public Object[] getElements(Object inputElement) throws NullPointerException {
			profileJobList = (ArrayList<ProfileJob>) inputElement;
			// A null input yields an empty table; otherwise the list is copied into a new array.
			if (inputElement == null) {
				return new Object[0];
			}
			ProfileJob[] jobArray = profileJobList.toArray(new ProfileJob[profileJobList.size()]);

			return jobArray;
		}

		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}
	}

	class TableLabelProvider extends LabelProvider implements ITableLabelProvider, IColorProvider {
		private int count = 0;
		private boolean evenRow = true;

		public Image getColumnImage(Object info, int colIndex) {
			return null;
		}

		public String getColumnText(Object info, int colIndex) {
			return ((ProfileJob) info).getProperties()[colIndex];
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public void removeListener(ILabelProviderListener listener) {
		}

		public Color getForeground(Object element) {
			return null;
		}

		// 컬럼 수만큼 호출될 때마다 행이 바뀐 것으로 보고 배경색을 번갈아 적용한다.
		public Color getBackground(Object element) {
			// count is never reset, so with five properties calls 0 to 4 flip evenRow to false and
			// return null, calls 5 to 9 flip it back and return TABLE_ALTERNATIVE, and so on.
			if (count % ProfileJob.Properties.values().length == 0)
				evenRow = !evenRow;
			count++;

			if (evenRow)
				return ArekaColor.TABLE_ALTERNATIVE;
			return null;
		}
	}

	class TableColumnSorter extends ViewerSorter {
		private int columnIndex; // 0 based, so column #1 is 0, #2 is 1, etc..

		public int compare(Viewer viewer, Object ob1, Object ob2) {
			int diff = 0;

			ProfileJob job1 = (ProfileJob) ob1;
			String[] props1 = job1.getProperties();

			ProfileJob job2 = (ProfileJob) ob2;
			String[] props2 = job2.getProperties();

			// Properties compare as strings, so "10" sorts before "9" and numeric columns order by
			// text.
			diff = props1[columnIndex].compareTo(props2[columnIndex]);

			// Only the sign of compareTo is kept, as -1, 0 or 1.
			if (diff < 0) {
				diff = -1;
			} else if (diff == 0) {
				diff = 0;
			} else {
				diff = 1;
			}

			return diff;
		}

		public TableColumnSorter(int columnIndex) {
			this.columnIndex = columnIndex;
		}
	}

}
