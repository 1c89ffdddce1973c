/*
 * Stand-in for the AChartEngine chart library, written for this app. It holds only the
 * members ReportsFragment calls, plus the read-only getters GraphicalView needs to draw.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Chart-wide drawing settings plus one XYSeriesRenderer per series (renderer i draws series i).
 * Axis limits left unset (NaN) fall back to the data range. Setters marked "stored only" change
 * nothing that is drawn: the view has no touch handling and draws no numeric x labels.
 */
public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> renderers = new ArrayList<XYSeriesRenderer>();
    private final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
    private String chartTitle = "", xTitle = "", yTitle = "";
    private double xAxisMin = Double.NaN, xAxisMax = Double.NaN;
    private double yAxisMin = Double.NaN, yAxisMax = Double.NaN;
    private int backgroundColor = Color.WHITE, marginsColor = Color.TRANSPARENT;
    private int xLabelsColor = Color.DKGRAY, yLabelsColor = Color.DKGRAY;
    private boolean applyBackgroundColor, showGrid, showCustomTextGrid;
    private Paint.Align yLabelsAlign = Paint.Align.RIGHT;
    private float barWidth = -1;
    private double barSpacing;
    private int xLabels = 5;
    private float zoomRate = 1.5f;
    private boolean zoomX = true, zoomY = true, panX = true, panY = true;

    public void addSeriesRenderer(XYSeriesRenderer renderer) { renderers.add(renderer); }
    public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
    public void setChartTitle(String title) { chartTitle = title; }
    public void setXTitle(String title) { xTitle = title; }
    public void setYTitle(String title) { yTitle = title; }
    public void setXAxisMin(double min) { xAxisMin = min; }
    public void setXAxisMax(double max) { xAxisMax = max; }
    public void setYAxisMin(double min) { yAxisMin = min; }
    public void setYAxisMax(double max) { yAxisMax = max; }
    public void setBackgroundColor(int color) { backgroundColor = color; }
    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
    public void setShowGrid(boolean show) { showGrid = show; }
    /** Draws a vertical grid line at each x text label. */
    public void setShowCustomTextGrid(boolean show) { showCustomTextGrid = show; }
    public void setXLabelsColor(int color) { xLabelsColor = color; }
    /** Only scale 0 (the single Y axis drawn) is kept. */
    public void setYLabelsColor(int scale, int color) { if (scale == 0) yLabelsColor = color; }
    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
    /** Bar width in pixels; narrowed if the bars at one x would not fit. */
    public void setBarWidth(float width) { barWidth = width; }
    /** Stored only. */
    public void setBarSpacing(double spacing) { barSpacing = spacing; }
    /** Stored only (numeric x labels are never drawn). */
    public void setXLabels(int count) { xLabels = count; }
    /** Stored only (the margins are left unpainted). */
    public void setMarginsColor(int color) { marginsColor = color; }
    /** Stored only. */
    public void setZoomRate(float rate) { zoomRate = rate; }
    /** Stored only. */
    public void setZoomEnabled(boolean x, boolean y) { zoomX = x; zoomY = y; }
    /** Stored only. */
    public void setPanEnabled(boolean x, boolean y) { panX = x; panY = y; }

    public int getSeriesRendererCount() { return renderers.size(); }
    public XYSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }
    public Map<Double, String> getXTextLabels() { return Collections.unmodifiableMap(xTextLabels); }
    public String getChartTitle() { return chartTitle; }
    public String getXTitle() { return xTitle; }
    public String getYTitle() { return yTitle; }
    public double getXAxisMin() { return xAxisMin; }
    public double getXAxisMax() { return xAxisMax; }
    public double getYAxisMin() { return yAxisMin; }
    public double getYAxisMax() { return yAxisMax; }
    public int getBackgroundColor() { return backgroundColor; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
    public boolean isShowGrid() { return showGrid; }
    public boolean isShowCustomTextGrid() { return showCustomTextGrid; }
    public int getXLabelsColor() { return xLabelsColor; }
    public int getYLabelsColor() { return yLabelsColor; }
    public Paint.Align getYLabelsAlign() { return yLabelsAlign; }
    public float getBarWidth() { return barWidth; }
}
