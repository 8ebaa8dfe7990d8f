/*
 * Converts between the monitor tree and Xml4Monitor XML text. On import, buildUserObjects walks
 * the children of a parsed root element. It turns FOLDER and MONITOR elements recursively into
 * user folders and monitors, each MONITOR into nested monitor collections, and each widget element
 * into a snapshot or history entry. The queries, series names, sizes and thresholds of those
 * entries come from private helper builders. The new nodes are checked for name clashes under the
 * "Monitors" entry, optionally stored through the database manager, and attached to the given
 * collection only when no error message results. On export, createXmlDocument wraps elements
 * produced by AmsVisitor4XmlBuild in a document with a DTD doctype and pretty-prints it.
 */
package com.telvirel.areka.monitor.xml;

import com.telvirel.areka.monitor.comm.DataSource;
import com.telvirel.areka.monitor.model.AmsCollection4User;
import com.telvirel.areka.monitor.model.AmsEntry4Monitor;
import com.telvirel.areka.monitor.model.Node;
import com.telvirel.areka.monitor.model.NodeCollection;
import com.telvirel.areka.monitor.util.DbManager4Monitor;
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
import com.telvirel.areka.monitor.widget.WidgetSize;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * An utility class for creating User Objects from Xml encoded Text,
 * and vice versa
 */
public class XmlManager4Ams
{
	
	/** Xml Document을 위한 상수들 */
	
	/** UTF-16으로 Encoding한다 */
	public final static String ENCODING_CHARSET					= "UTF-16";
	
	/** DTD의 Local URI */
	public final static String DOCUMENT_SYSTEM_ID				= "./_schema4Xml/Xml4Monitor.dtd";
	
	/** root element */
	public final static String ELEMENT_ROOT						= "Xml4Monitor";

	/** Element 태그 구분을 위한 상수 */
	public final static String ELEMENT_TAG_START				= "<";
	public final static String ELEMENT_TAG_END					= "</";
	public final static String ELEMENT_TAG_CLOSE				= ">";
	public final static String ELEMENT_TAG_CLOSE_END			= "/>";
	
	/** Collection, Entry의 name 속성 */
	public final static String ATTR_NAME						= "NAME";
	
	/** AmsCollection4User에 대응하는 Element,Attribute */
	public final static String ELEMENT_FOLDER					= "FOLDER";
	
	/** AmsEntry4Monitor에 대응하는 Element, Attribute */
	public final static String ELEMENT_MONITOR					= "MONITOR";
	/** AmsEntry4Monitor에 대응하는 TYPE Attribute
	 *  Monitor.getMonitorTypeByName(name)으로 type 구분 값을 구한다 */
	public final static String ATTR_MONITOR_TYPE				= "TYPE";
	
	/** MonitorCollection에 대응하는 Element */
	public final static String ELEMENT_MONITOR_COLLECTION 		= "MONITOR_COLLECTION";
	/** Layout Attribute */
	public final static String ATTR_COLUMNCOUNT					= "COLUMN_COUNT";
	
