/*
 * Abstract snapshot base that forwards the monitor, name and widget type unchanged to
 * MonitorEntry4TwoDim.
 */
package com.telvirel.areka.monitor.widget;

public abstract class MonitorEntry4Snapshot extends MonitorEntry4TwoDim {
    public MonitorEntry4Snapshot(Monitor aMonitor, String aName, int aWidgetType) {
        super(aMonitor, aName, aWidgetType);
    }
}
