/*
 * Stand-in for the AChartEngine chart library, written for this app. It holds only the
 * members ReportsFragment calls: ChartFactory.getBarChartView returns this view.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Draws a bar chart: background, title, grid, axes, bars, values, labels and axis titles. */
public class GraphicalView extends View {
    private static final int AXIS_COLOR = Color.DKGRAY, GRID_COLOR = Color.LTGRAY;
    private final DecimalFormat format = new DecimalFormat("0.##");
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private double xMin, xMax, yMin, yMax;
    private float left, top, right, bottom;

    /**
     * Package-private and built from the dataset and renderer themselves, unlike AChartEngine's
     * GraphicalView, whose public constructor takes an AbstractChart that does the drawing; here
     * onDraw draws everything.
     */
    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        XYMultipleSeriesRenderer r = renderer;
        // Text size is fixed at 11 dp scaled by density, whereas AChartEngine takes label and
        // title text sizes from the renderer.
        float text = 11 * getResources().getDisplayMetrics().density, pad = text / 3;
        if (r.isApplyBackgroundColor()) canvas.drawColor(r.getBackgroundColor());
        computeRange();
        double step = niceStep(yMax - yMin);
        List<Double> ticks = new ArrayList<Double>();
        for (double t = Math.ceil(yMin / step) * step; t <= yMax + step * 1e-6; t += step) {
            ticks.add(Math.abs(t) < step * 1e-6 ? 0 : t);
        }
        paint.setTextSize(text);
        float labelWidth = 0;
        for (double t : ticks) labelWidth = Math.max(labelWidth, paint.measureText(format.format(t)));
        left = pad + text + pad + labelWidth + pad;
        top = pad + text * 1.2f + pad * 2;
        right = getWidth() - pad * 3;
        bottom = getHeight() - (pad + text) * 2 - pad;
        if (right <= left || bottom <= top) return;

        // grid, then axes
        paint.setColor(GRID_COLOR);
        if (r.isShowGrid()) for (double t : ticks) canvas.drawLine(left, py(t), right, py(t), paint);
        if (r.isShowCustomTextGrid()) {
            for (double x : r.getXTextLabels().keySet()) {
                if (x >= xMin && x <= xMax) canvas.drawLine(px(x), top, px(x), bottom, paint);
            }
        }
        paint.setColor(AXIS_COLOR);
        canvas.drawLine(left, top, left, bottom, paint);
        canvas.drawLine(left, bottom, right, bottom, paint);

        // bars: series i with renderer i, the bars of all series at one x side by side
        int n = Math.min(dataset.getSeriesCount(), r.getSeriesRendererCount());
        float fit = px(xMin + 1) - left;
        float barWidth = fit * 0.8f / Math.max(n, 1);
        if (r.getBarWidth() > 0) barWidth = Math.min(barWidth, r.getBarWidth());
        float base = py(Math.max(yMin, Math.min(yMax, 0)));
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < n; i++) {
            XYSeries series = dataset.getSeriesAt(i);
            XYSeriesRenderer sr = r.getSeriesRendererAt(i);
            paint.setColor(sr.getColor());
            for (int k = 0; k < series.getItemCount(); k++) {
                double x = series.getX(k), y = series.getY(k);
                if (x < xMin || x > xMax) continue;
                float barLeft = px(x) - barWidth * n / 2 + i * barWidth;
                float end = py(Math.max(yMin, Math.min(yMax, y)));
                canvas.drawRect(barLeft, Math.min(end, base), barLeft + barWidth, Math.max(end, base), paint);
                if (sr.isDisplayChartValues()) {
                    canvas.drawText(format.format(y), barLeft + barWidth / 2, Math.min(end, base) - pad, paint);
                }
            }
        }

        // x text labels under the bars, y labels beside the axis
        paint.setColor(r.getXLabelsColor());
        for (Map.Entry<Double, String> label : r.getXTextLabels().entrySet()) {
            double x = label.getKey();
            if (x >= xMin && x <= xMax) canvas.drawText(label.getValue(), px(x), bottom + pad + text, paint);
        }
        Paint.Align align = r.getYLabelsAlign();
        float labelX = align == Paint.Align.RIGHT ? left - pad
                : align == Paint.Align.LEFT ? left - pad - labelWidth : left - pad - labelWidth / 2;
        paint.setColor(r.getYLabelsColor());
        paint.setTextAlign(align);
        for (double t : ticks) canvas.drawText(format.format(t), labelX, py(t) + text / 3, paint);

        // titles
        paint.setColor(AXIS_COLOR);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(r.getXTitle(), (left + right) / 2, bottom + (pad + text) * 2, paint);
        canvas.save();
        float yTitleX = pad + text, yTitleY = (top + bottom) / 2;
        canvas.rotate(-90, yTitleX, yTitleY);
        canvas.drawText(r.getYTitle(), yTitleX, yTitleY, paint);
        canvas.restore();
        paint.setTextSize(text * 1.2f);
        canvas.drawText(r.getChartTitle(), getWidth() / 2f, pad + text * 1.2f, paint);
    }

    /** Axis limits from the renderer; unset ones fall back to the data range (always holding 0 and 1). */
    private void computeRange() {
        double minX = 0, maxX = 1, minY = 0, maxY = 1;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries s = dataset.getSeriesAt(i);
            for (int k = 0; k < s.getItemCount(); k++) {
                minX = Math.min(minX, s.getX(k));
                maxX = Math.max(maxX, s.getX(k));
                minY = Math.min(minY, s.getY(k));
                maxY = Math.max(maxY, s.getY(k));
            }
        }
        xMin = Double.isNaN(renderer.getXAxisMin()) ? minX - 1 : renderer.getXAxisMin();
        xMax = Double.isNaN(renderer.getXAxisMax()) ? maxX + 1 : renderer.getXAxisMax();
        yMin = Double.isNaN(renderer.getYAxisMin()) ? minY : renderer.getYAxisMin();
        yMax = Double.isNaN(renderer.getYAxisMax()) ? maxY : renderer.getYAxisMax();
        if (!(xMax > xMin)) xMax = xMin + 1;
        if (!(yMax > yMin)) yMax = yMin + 1;
    }

    /** A 1, 2 or 5 times a power of ten step giving about five intervals over span. */
    private static double niceStep(double span) {
        double raw = span / 5, magnitude = Math.pow(10, Math.floor(Math.log10(raw))), f = raw / magnitude;
        return magnitude * (f <= 1 ? 1 : f <= 2 ? 2 : f <= 5 ? 5 : 10);
    }

    private float px(double x) {
        return (float) (left + (x - xMin) * (right - left) / (xMax - xMin));
    }

    private float py(double y) {
        return (float) (bottom - (y - yMin) * (bottom - top) / (yMax - yMin));
    }
}