	/** MonitorEntry에 대응하는 Element */
	public final static String ELEMENT_MONITOR_ENTRY	 		= "MONITOR_ENTRY";
	/** MonitorEntry4SnapshotString에 대응하는 Element */
	public final static String ELEMENT_MONITOR_TYPE_SNAPSHOTSTRING	= "SNAPSHOT_STRING";
	/** MonitorEntry4SnapshotChart에 대응하는 Element */
	public final static String ELEMENT_MONITOR_TYPE_SNAPSHOTCHART	= "SNAPSHOT_CHART";
	/** MonitorEntry4SnapshotTable에 대응하는 Element */
	public final static String ELEMENT_MONITOR_TYPE_SNAPSHOTTABLE	= "SNAPSHOT_TABLE";
	/** MonitorEntry4HistoryChart에 대응하는 Element */
	public final static String ELEMENT_MONITOR_TYPE_HISTORYCHART	= "HISTORY_CHART";
	/** MonitorEntry4HistoryTable에 대응하는 Element */
	public final static String ELEMENT_MONITOR_TYPE_HISTORYTABLE	= "HISTORY_TABLE";
	/** MonitorEntry4HistorySet에 대응하는 Element */
	public final static String ELEMENT_MONITOR_TYPE_HISTORYSET		= "HISTORY_SET";
	/** Query String에 대응하는 Element */
	public final static String ELEMENT4ME_QUERY					= "QUERY";
	/** Query가 질의될 대상을 구분하는 Attribute */
	public final static String ATTR_QUERY_DATASOURCE			= "DATA_SOURCE";
	/** Query 결과의 Column Count에 대한 Attribute */
	public final static String ATTR_QUERY_COLUMN_COUNT			= "COLUMN_COUNT";
	/** threshold에 대응하는 Element */
	public final static String ELEMENT4ME_THRESHOLD				= "THRESHOLD";
	/** threshold의 조건형태를 표시해주는 Attribute */
	public final static String ATTR_THRESHOLD_COMPARISON_TYPE	= "TYPE";
	/** threshold 경고범위를 법위를 나타내는 Attribute */
	public final static String ATTR_THRESHOLD_YELLOW			= "YELLOW";
	/** threshold 위험범위를 나타내는 Attribute */
	public final static String ATTR_THRESHOLD_RED				= "RED";
	/** SnapshotTable의 Table Header에 대응하는 Element */
	public final static String ELEMENT4ME_SERIES_NAME			= "SERIES_NAME";
	/** SnapshotChart에서 chart의 Time Range 최대값 */
	public final static String ELEMENT4ME_MAX_AGE				= "MAX_AGE";
	/** HistoryChart, SnapshotChart의 Chart Size */
	public final static String ELEMENT4ME_CHARTSIZE				= "CHART_SIZE";
	/** HistoryTable, SnapshotTable의 Table Size */
	public final static String ELEMENT4ME_TABLESIZE				= "TABLE_SIZE";
	/** Table, Chart Size 속성 */
	public final static String ATTR_SIZE_WIDTH					= "WIDTH";
	/** Table, Chart Size 속성 */
	public final static String ATTR_SIZE_HEIGHT					= "HEIGHT";
	
	
	/** 로거 */
	private static Logger mLogger = Logger.getLogger(XmlManager4Ams.class.getName());

	
	
	
	/**
	 * Imports the FOLDER and MONITOR children of rootElement under root and returns an error
	 * message, where an empty string means success. Other child tags are skipped. The nodes are
	 * built with root as their parent, but root.addEntry is reached only when the duplicate-name
	 * check and, if validate is true, the database insert both leave no message. With validate
	 * false and no duplicates, the nodes are attached without being stored.
	 */
	public static String buildUserObjects(
			NodeCollection root,
			Element rootElement,
			boolean validate
	)
	{
		String errMsg = "";
		String name = null;
		AmsCollection4User amsCollection4User = null;
		AmsEntry4Monitor amsEntry4Monitor = null;
		
		List<Element> children = rootElement.getChildren();
		
		List<Node> newUserObjects = new ArrayList<Node>();
		
		for(Element e : children)
		{
			name = e.getName();
			if(name.equalsIgnoreCase(ELEMENT_FOLDER))
			{
				amsCollection4User = buildAmsCollection4User(root, e);
				newUserObjects.add(amsCollection4User);
			}
			else if(name.equalsIgnoreCase(ELEMENT_MONITOR))
			{
				amsEntry4Monitor = buildAmsEntry4Monitor(root, e);
				newUserObjects.add(amsEntry4Monitor);
			}
		}
		
		// Uniqueness is checked against the "Monitors" entry reached through root.getAmsRoot(),
		// not against root itself. The cast requires that entry to be a NodeCollection.
		NodeCollection monitorRoot = (NodeCollection)
										root.getAmsRoot().getEntry("Monitors");
		for (Node node : newUserObjects)
		{
			// Messages from every new node are concatenated. For example, a new folder whose
			// subtree holds the already-used names "CPU" and "Disk" adds "-> CPU\n-> Disk\n".
			errMsg += getDuplicateNames(monitorRoot, node);
		}
		
		// Any duplicate skips the database insert and gets a header line put in front of the name
		// list.
		if(errMsg.length()>0)
		{
			errMsg = "Duplicate name(s) of Folder or Monitor already exist\n" + errMsg;
		}
		else if(validate)
		{
			// The string returned by the database manager is used as the error message, so an
			// empty string lets the nodes be attached below.
			errMsg = DbManager4Monitor.getDefault().insertAmsUserObject(newUserObjects);
		}
		
		// Both branches return errMsg; only when it is empty is each new node added to root, in
		// document order.
		if(errMsg.length()<1)
		{
			for (Node node : newUserObjects)
			{
				root.addEntry(node);
			}
			return errMsg;
		}
		else
		{
			return errMsg;
		}
	}
	
	
	/**
	 * node와 그 하위 node 중 monitorRoot에서 이름이 중복되는 것들을
	 * 한 줄씩 나열한 문자열로 반환한다
	 * @param NodeCollection monitorRoot
	 * @param Node node
	 * @return String
	 */
	public static String getDuplicateNames(NodeCollection monitorRoot, Node node)
	{
		StringBuffer errMsg = new StringBuffer();
		String name = node.getName();
		// isUniqueAms decides whether a name clashes, and each clash becomes one "-> name" line.
		if(!(monitorRoot.isUniqueAms(name)))
		{
			errMsg.append("-> ");
			errMsg.append(name);
			errMsg.append("\n");
		}
		
		// Any node that is a NodeCollection has its entries checked recursively, depth first, with
		// the parent's line ahead of its children's lines.
		if(node instanceof NodeCollection)
		{
			NodeCollection nodeCollection = (NodeCollection) node;
			for (Node entry : nodeCollection.getEntries())
			{
				errMsg.append(getDuplicateNames(monitorRoot, entry));
			}
		}
		
		return errMsg.toString();
	}



	
	
