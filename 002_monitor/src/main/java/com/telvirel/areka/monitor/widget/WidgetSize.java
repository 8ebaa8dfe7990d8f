/*
 * Holds a widget type with a height and width; building it for the snapshot chart, history chart
 * or history table type fills in that type's default size from MonitorEntry, while any other type
 * keeps both at -1 until setSize or a setter is called.
 */
package com.telvirel.areka.monitor.widget;

public class WidgetSize {
	private int mType = -1;
	private int mHeight = -1;
	private int mWidth = -1;

	/* Const Value */
	public static final int TABLE_DEFAULT_HEIGHT = 200;
	public static final int CHART_DEFAULT_HEIGHT = 300;

	public WidgetSize(int type) {
		mType = type;
		// mType is assigned first because setDefaultSize switches on it.
		setDefaultSize();
	}

	public void setSize(int height, int width) {
		mHeight = height;
		mWidth = width;
	}

	public int getType() {
		return mType;
	}

	public int getHeight() {
		return mHeight;
	}

	public void setHeight(int height) {
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public void setWidth(int width) {
		mWidth = width;
	}

	/**
	 * 위젯 타입에 따라 기본 크기를 지정한다. 그 밖의 타입은 크기를 바꾸지 않는다.
	 */
	public void setDefaultSize() {
		switch (this.mType) {
			case MonitorEntry.ME_TYPE_SNAPSHOT_CHART:
				mHeight = MonitorEntry.SNAPSHOT_CHART_DEFAULT_HEIGHT;
				mWidth = MonitorEntry.SNAPSHOT_CHART_DEFAULT_WIDTH;
				break;
			case MonitorEntry.ME_TYPE_HISTORY_CHART:
				mHeight = MonitorEntry.HISTORY_CHART_DEFAULT_HEIGHT;
				mWidth = MonitorEntry.HISTORY_CHART_DEFAULT_WIDTH;
				break;
			case MonitorEntry.ME_TYPE_HISTORY_TABLE:
				mHeight = MonitorEntry.HISTORY_TABLE_DEFAULT_HEIGHT;
				mWidth = MonitorEntry.HISTORY_TABLE_DEFAULT_WIDTH;
				break;
			default:
				break;
		}
	}
}
