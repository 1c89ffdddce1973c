/*
 * Stand-in for the AChartEngine chart library, written for this app. It holds only the
 * members ReportsFragment calls: here just the bar chart Type with DEFAULT.
 */
package org.achartengine.chart;

/** Bar chart kinds. Only DEFAULT (series side by side at each x) is used and drawn. */
public final class BarChart {
    private BarChart() {
    }

    public enum Type {
        DEFAULT
    }
}