	/**
	 * Builds one folder from a FOLDER element, using its NAME attribute as the folder name; a
	 * missing NAME gives a null name. Nested FOLDER and MONITOR children are built recursively
	 * with the new folder as their parent and added in document order. Other child tags are
	 * skipped.
	 */
	private static AmsCollection4User
		buildAmsCollection4User(NodeCollection parent, Element amsCollectionElement)
	{
		String name = null;
		AmsCollection4User amsCollection4User = null;
		
		List<Element> children = amsCollectionElement.getChildren();
		
		name = amsCollectionElement.getAttributeValue(ATTR_NAME);
		amsCollection4User = new AmsCollection4User(parent, name);
		
		for(Element e : children)
		{
			// The name variable is reused here for each child's tag name after holding the
			// folder's NAME.
			name = e.getName();
			if(name.equalsIgnoreCase(ELEMENT_FOLDER))
			{
				amsCollection4User.addEntry
						(buildAmsCollection4User(amsCollection4User, e));
			}
			else if(name.equalsIgnoreCase(ELEMENT_MONITOR))
			{
				amsCollection4User.addEntry
							(buildAmsEntry4Monitor(amsCollection4User, e));
			}
		}
		
		return amsCollection4User;
	}
	
	
	/**
	 * Builds one monitor from a MONITOR element, with NAME as its name and the TYPE attribute
	 * mapped through Monitor.getMonitorTypeByName. Every child element, whatever its tag, is built
	 * as a monitor collection and added to the monitor.
	 */
	private static AmsEntry4Monitor buildAmsEntry4Monitor(NodeCollection parent, Element amsEntryElement)
	{
		MonitorCollection root = null;
		List<Element> children = amsEntryElement.getChildren();
		
		String name = null;
		int type = -1;
		
		name = amsEntryElement.getAttributeValue(ATTR_NAME);
		type = Monitor.getMonitorTypeByName(amsEntryElement.getAttributeValue(ATTR_MONITOR_TYPE));
		
		AmsEntry4Monitor amsEntry4Monitor = new AmsEntry4Monitor(parent, type, name);
		
		for(Element e : children)
		{
			// Passing null makes each of these a top-level collection. Nested collections get
			// their enclosing collection as root inside buildMonitorCollection.
			root = null;
			amsEntry4Monitor.addEntry(buildMonitorCollection(amsEntry4Monitor, root, e));
		}
		
		// Called once, after every collection of this monitor has been added.
		amsEntry4Monitor.setMonitorEntries();
		
		mLogger.debug(ELEMENT_MONITOR_COLLECTION + ", "
						+ amsEntry4Monitor.getName()
						+ ", has been successfully imported ");
		return amsEntry4Monitor;
	}

	
	/**
	 * Builds a monitor collection and, recursively, its nested collections and widget entries.
	 * amsEntry4Monitor is passed unchanged to every level, while root is the enclosing collection,
	 * or null at the top. Child tags are matched case-insensitively against MONITOR_COLLECTION and
	 * the six widget types; any other tag is skipped.
	 */
	private static MonitorCollection buildMonitorCollection
						(AmsEntry4Monitor amsEntry4Monitor, MonitorCollection root, Element monitorCollectionElement)
	{
		String name = null;
		MonitorCollection monitorCollection = null;
		
		List<Element> children = monitorCollectionElement.getChildren();
		
		name = monitorCollectionElement.getAttributeValue(ATTR_NAME);
		int layoutCount = 1;
		
		// A missing or non-numeric COLUMN_COUNT makes Integer.valueOf throw NumberFormatException,
		// so the catch logs a warning and sets 2 columns. For example, COLUMN_COUNT="two" gives a
		// layout of 2, while COLUMN_COUNT="3" gives 3.
		try
		{
			layoutCount = Integer.valueOf(monitorCollectionElement.getAttributeValue(ATTR_COLUMNCOUNT));
		}
		catch (NumberFormatException ex)
		{
			StringBuffer msg = new StringBuffer();
			msg.append("Wrong column count number,");
			msg.append(monitorCollectionElement.getAttributeValue(ATTR_COLUMNCOUNT));
			msg.append(", for ");
			msg.append(monitorCollectionElement.getAttributeValue(ATTR_NAME));
			msg.append("\nReplaced by default column number: ");
			layoutCount = 2;
			msg.append(layoutCount);
			
			mLogger.warn(msg);
		}
		
		monitorCollection = new MonitorCollection(amsEntry4Monitor, root, name, layoutCount);
		
		for(Element e : children)
		{
			name = e.getName();
			if(name.equalsIgnoreCase(ELEMENT_MONITOR_COLLECTION))
			{
				monitorCollection.addEntry(buildMonitorCollection(amsEntry4Monitor, monitorCollection, e));
			}
			else if(name.equalsIgnoreCase(ELEMENT_MONITOR_TYPE_SNAPSHOTSTRING))
			{
				monitorCollection.addEntry(buildMonitorEntry4SnapshotString(monitorCollection, e));
			}
			else if(name.equalsIgnoreCase(ELEMENT_MONITOR_TYPE_SNAPSHOTCHART))
			{
				monitorCollection.addEntry(buildMonitorEntry4SnapshotChart(monitorCollection, e));
			}
			else if(name.equalsIgnoreCase(ELEMENT_MONITOR_TYPE_SNAPSHOTTABLE))
			{
				monitorCollection.addEntry(buildMonitorEntry4SnapshotTable(monitorCollection, e));
			}
			else if(name.equalsIgnoreCase(ELEMENT_MONITOR_TYPE_HISTORYCHART))
			{
				monitorCollection.addEntry(buildMonitorEntry4HistoryChart(monitorCollection, e));
			}
			else if(name.equalsIgnoreCase(ELEMENT_MONITOR_TYPE_HISTORYTABLE))
			{
				monitorCollection.addEntry(buildMonitorEntry4HistoryTable(monitorCollection, e));
			}
			else if(name.equalsIgnoreCase(ELEMENT_MONITOR_TYPE_HISTORYSET))
			{
				monitorCollection.addEntry(buildMonitorEntry4HistorySet(monitorCollection, e));
			}
		}

		mLogger.debug(ELEMENT_MONITOR_COLLECTION + ", "
				+ monitorCollection.getName()
				+ ", has been successfully imported ");
		return monitorCollection;
	}
	

