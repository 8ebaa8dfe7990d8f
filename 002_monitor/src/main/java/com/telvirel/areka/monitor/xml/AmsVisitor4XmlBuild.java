package com.telvirel.areka.monitor.xml;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.model.AmsCollection4User;
import com.telvirel.areka.monitor.model.AmsEntry4Monitor;
import com.telvirel.areka.monitor.model.Node;
import com.telvirel.areka.monitor.model.NodeCollection;
import com.telvirel.areka.monitor.model.NodeEntry;
import com.telvirel.areka.monitor.widget.Monitor;
import com.telvirel.areka.monitor.widget.MonitorCollection;
import com.telvirel.areka.monitor.widget.MonitorEntry;
import com.telvirel.areka.monitor.widget.MonitorEntry4HistoryChart;
import com.telvirel.areka.monitor.widget.MonitorEntry4HistorySet;
import com.telvirel.areka.monitor.widget.MonitorEntry4HistoryTable;
import com.telvirel.areka.monitor.widget.MonitorEntry4SnapshotChart;
import com.telvirel.areka.monitor.widget.MonitorEntry4SnapshotString;
import com.telvirel.areka.monitor.widget.MonitorEntry4SnapshotTable;
import com.telvirel.areka.monitor.widget.Threshold;

import org.apache.log4j.Logger;
import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Amc Model의 요소들을 XML포멧으로 빌드 해 주는 일을 하는 클래스.<br>
 * Visitor pattern에서 Visitor를 구현한 클래스로, Visitor가 방문하는 Entries에서 XML 엘리먼트를 event 받으면
 * ElementEntry가 갖고 있는 자식(Entries or Node or Values)에게 재귀적으로 event를 전송하는 역할을
 * 담당한다.
 */
public class AmsVisitor4XmlBuild implements IAmsVisitor4XmlBuild {
	private Logger mLogger = Logger.getLogger(getClass().getName());

	public AmsVisitor4XmlBuild() {

	}

	/* IAmsVisitor4XmlBuild interface methods */
	/*
	 * 폴더를 FOLDER 엘리먼트로 변환하고, 하위의 Node들을 재귀적으로 변환해 자식으로 추가한다.
	 */
	@Override
	public Element getXmlElement(NodeCollection entries) {
		// Each child is converted through accept(this), so the child's own type picks the
		// overload. Folders nest recursively to any depth.
		Element folderElement = new Element("FOLDER");
		Attribute nameAttribute = new Attribute("NAME", entries.getName());
		folderElement.setAttribute(nameAttribute);
		for (Node node : entries.getEntries()) {
			folderElement.addContent(node.accept(this));
		}
		return folderElement;
	}

	/*
	 * 사용자명으로 구분되는 폴더를 FOLDER 엘리먼트로 변환하고, 하위의 Node들을 재귀적으로 변환해 자식으로 추가한다.
	 */
	private Element getXmlElement(AmsCollection4User entries) {
		Element folderElement = new Element("FOLDER");
		Attribute nameAttribute = new Attribute("NAME", entries.getName());
		folderElement.setAttribute(nameAttribute);
		for (Node node : entries.getEntries()) {
			folderElement.addContent(node.accept(this));
		}
		return folderElement;
	}

	/*
	 * NodeEntry는 AmsEntry4Monitor로 변환한다.
	 */
	@Override
	public Element getXmlElement(NodeEntry entries) {
		// Every NodeEntry passed here must be an AmsEntry4Monitor; any other subtype throws
		// ClassCastException.
		return getXmlElement((AmsEntry4Monitor) entries);
	}

	/*
	 * 모니터를 MONITOR 엘리먼트로 변환하고, 하위의 MonitorCollection들을 자식으로 추가한다.
	 */
	@Override
	public Element getXmlElement(AmsEntry4Monitor entries) {
		Element folderElement = new Element("MONITOR");
		Attribute nameAttribute = new Attribute("NAME", entries.getName());
		Attribute typeAttribute = new Attribute("TYPE",
				String.valueOf(Monitor.getMonitorNemeById(entries.getMonitorType())));
		folderElement.setAttribute(nameAttribute);
		folderElement.setAttribute(typeAttribute);
		for (MonitorCollection monitorCollection : entries.getEntries()) {
			folderElement.addContent(monitorCollection.accept(this));
		}
		return folderElement;
	}

