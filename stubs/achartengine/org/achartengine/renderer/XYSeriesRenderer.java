/*
 * Stand-in for the AChartEngine chart library, written for this app. It holds only the
 * members ReportsFragment calls, plus the read-only getters GraphicalView needs to draw.
 */
package org.achartengine.renderer;

import android.graphics.Color;

/** How one series is drawn: its bar colour and whether values are written above the bars. */
public class XYSeriesRenderer {
    private int color = Color.BLUE;
    private boolean fillPoints;
    private boolean displayChartValues;

    public void setColor(int color) { this.color = color; }

    /** Stored only: bars are always filled. */
    public void setFillPoints(boolean fill) { this.fillPoints = fill; }

    public void setDisplayChartValues(boolean display) { this.displayChartValues = display; }

    public int getColor() { return color; }

    public boolean isDisplayChartValues() { return displayChartValues; }
}