	/**
	 * Builds a single-value snapshot entry. It uses only the first QUERY child, with that child's
	 * column count and data source, so at least one QUERY is required. The entry always gets
	 * exactly one threshold: either the first THRESHOLD element's or a blank one.
	 */
	private static MonitorEntry4SnapshotString
		buildMonitorEntry4SnapshotString(
				MonitorCollection root, Element monitorEntryElement)
	{
		String [] queries = null;
		int [] queryColumnCounts = null;
		int [] dataSources = null;
		
		String name = null;
		Threshold [] thresholds = null;
		
		MonitorEntry4SnapshotString monitorEntry = null;

		List<Element> children = monitorEntryElement.getChildren(ELEMENT4ME_QUERY);
		queries = buildQueries(children);
		queryColumnCounts = buildColumnCounts(children);
		dataSources = buildDataSources(children);
		
		name = monitorEntryElement.getAttributeValue(ATTR_NAME);
		
		monitorEntry = new MonitorEntry4SnapshotString(
								root, name, queries[0], queryColumnCounts[0], dataSources[0]);
		
		children = monitorEntryElement.getChildren(ELEMENT4ME_THRESHOLD);
		// buildThresholds returns one slot per THRESHOLD element, so with no such element the
		// length is 0 and the blank fallback is taken.
		thresholds = buildThresholds(children);
		if(thresholds.length>0)
		{
			monitorEntry.setThreshold(thresholds[0]);
		}
		else
		{
			//threshold가 없으면 빈 threshold 하나를 사용한다
			thresholds = Threshold.getBlankThresholds(1);
			monitorEntry.setThreshold(thresholds[0]);
		}
		
		mLogger.debug(ELEMENT_MONITOR_TYPE_SNAPSHOTSTRING + ", "
						+ monitorEntry.getName()
						+ ", has been successfully imported ");
		return monitorEntry;
	}
	