	/*
	 * MonitorCollection을 MONITOR_COLLECTION 엘리먼트로 변환하고, 하위의 Monitor들을 자식으로 추가한다.
	 */
	@Override
	public Element getXmlElement(MonitorCollection entries) {
		Element folderElement = new Element("MONITOR_COLLECTION");
		Attribute nameAttribute = new Attribute("NAME", entries.getName());
		Attribute columnCountAttribute = new Attribute("COLUMN_COUNT",
				String.valueOf(entries.getColumnCount()));
		folderElement.setAttribute(nameAttribute);
		folderElement.setAttribute(columnCountAttribute);
		for (Monitor monitor : entries.getEntries()) {
			folderElement.addContent(monitor.accept(this));
		}
		return folderElement;
	}

	/*
	 * MonitorEntry의 종류에 따라 알맞은 XML 엘리먼트로 변환한다. 알 수 없는 종류면 null을 반환한다.
	 */
	@Override
	public Element getXmlElement(MonitorEntry entries) {
		Element monitorElement = null;
		// The type code must match the runtime class or the cast throws ClassCastException. Codes
		// 1, 2, 3, 6, 7 and 8 are handled. Any other code is logged and null is returned.
		switch (entries.getMonitorEntryType()) {
			case MonitorEntry.ME_TYPE_SNAPSHOT_STRING:
				monitorElement = getXmlElement4SnapshotString((MonitorEntry4SnapshotString) entries);
				break;
			case MonitorEntry.ME_TYPE_SNAPSHOT_CHART:
				monitorElement = getXmlElement4SnapshotChart((MonitorEntry4SnapshotChart) entries);
				break;
			case MonitorEntry.ME_TYPE_SNAPSHOT_TABLE:
				monitorElement = getXmlElement4SnapshotTable((MonitorEntry4SnapshotTable) entries);
				break;
			case MonitorEntry.ME_TYPE_HISTORY_CHART:
				monitorElement = getXmlElement4HistoryChart((MonitorEntry4HistoryChart) entries);
				break;
			case MonitorEntry.ME_TYPE_HISTORY_TABLE:
				monitorElement = getXmlElement4HistoryTable((MonitorEntry4HistoryTable) entries);
				break;
			case MonitorEntry.ME_TYPE_HISTORY_SET:
				monitorElement = getXmlElement4HistorySet((MonitorEntry4HistorySet) entries);
				break;
			default:
				mLogger.error("Unknown Monitoring Element input: " + entries.toString());
		}
		return monitorElement;
	}

	/**
	 * MonitorEntry4SnapshotString을 XML포멧으로 변환해 준다.
	 *
	 * @param string
	 *            변환할 안내 메시지를 전달하는 Monitor Element
	 * @return Element 인자로 전달받은 MonitorEntry4SnapshotString이 나타내는 Element가
	 *         XML 포멧으로 변환
	 */
	private Element getXmlElement4SnapshotString(MonitorEntry4SnapshotString string) {

		Element queryElement = null;
		Element thresholdElement = null;
		Element snapshotStringElement = new Element("SNAPSHOT_STRING");
		Attribute nameAttribute = new Attribute("NAME", string.getName());
		snapshotStringElement.setAttribute(nameAttribute);
		String query = string.getQuery();
		// A snapshot string has a single query. When its threshold is null, the THRESHOLD child is
		// left out.
		queryElement = getXmlElement4Query(query, string.getDataSource(), string.getColumnCount());
		snapshotStringElement.addContent(queryElement);
		thresholdElement = getXmlElement4Threshold(string.getThreshold());
		if (thresholdElement != null) {
			snapshotStringElement.addContent(thresholdElement);
		}
		return snapshotStringElement;
	}

