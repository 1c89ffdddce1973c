/*
 * Stand-in for the AChartEngine chart library, written for this app. It holds only the
 * members ReportsFragment calls.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Builds chart views. */
public final class ChartFactory {
    private ChartFactory() {
    }

    /** A view drawing the dataset as bars; DEFAULT (the only type) puts series side by side. */
    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        return new GraphicalView(context, dataset, renderer);
    }
}