	/**
	 * Builds a snapshot chart entry that keeps all QUERY children. Queries, column counts and data
	 * sources are parallel arrays indexed by QUERY position, and the SERIES_NAME texts are passed
	 * alongside them. MAX_AGE and CHART_SIZE are optional, and the thresholds are set as parsed,
	 * one per THRESHOLD element, possibly none.
	 */
	private static MonitorEntry4SnapshotChart
		buildMonitorEntry4SnapshotChart(
				MonitorCollection root, Element monitorEntryElement)
	{
		String [] queries = null;
		int [] queryColumnCounts = null;
		int [] dataSources = null;
		String [] seriesNames = null;
		Threshold [] thresholds = null;
		
		String name = null;
		WidgetSize size = null;
		List<Element> children = null;
		
		name = monitorEntryElement.getAttributeValue(ATTR_NAME);
		
		children = monitorEntryElement.getChildren(ELEMENT4ME_QUERY);
		queries = buildQueries(children);
		queryColumnCounts = buildColumnCounts(children);
		dataSources = buildDataSources(children);
		
		children = monitorEntryElement.getChildren(ELEMENT4ME_SERIES_NAME);
		seriesNames = buildSeriesNames(children);
		
		MonitorEntry4SnapshotChart monitorEntry = new MonitorEntry4SnapshotChart
						(root, name, queries, queryColumnCounts, dataSources, seriesNames);
		
		// getChild returns null when the element is absent, and buildMaxAge and buildWidgetSize
		// both take null to mean that their default is used.
		int maxAge = buildMaxAge(monitorEntryElement.getChild(ELEMENT4ME_MAX_AGE));
		size = buildWidgetSize(MonitorEntry.ME_TYPE_SNAPSHOT_CHART,
								monitorEntryElement.getChild(ELEMENT4ME_CHARTSIZE));
		children = monitorEntryElement.getChildren(ELEMENT4ME_THRESHOLD);
		thresholds = buildThresholds(children);
		
		monitorEntry.setMaxAge(maxAge);
		monitorEntry.setWidget4Chart(size);
		monitorEntry.setThresholds(thresholds);
		
		mLogger.debug(ELEMENT_MONITOR_TYPE_SNAPSHOTCHART + ", "
						+ monitorEntry.getName()
						+ ", has been successfully imported ");
		return monitorEntry;
	}
	

	/**
	 * Builds a snapshot table entry. Unlike the chart, its single column count is the number of
	 * SERIES_NAME elements, and the COLUMN_COUNT attribute on QUERY is not read. For example,
	 * three SERIES_NAME children give queryColumnCounts {3}, however many queries there are.
	 */
	private static MonitorEntry4SnapshotTable
	buildMonitorEntry4SnapshotTable(
			MonitorCollection root, Element monitorEntryElement)
	{
		String [] queries = null;
		int [] queryColumnCounts = null;
		int [] dataSources = null;
		String [] seriesNames = null;
		Threshold [] thresholds = null;
		
		String name = null;
		WidgetSize size = null;
		
		name = monitorEntryElement.getAttributeValue(ATTR_NAME);
		
		List<Element> children = monitorEntryElement.getChildren(ELEMENT4ME_QUERY);
		queries = buildQueries(children);
		dataSources = buildDataSources(children);
		
		children = monitorEntryElement.getChildren(ELEMENT4ME_SERIES_NAME);
		seriesNames = buildSeriesNames(children);
		queryColumnCounts = new int[1];
		queryColumnCounts[0] = seriesNames.length;
		
		MonitorEntry4SnapshotTable monitorEntry = new MonitorEntry4SnapshotTable
						(root, name, queries, queryColumnCounts, dataSources, seriesNames);
		
		size = buildWidgetSize(MonitorEntry.ME_TYPE_SNAPSHOT_TABLE,
						monitorEntryElement.getChild(ELEMENT4ME_TABLESIZE));
		children = monitorEntryElement.getChildren(ELEMENT4ME_THRESHOLD);
		thresholds = buildThresholds(children);
		
		monitorEntry.setWidget4Table(size);
		monitorEntry.setThresholds(thresholds);
		
		mLogger.debug(ELEMENT_MONITOR_TYPE_SNAPSHOTTABLE + ", "
						+ monitorEntry.getName()
						+ ", has been successfully imported ");
		return monitorEntry;
	}
	

	/**
	 * Builds a history chart from the first QUERY child and its column count only, so at least one
	 * QUERY is required. DATA_SOURCE is not read here, and the widget size comes from the optional
	 * CHART_SIZE element.
	 */
	private static MonitorEntry4HistoryChart
	buildMonitorEntry4HistoryChart(
				MonitorCollection root, Element monitorEntryElement)
	{
		String [] queries = null;
		int [] queryColumnCounts = null;
		Threshold [] thresholds = null;
		
		String name = null;
		WidgetSize size = null;
		List<Element> children = null;
		
		name = monitorEntryElement.getAttributeValue(ATTR_NAME);
		
		children = monitorEntryElement.getChildren(ELEMENT4ME_QUERY);
		queries = buildQueries(children);
		queryColumnCounts = buildColumnCounts(children);
		
		MonitorEntry4HistoryChart monitorEntry = new MonitorEntry4HistoryChart(
				root, name, queries[0], queryColumnCounts[0]);
		
		size = buildWidgetSize(MonitorEntry.ME_TYPE_HISTORY_CHART,
								monitorEntryElement.getChild(ELEMENT4ME_CHARTSIZE));
		children = monitorEntryElement.getChildren(ELEMENT4ME_THRESHOLD);
		thresholds = buildThresholds(children);
		
		monitorEntry.setWidget4Chart(size);
		monitorEntry.setThresholds(thresholds);
		
		mLogger.debug(ELEMENT_MONITOR_TYPE_HISTORYCHART + ", "
						+ monitorEntry.getName()
						+ ", has been successfully imported ");
		return monitorEntry;
	}
	