	/**
	 * MonitorEntry4SnapshotChart을 XML포멧으로 변환해 준다.
	 *
	 * @param chart
	 *            변환할 DataSource가 여러개 일 수 있는 Snapshot차트를 나타내는 Monitor Element
	 * @return Element 인자로 전달받은 MonitorEntry4SnapshotChart이 나타내는 Element가
	 *         XML 포멧으로 변환된 Element
	 */
	private Element getXmlElement4SnapshotChart(MonitorEntry4SnapshotChart chart) {
		int index = 0;
		Element seriesNameElement = null;
		Element maxAgeElement = null;
		Element sizeElement = null;
		Element thresholdElement = null;
		Element snapshotChartElement = new Element("SNAPSHOT_CHART");
		Attribute nameAttribute = new Attribute("NAME", chart.getName());
		snapshotChartElement.setAttribute(nameAttribute);
		// Index i of the query, data source and column count arrays describes the same query, so
		// those arrays must be at least as long as getQueries().
		int length = chart.getQueries().length;
		for (index = 0; index < length; index++) {
			Element queryElement = getXmlElement4Query(chart.getQury(index), chart.getDataSource(index),
					chart.getColumnCount(index));
			snapshotChartElement.addContent(queryElement);
		}
		// Children are written in this order: QUERY elements, SERIES_NAME elements, MAX_AGE,
		// CHART_SIZE, then THRESHOLD elements.
		length = chart.getSeriesNames().length;
		for (index = 0; index < length; index++) {
			seriesNameElement = getXmlElement4SeriesName(chart.getSeriesName(index));
			snapshotChartElement.addContent(seriesNameElement);
		}
		maxAgeElement = new Element("MAX_AGE");
		maxAgeElement.setText(String.valueOf(chart.getMaxAge()));
		snapshotChartElement.addContent(maxAgeElement);
		sizeElement = getXmlElement4WidgetSize(MonitorEntry.ME_TYPE_SNAPSHOT_CHART, chart.getHeightHint4Chart(),
				chart.getWidthHint4Chart());
		snapshotChartElement.addContent(sizeElement);
		length = chart.getThresholds().length;
		for (index = 0; index < length; index++) {
			thresholdElement = getXmlElement4Threshold(chart.getThreshold(index));
			snapshotChartElement.addContent(thresholdElement);
		}
		return snapshotChartElement;
	}

	/**
	 * MonitorEntry4SnapshotTable을 XML포멧으로 변환해 준다.
	 *
	 * @param table
	 *            변환할 DataSource가 여러개 일 수 있는 Snapshot표를 나타내는 Monitor Element
	 * @return Element 인자로 전달받은 MonitorEntry4SnapshotTable이 나타내는 Element가
	 *         XML 포멧으로 변환된 Element
	 */
	private Element getXmlElement4SnapshotTable(MonitorEntry4SnapshotTable table) {
		int index = 0;
		Element seriesNameElement = null;
		Element sizeElement = null;
		Element dataSourceElement = null;
		Element thresholdElement = null;

		Element snapshotTableElement = new Element("SNAPSHOT_TABLE");
		Attribute nameAttribute = new Attribute("NAME", table.getName());
		snapshotTableElement.setAttribute(nameAttribute);
		int length = table.getQueries().length;

		for (index = 0; index < length; index++) {
			dataSourceElement = getXmlElement4Query(table.getQury(index), table.getDataSource(index), table.getColumnCount(index));
			snapshotTableElement.addContent(dataSourceElement);
		}
		// For tables, TABLE_SIZE comes before the SERIES_NAME elements, unlike the snapshot chart.
		sizeElement = getXmlElement4WidgetSize(MonitorEntry.ME_TYPE_SNAPSHOT_TABLE, table.getHeightHint4Table(), table
				.getWidthHint4Table());
		snapshotTableElement.addContent(sizeElement);

		length = table.getSeriesNames().length;
		for (index = 0; index < length; index++) {
			seriesNameElement = getXmlElement4SeriesName(table.getSeriesName(index));
			snapshotTableElement.addContent(seriesNameElement);
		}
		length = table.getThresholds().length;
		for (index = 0; index < length; index++) {
			thresholdElement = getXmlElement4Threshold(table.getThreshold(index));
			snapshotTableElement.addContent(thresholdElement);
		}
		return snapshotTableElement;
	}

