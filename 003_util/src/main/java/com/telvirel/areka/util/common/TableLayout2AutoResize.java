/*
 * Makes itself the layout of the given table and hands out the table's client width by column
 * weight on every resize. It keeps its own list of column data in the order columns were added,
 * and the i-th entry sizes the i-th column.
 */
package com.telvirel.areka.util.common;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * A TableLayout that is the layout of its table and shares the table's width among the columns
 * by their weights again whenever the table is resized.
 */
public class TableLayout2AutoResize extends TableLayout {

	private final List<ColumnLayoutData> mColumnData = new ArrayList<ColumnLayoutData>();

	public TableLayout2AutoResize(final Table aTable) {
		// Registering in the constructor means the layout is live as soon as it is created. Column
		// data must then be added in column order.
		aTable.setLayout(this);
		aTable.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				resize(aTable);
			}
		});
	}

	public void addColumnData(ColumnLayoutData aData) {
		// Keeps its own list so resize can read the weights, and still passes the data to
		// TableLayout for its first layout.
		mColumnData.add(aData);
		super.addColumnData(aData);
	}

	private void resize(Table aTable) {
		TableColumn[] columns = aTable.getColumns();
		// Columns beyond the data given, and data beyond the existing columns, are ignored.
		int count = Math.min(columns.length, mColumnData.size());
		int width = aTable.getClientArea().width;
		int totalWeight = 0;
		for (int i = 0; i < count; i++) {
			totalWeight += weightOf(mColumnData.get(i));
		}
		// Skips tables that have no usable width yet, such as before the first layout, and sets
		// where no weight is given, which also avoids dividing by zero.
		if (width <= 1 || totalWeight == 0) {
			return;
		}
		for (int i = 0; i < count; i++) {
			ColumnLayoutData data = mColumnData.get(i);
			// Integer shares: a width of 301 with weights 1 and 2 gives 100 and 200, leaving 1
			// pixel unused. A minimumWidth can push the total past the width.
			int columnWidth = width * weightOf(data) / totalWeight;
			if (data instanceof ColumnWeightData) {
				columnWidth = Math.max(columnWidth, ((ColumnWeightData) data).minimumWidth);
			}
			columns[i].setWidth(columnWidth);
		}
	}

	private int weightOf(ColumnLayoutData aData) {
		// Data that is not weight data contributes a weight of 0.
		return (aData instanceof ColumnWeightData) ? ((ColumnWeightData) aData).weight : 0;
	}
}