	/**
	 * Builds a history table the same way as the history chart, but takes its widget size from the
	 * optional TABLE_SIZE element.
	 */
	private static MonitorEntry4HistoryTable
	buildMonitorEntry4HistoryTable(
				MonitorCollection root, Element monitorEntryElement)
	{
		String [] queries = null;
		int [] queryColumnCounts = null;
		Threshold [] thresholds = null;
		
		String name = null;
		WidgetSize size = null;
		List<Element> children = null;
		
		name = monitorEntryElement.getAttributeValue(ATTR_NAME);
		
		children = monitorEntryElement.getChildren(ELEMENT4ME_QUERY);
		queries = buildQueries(children);
		queryColumnCounts = buildColumnCounts(children);
		
		MonitorEntry4HistoryTable monitorEntry = new MonitorEntry4HistoryTable
						(root, name, queries[0], queryColumnCounts[0]);
		
		size = buildWidgetSize(MonitorEntry.ME_TYPE_HISTORY_TABLE,
								monitorEntryElement.getChild(ELEMENT4ME_TABLESIZE));
		children = monitorEntryElement.getChildren(ELEMENT4ME_THRESHOLD);
		thresholds = buildThresholds(children);
		
		monitorEntry.setWidget4Table(size);
		monitorEntry.setThresholds(thresholds);
		
		mLogger.debug(ELEMENT_MONITOR_TYPE_HISTORYTABLE + ", "
						+ monitorEntry.getName()
						+ ", has been successfully imported ");
		return monitorEntry;
	}
	

	/**
	 * Builds a history set that carries both a chart size and a table size. It reads the first
	 * QUERY like the other history entries, then builds each size on its own: CHART_SIZE with the
	 * history-chart type and TABLE_SIZE with the history-table type. Either size can fall back to
	 * its default without affecting the other.
	 */
	private static MonitorEntry4HistorySet
	buildMonitorEntry4HistorySet(
				MonitorCollection root, Element monitorEntryElement)
	{
		String [] queries = null;
		int [] queryColumnCounts = null;
		Threshold [] thresholds = null;
		
		String name = null;
		WidgetSize sizeC = null;
		WidgetSize sizeT = null;
		List<Element> children = null;
		
		name = monitorEntryElement.getAttributeValue(ATTR_NAME);
		
		children = monitorEntryElement.getChildren(ELEMENT4ME_QUERY);
		queries = buildQueries(children);
		queryColumnCounts = buildColumnCounts(children);
		
		MonitorEntry4HistorySet monitorEntry = new MonitorEntry4HistorySet(
						root, name, queries[0], queryColumnCounts[0]);
		
		sizeC = buildWidgetSize(MonitorEntry.ME_TYPE_HISTORY_CHART,
								monitorEntryElement.getChild(ELEMENT4ME_CHARTSIZE));
		sizeT = buildWidgetSize(MonitorEntry.ME_TYPE_HISTORY_TABLE,
								monitorEntryElement.getChild(ELEMENT4ME_TABLESIZE));
		children = monitorEntryElement.getChildren(ELEMENT4ME_THRESHOLD);
		thresholds = buildThresholds(children);
		
		monitorEntry.setWidget4Chart(sizeC);
		monitorEntry.setWidget4Table(sizeT);
		monitorEntry.setThresholds(thresholds);
		
		mLogger.debug(ELEMENT_MONITOR_TYPE_HISTORYSET + ", "
						+ monitorEntry.getName()
						+ ", has been successfully imported ");
		return monitorEntry;
	}
	
	
	
	/**
	 * @param List<Element>
	 * @return String []
	 * Element 리스트로부터 query string[]를 반환한다.
	 */
	private static String [] buildQueries(List<Element> children)
	{
		String [] result = null;

		List<String> queries = new ArrayList<String>();
		for(Element e : children)
		{
			// getText returns the element text without trimming, so whitespace around a query
			// stays in the string. An empty list yields an empty array.
			queries.add(e.getText());
		}
		result = queries.toArray(new String [queries.size()]);
		
		return result;
	}

