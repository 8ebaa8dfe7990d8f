/*
 * Builds a JFreeChart time-series chart from a history data model and wraps it in an SWT
 * ChartComposite. drawChart chooses the series names, createChart styles the plot, and
 * createDataset turns each filtered row into one point per value column. Each point is keyed by
 * the row's timestamp, truncated to the second. The first column name belongs to the time axis and
 * never becomes a series.
 */
package com.telvirel.areka.monitor.widget;

import java.awt.Color;
import java.text.DateFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.experimental.chart.swt.ChartComposite;
import org.jfree.ui.RectangleInsets;

public class ChartBuilder4History
{
    public static ChartComposite drawChart(Composite parent, MonitorEntry4History metricEntry)
    {
        ChartComposite chartComposite = null;

        // The entry's data model must be a DataModel4History or this cast throws. Only the
        // filtered row list is drawn, not the full query result.
        DataModel4History dataModel = (DataModel4History)metricEntry.getDataModel();

        if (metricEntry.getDataModel().isMetaBinded())
        {
            chartComposite = new ChartComposite
            (
                parent,
                SWT.NONE,
                createChart(null, dataModel.getColumnNames(), dataModel.getFilteredDBRowList()),
                true
            );
        }
        else
        {
            // Before metadata is bound there are no column names. The single name "Error" leaves
            // createDataset with zero series, so an empty chart with the same styling is shown.
            chartComposite = new ChartComposite
            (
                parent,
                SWT.NONE,
                createChart(null, new String[]{"Error"}, dataModel.getFilteredDBRowList()),
                true
            );
        }

        // The chart fills its grid cell, and the entry's preferred chart size is passed as size
        // hints.
        GridData data1 = new GridData(GridData.FILL_BOTH);
        data1.heightHint = metricEntry.getHeightHint4Chart();
        data1.widthHint = metricEntry.getWidthHint4Chart();
        chartComposite.setLayoutData(data1);

        return chartComposite;
    }



    public static JFreeChart createChart(String chartTitle,
                                         String[] seriesName,
                                         DBRowList4History dbRowListHistory)
    {
        // Legend and tooltips are on and URLs are off. The dataset is fully built before the chart
        // exists.
        JFreeChart chart = ChartFactory.createTimeSeriesChart
        (
            chartTitle,
            "Time",
            "Size",
            createDataset(seriesName, dbRowListHistory),
            true,
            true,
            false
        );

        chart.setBackgroundPaint(Color.white);

        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setBackgroundPaint(Color.lightGray);
        plot.setDomainGridlinePaint(Color.white);
        plot.setRangeGridlinePaint(Color.white);
        plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
        plot.setDomainCrosshairVisible(true);
        plot.setRangeCrosshairVisible(true);

        XYItemRenderer r = plot.getRenderer();
        if (r instanceof XYLineAndShapeRenderer)
        {
            XYLineAndShapeRenderer renderer = (XYLineAndShapeRenderer) r;
            renderer.setBaseShapesVisible(true);
            renderer.setBaseShapesFilled(true);
            renderer.setBaseLinesVisible(true);
            renderer.setDrawOutlines(true);
        }

        // The cast holds because createTimeSeriesChart gives the plot a DateAxis. Tick labels use
        // the default locale's date-time format.
        DateAxis axis = (DateAxis) plot.getDomainAxis();
        axis.setDateFormatOverride(DateFormat.getDateTimeInstance());

        return chart;
    }



    public static XYDataset createDataset(String[] seriesName, DBRowList4History dbRowListHistory)
    {
        TimeSeriesCollection dataset = new TimeSeriesCollection();
        // There is one series per column after the first. For example, names {"TIME","CPU","MEM"}
        // give two series named CPU and MEM. seriesName needs at least one entry, or the array
        // length is negative.
        TimeSeries[] values2Dim = new TimeSeries[seriesName.length - 1];

        int rows = dbRowListHistory.getDBRowCount();
        for (int i = 0; i < values2Dim.length; i++)
        {
            values2Dim[i] = new TimeSeries(seriesName[i + 1], Second.class);
        }

        for (int x = 0; x < rows; x++)
        {
            for (int y = 0; y < values2Dim.length; y++)
            {
                // Series y reads cell y+2 through DBRowList4History. Each time is truncated to its
                // Second, and TimeSeries.add throws if two rows of one series fall in the same
                // second.
                values2Dim[y].add(new Second(dbRowListHistory.getTime(x)), dbRowListHistory.getValueAsDouble(x, y));
            }
        }

        for (int i = 0; i < values2Dim.length; i++)
        {
            dataset.addSeries(values2Dim[i]);
        }

        dataset.setDomainIsPointsInTime(true);

        return dataset;
    }
}