	/**
	 * MonitorEntry4HistoryChart를 XML포멧으로 변환해 준다.
	 *
	 * @param chart
	 *            변환할 과거 이력 차트를 나타내는 Monitor Element
	 * @return Element 인자로 전달받은 MonitorEntry4HistoryChart가 나타내는 Element가
	 *         XML 포멧으로 변환된 Element
	 */
	private Element getXmlElement4HistoryChart(MonitorEntry4HistoryChart chart) {

		Element queryElement = null;
		Element sizeElement = null;
		Element thresholdElement = null;
		Element historyChartElement = new Element("HISTORY_CHART");
		Attribute nameAttribute = new Attribute("NAME", chart.getName());
		historyChartElement.setAttribute(nameAttribute);
		// History monitors always use data source id 5 rather than a value read from the entry.
		queryElement = getXmlElement4Query(chart.getQuery(), 5, chart.getColumnCount());
		historyChartElement.addContent(queryElement);

		sizeElement = getXmlElement4WidgetSize(MonitorEntry.ME_TYPE_HISTORY_CHART, chart.getHeightHint4Chart(), chart
				.getWidthHint4Chart());
		historyChartElement.addContent(sizeElement);

		int length = chart.getThresholds().length;
		for (int index = 0; index < length; index++) {
			thresholdElement = getXmlElement4Threshold(chart.getThreshold(index));
			historyChartElement.addContent(thresholdElement);
		}
		return historyChartElement;
	}

	/**
	 * MonitorEntry4HistoryTable을 XML포멧으로 변환해 준다.
	 *
	 * @param table
	 *            변환할 과거 이력 표를 나타내는 Monitor Element
	 * @return Element 인자로 전달받은 MonitorEntry4HistoryTable이 나타내는 Element가
	 *         XML 포멧으로 변환된 Element
	 */
	private Element getXmlElement4HistoryTable(MonitorEntry4HistoryTable table) {
		Element queryElement = null;
		Element sizeElement = null;
		Element thresholdElement = null;
		Element historyTableElement = new Element("HISTORY_TABLE");
		Attribute nameAttribute = new Attribute("NAME", table.getName());
		historyTableElement.setAttribute(nameAttribute);
		queryElement = getXmlElement4Query(table.getQuery(), 5, table.getColumnCount());
		historyTableElement.addContent(queryElement);
		sizeElement = getXmlElement4WidgetSize(MonitorEntry.ME_TYPE_HISTORY_TABLE, table.getHeightHint4Table(), table
				.getWidthHint4Table());
		historyTableElement.addContent(sizeElement);
		int length = table.getThresholds().length;
		for (int index = 0; index < length; index++) {
			thresholdElement = getXmlElement4Threshold(table.getThreshold(index));
			historyTableElement.addContent(thresholdElement);
		}
		return historyTableElement;
	}

	/**
	 * MonitorEntry4HistorySet을 XML포멧으로 변환해 준다.
	 *
	 * @param set
	 *            변환할 과거 이력 차트와 표를 나타내는 Monitor Element
	 * @return Element 인자로 전달받은 MonitorEntry4HistorySet이 나타내는 Element가
	 *         XML 포멧으로 변환된 Element
	 */
	private Element getXmlElement4HistorySet(MonitorEntry4HistorySet set) {
		Element queryElement = null;
		Element sizeElement = null;
		Element thresholdElement = null;
		Element historySetElement = new Element("HISTORY_SET");
		Attribute nameAttribute = new Attribute("NAME", set.getName());
		historySetElement.setAttribute(nameAttribute);
		queryElement = getXmlElement4Query(set.getQuery(), 5, set.getColumnCount());
		historySetElement.addContent(queryElement);

		// A history set writes both sizes: type 6 produces CHART_SIZE and type 7 produces
		// TABLE_SIZE.
		sizeElement = getXmlElement4WidgetSize(MonitorEntry.ME_TYPE_HISTORY_CHART, set.getHeightHint4Chart(), set.getWidthHint4Chart());
		historySetElement.addContent(sizeElement);

		sizeElement = getXmlElement4WidgetSize(MonitorEntry.ME_TYPE_HISTORY_TABLE, set.getHeightHint4Table(), set
				.getWidthHint4Table());
		historySetElement.addContent(sizeElement);

		int length = set.getThresholds().length;
		for (int index = 0; index < length; index++) {
			thresholdElement = getXmlElement4Threshold(set.getThreshold(index));
			historySetElement.addContent(thresholdElement);
		}
		return historySetElement;
	}