	/**
	 * Returns one column count per QUERY element, in the same order as buildQueries. A missing
	 * COLUMN_COUNT gives 1, and a present one is parsed with Integer.parseInt, whose
	 * NumberFormatException is not caught anywhere in this class and propagates out of
	 * buildUserObjects. For example, a first QUERY with COLUMN_COUNT="3" and a second with none
	 * give {3, 1}.
	 */
	private static int [] buildColumnCounts(List<Element> children)
	{
		int [] result = null;

		result = new int[children.size()];
		String columnCount = null;
		int index = 0;
		for(Element e : children)
		{
			columnCount = e.getAttributeValue(ATTR_QUERY_COLUMN_COUNT);
			if(columnCount != null)
			{
				result[index] = Integer.parseInt(columnCount);
			}
			else
			{
				result[index] = 1;
			}
			index++;
		}
		
		return result;
	}
	
	
	/**
	 * @param List<Element>
	 * @return String []
	 * Element 리스트로부터 series string[]를 반환한다.
	 */
	private static String [] buildSeriesNames(List<Element> children)
	{
		String [] result = null;

		List<String> seriesNames = new ArrayList<String>();
		for(Element e : children)
		{
			// Series names keep document order, and an empty list gives an empty array.
			seriesNames.add(e.getText());
		}
		result = seriesNames.toArray(new String [seriesNames.size()]);
		
		return result;
	}

	
	
	/**
	 * @param List<Element>
	 * @return int []
	 * Element 리스트로부터 dataSource string[]를 int보정형식으로 반환한다.
	 */
	private static int [] buildDataSources(List<Element> children)
	{
		int [] result = null;

		List<String> dataSourceNames = new ArrayList<String>();
		for(Element e : children)
		{
			// getAttributeValue gives null when DATA_SOURCE is absent, and that null is passed to
			// DataSource.getDataSourceTypeByName as it is.
			dataSourceNames.add(e.getAttributeValue(ATTR_QUERY_DATASOURCE));
		}
		result = new int[dataSourceNames.size()];
		for(int i=0; i<result.length; i++)
		{
			// Index i matches the i-th QUERY, which keeps this array parallel to the queries and
			// column counts built from the same list.
			result[i] = DataSource.getDataSourceTypeByName(dataSourceNames.get(i));
		}
		
		return result;
	}


	/**
	 * Returns the MAX_AGE element's text as an int, or MonitorEntry.SNAPSHOT_CHART_DEFAULT_MAXAGE
	 * when the element is absent or its text is not a plain integer. For example, "600" gives 600,
	 * while " 600 " with spaces fails to parse and gives the default with a warning.
	 */
	private static int buildMaxAge(Element maxAgeElement)
	{
		int result = MonitorEntry.SNAPSHOT_CHART_DEFAULT_MAXAGE;

		if(maxAgeElement != null)
		{
			try
			{
				result = Integer.valueOf(maxAgeElement.getText());
			}
			catch (NumberFormatException ex)
			{
				StringBuffer errMsg= new StringBuffer();
				errMsg.append("Illegal number format for MaxAge: ");
				errMsg.append(maxAgeElement.getText());
				errMsg.append("\nIgnored and replaced by default Max Age:");
				errMsg.append(result);
					
				mLogger.warn(errMsg);
			}
		}
		
		return result;
	}
	
		
	
