/*
 * Keeps a live chart over a sliding time window. There is one Millisecond-keyed series per name;
 * addData stamps values with the current time, and points older than observedTimeSec seconds are
 * dropped. getChart shares the chart built in the constructor, so it redraws as the series change.
 */
package com.telvirel.areka.monitor.widget;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.time.Millisecond;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class ChartBuilder4Snapshot
{
    private TimeSeries[] timeSeries;
    private int seriesSize;
    private JFreeChart chart;



    public ChartBuilder4Snapshot(String title, String[] seriesName, int observedTimeSec)
    {
        seriesSize = seriesName.length;
        timeSeries = new TimeSeries[seriesSize];

        TimeSeriesCollection dataset = new TimeSeriesCollection();

        for(int i = 0; i < seriesSize; i++ )
        {
            timeSeries[i] = new TimeSeries(seriesName[i], Millisecond.class);
            // Item age is counted in Millisecond periods, so multiplying by 1000 turns the seconds
            // into the window length. Older points are discarded on each add.
            timeSeries[i].setMaximumItemAge(observedTimeSec * 1000);
            dataset.addSeries(timeSeries[i]);
        }

        DateAxis domainAxis = new DateAxis("Time");
        NumberAxis rangeAxis = new NumberAxis("Size");
        // Lines are drawn without point shapes.
        XYLineAndShapeRenderer renderer = new
            XYLineAndShapeRenderer(true, false);

        XYPlot plot = new XYPlot(dataset, domainAxis, rangeAxis, renderer);
        domainAxis.setAutoRange(true);
        domainAxis.setLowerMargin(0.0);
        domainAxis.setUpperMargin(0.0);
        domainAxis.setTickLabelsVisible(true);
        // Range ticks fall only on whole numbers.
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        chart = new JFreeChart(title,null, plot, true);
    }



    public JFreeChart getChart()
    {
        return chart;
    }



    public void addData(double[] datas)
    {
        for(int i = 0; i < seriesSize; i++)
        {
            // datas needs at least seriesSize entries, matched by index to the series names. All
            // values in one call share the same current-millisecond stamp.
            timeSeries[i].add(new Millisecond(), datas[i]);
        }
    }
}