	/**
	 * <code>Query</code>를 XML 객체로 변환한다.
	 *
	 * @param query
	 *            변환할 쿼리 String
	 * @param dataSource
	 *            쿼리 대상이 되는 데이터 소스
	 * @param columnCount
	 *            쿼리 결과의 컬럼 개수
	 * @return XML Element로 변환된 Query
	 */
	private Element getXmlElement4Query(String query, int dataSource, int columnCount) {
		Element queryElement = new Element("QUERY");
		// The data source id is written as its name. The query is stored as element text, and the
		// column count is written as a decimal string.
		Attribute dataSourceAttribute = new Attribute("DATA_SOURCE", DataSource.getDataSourceNameById(dataSource));
		Attribute columnCountAttribute = new Attribute("COLUMN_COUNT", String.valueOf(columnCount));
		queryElement.setAttribute(dataSourceAttribute);
		queryElement.setAttribute(columnCountAttribute);
		queryElement.setText(query);
		return queryElement;
	}

	/**
	 * <code>Threshold</code>를 XML 객체로 변환한다.
	 *
	 * @param threshold
	 *            변환할 Threshold 객체
	 * @return XML Element로 변환된 Threshold, threshold가 null이면 null
	 */
	private Element getXmlElement4Threshold(Threshold threshold) {
		if (threshold == null) {
			return null;
		}
		Element thresholdElement = new Element("THRESHOLD");
		Attribute typeAttribute = new Attribute("TYPE", Threshold.getComparisionNameById(threshold
				.getComparisonType()));
		// String.valueOf(double) always writes a decimal point, so a yellow of 80 is written as
		// "80.0".
		Attribute yellowAttribute = new Attribute("YELLOW", String.valueOf(threshold.getYellow()));
		Attribute redAttribute = new Attribute("RED", String.valueOf(threshold.getRed()));
		thresholdElement.setAttribute(typeAttribute);
		thresholdElement.setAttribute(yellowAttribute);
		thresholdElement.setAttribute(redAttribute);
		return thresholdElement;
	}

	/**
	 * <code>SeriesName</code>를 XML 객체로 변환한다.
	 *
	 * @param seriesName
	 *            시리즈 이름
	 * @return XML Element로 변환된 SeriesName
	 */
	private Element getXmlElement4SeriesName(String seriesName) {
		Element seriesNameElement = new Element("SERIES_NAME");
		seriesNameElement.setText(seriesName);
		return seriesNameElement;
	}

	/**
	 * 모니터링 객체 사이즈 정보를 XML로 변환한다.
	 *
	 * @param type
	 *            size가 정해져야 하는 위젯 또는 컴포넌트의 타입 또는 종류.
	 * @param height
	 *            위젯 또는 컴포넌트의 Height값
	 * @param width
	 *            위젯 또는 컴포넌트의 Width값
	 * @return Element xml 객체로 변환된 위젯 size 정보를 나타내는 Element
	 */
	private Element getXmlElement4WidgetSize(int type, int height, int width) {
		Element widgetSizeElement = null;
		// 2, 6: 차트 크기, 3, 7: 표 크기
		switch (type) {
			case MonitorEntry.ME_TYPE_SNAPSHOT_CHART:
				widgetSizeElement = new Element("CHART_SIZE");
				break;
			case MonitorEntry.ME_TYPE_SNAPSHOT_TABLE:
				widgetSizeElement = new Element("TABLE_SIZE");
				break;
			case MonitorEntry.ME_TYPE_HISTORY_CHART:
				widgetSizeElement = new Element("CHART_SIZE");
				break;
			case MonitorEntry.ME_TYPE_HISTORY_TABLE:
				widgetSizeElement = new Element("TABLE_SIZE");
				break;
		}
		Attribute heightAttribute = new Attribute("HEIGHT", String.valueOf(height));
		Attribute widthAttribute = new Attribute("WIDTH", String.valueOf(width));
		widgetSizeElement.setAttribute(heightAttribute);
		widgetSizeElement.setAttribute(widthAttribute);
		return widgetSizeElement;
	}
}