	/**
	 * @param Element sizeElement
	 * @return WidgetSize size
	 *  size는 Table과 Chart를 구분한다
	 *  WidgetSize 참조
	 */
	private static WidgetSize buildWidgetSize(int type, Element sizeElement)
	{
		// The size set by the constructor for this type is kept unless both HEIGHT and WIDTH
		// parse. If either attribute is missing or non-numeric, Integer.valueOf throws before
		// setSize runs, so nothing is changed and only a warning is logged.
		WidgetSize result = new WidgetSize(type);
		if(sizeElement != null)
		{
			try
			{
				// setSize takes the height first and the width second.
				result.setSize(
						Integer.valueOf(sizeElement.getAttributeValue(ATTR_SIZE_HEIGHT)),
						Integer.valueOf(sizeElement.getAttributeValue(ATTR_SIZE_WIDTH))
				);
			}
			catch (NumberFormatException ex)
			{
				StringBuffer msg = new StringBuffer();
				msg.append("Illegal number format for Table or Chart Size (Height: ");
				msg.append(sizeElement.getAttributeValue(ATTR_SIZE_HEIGHT));
				msg.append(", Width: ");
				msg.append(sizeElement.getAttributeValue(ATTR_SIZE_WIDTH));
				msg.append(")");
				msg.append("\nIgnored and replaced by default Table or Chart Size (Height: ");
				msg.append(250);
				msg.append(", Width: ");
				msg.append(400);
				msg.append(")");
					
				mLogger.warn(msg);
			}
		}
		
		return result;
	}
	
	
	/**
	 * @param List<Element> thresholdElements
	 * @return Threshold [] thresholds
	 */
	private static Threshold [] buildThresholds(List<Element> thresholdElements)
	{
		Threshold [] result = null;

		
		// A null list gives a null result, while an empty list gives a zero-length array.
		if(thresholdElements == null)
		{
			return null;
		}
		
		int size = thresholdElements.size();

		Element element = null;
		result = new Threshold[size];
		// Slot i always corresponds to THRESHOLD element i in document order. TYPE is mapped by
		// name, and YELLOW and RED are parsed as doubles; for example, YELLOW="70" RED="90" gives
		// 70.0 and 90.0.
		for(int i=0; i<size; i++)
		{
			try
			{
				element = thresholdElements.get(i);
				String comparisonTypeString = element.getAttributeValue(ATTR_THRESHOLD_COMPARISON_TYPE);
				String yellow = element.getAttributeValue(ATTR_THRESHOLD_YELLOW);
				String red = element.getAttributeValue(ATTR_THRESHOLD_RED);
				result[i] =
					new Threshold(	Threshold.getComparisionTypeByName(comparisonTypeString),
									Double.valueOf(yellow),
									Double.valueOf(red));
			}
			catch (NumberFormatException ex)
			{
				StringBuffer errMsg =  new StringBuffer();
				errMsg.append("Illegal number format for Threshold (YELLOW: ");
				errMsg.append(element.getAttributeValue(ATTR_THRESHOLD_YELLOW));
				errMsg.append(", RED: ");
				errMsg.append(element.getAttributeValue(ATTR_THRESHOLD_RED));
				errMsg.append(")");
				errMsg.append("\nThreshold will be ignored");
					
				mLogger.warn(errMsg);
				// the column keeps a blank threshold, and the thresholds after it are still read
				result[i] = Threshold.getBlankThresholds(1)[0];
			}
		}
		
		return result;
	}
	
	
	
	
	/**
	 * Serializes one monitor as a complete document. The DOCTYPE names Xml4Monitor and the local
	 * DTD path, and the monitor's element from AmsVisitor4XmlBuild is the root's only child. The
	 * output is pretty-printed and returned as a Java String, so the UTF-16 setting shows only in
	 * the XML declaration. The full text is also written to the debug log.
	 */
	public static String createXmlDocument(AmsEntry4Monitor amsEntry4Monitor)
	{
		AmsVisitor4XmlBuild amsVisitor4XmlBuild = new AmsVisitor4XmlBuild();
		
		
		Element entryElement = null;
		
		Document document = null;
		
		document = new Document();
		
		document.setDocType(new DocType(ELEMENT_ROOT, DOCUMENT_SYSTEM_ID));
		
		Element rootElement = null;
		
		rootElement = new Element(ELEMENT_ROOT);
		
		document.addContent(rootElement);
		
		entryElement = amsVisitor4XmlBuild.getXmlElement(amsEntry4Monitor);
		rootElement.addContent(entryElement);

		XMLOutputter outputter =
				new XMLOutputter(Format.getPrettyFormat().setEncoding(ENCODING_CHARSET));
		String returnVal = outputter.outputString(document);
		
		mLogger.debug(returnVal);

		return returnVal;
	}
	
	
	/**
	 * Serializes a collection using the same doctype, root element, encoding and formatting as the
	 * single-monitor overload.
	 */
	public static String createXmlDocument(NodeCollection whole)
	{
		AmsVisitor4XmlBuild amsVisitor4XmlBuild = new AmsVisitor4XmlBuild();
		
		
		Element entryElement = null;
		
		Document document = null;
		
		document = new Document();
		
		document.setDocType(new DocType(ELEMENT_ROOT, DOCUMENT_SYSTEM_ID));
		
		Element rootElement = null;
		
		rootElement = new Element(ELEMENT_ROOT);
		
		document.addContent(rootElement);
		
		//whole이 AmsCollection4User가 아니면 하위의 Folder와 Monitor만 root에 추가한다
		if( !(whole instanceof AmsCollection4User) )
		{
			// Entries of any other type are skipped, and each matching entry is cast so that the
			// visitor overload for its type is used.
			for(Node node : whole.getEntries())
			{
				if(node instanceof AmsCollection4User)
				{
					entryElement = amsVisitor4XmlBuild.getXmlElement((AmsCollection4User)node);
					rootElement.addContent(entryElement);
				}
				else if(node instanceof AmsEntry4Monitor)
				{
					entryElement = amsVisitor4XmlBuild.getXmlElement((AmsEntry4Monitor)node);
					rootElement.addContent(entryElement);
				}
			}
		}
		else //whole이 AmsCollection4User 타입일때
		{
			// Here the folder itself is passed to the visitor as one element, rather than its
			// entries one by one.
			entryElement = amsVisitor4XmlBuild.getXmlElement(whole);
			rootElement.addContent(entryElement);
		}
		
		XMLOutputter outputter =
				new XMLOutputter(Format.getPrettyFormat().setEncoding(ENCODING_CHARSET));
		String returnVal = outputter.outputString(document);
		
		mLogger.debug(returnVal);

		return returnVal;
	}



}
