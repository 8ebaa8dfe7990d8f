package com.telvirel.areka.monitor.xml;

import com.telvirel.areka.monitor.model.AmsEntry4Monitor;
import com.telvirel.areka.monitor.model.NodeCollection;
import com.telvirel.areka.monitor.model.NodeEntry;
import com.telvirel.areka.monitor.widget.MonitorCollection;
import com.telvirel.areka.monitor.widget.MonitorEntry;

import org.jdom.Element;

/**
 * 객체를 XML 포멧으로 변환하기 위해 사용된다.
 * Visitor패턴을 구현하여 <code>Model</code>객체스스로 <code>accept</code>함수를 구현하도록 하고 인자로 받은
 * Visitor를 통해 XML포멧으로 변환한다. <br/>
 * <li><code>Node</code> (NodeCollection, NodeEntry..) <li>
 * <code>Monitor</code> (MonitorCollection, MonitorEntry..)
 * </li>
 */
public interface IAmsVisitor4XmlBuild {
	/**
	 * Overloads are chosen at compile time from the static type used in each model's accept(this).
	 * A NodeEntry is routed to the AmsEntry4Monitor overload by the implementation.
	 */
	public Element getXmlElement(NodeCollection collection);
	public Element getXmlElement(AmsEntry4Monitor entry);

	public Element getXmlElement(NodeEntry entry);
	public Element getXmlElement(MonitorEntry monitor);
	public Element getXmlElement(MonitorCollection monitorCollection);
}
