/* Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by Maven Central): a View that draws each data set's entries as a line (a horizontal
 * bezier curve in that mode) scaled to its bounds, with a dot on every entry. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private LineData data;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground = true;
    private int borderColor = 0xFF000000;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The axes, legend and description are held here but never drawn by this stub. The touch,
     * drag, scale, grid-background and border settings are stored without any effect.
     * MPAndroidChart draws all of these and handles touch gestures.
     */
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public void setDescription(Description description) { this.description = description; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setDrawGridBackground(boolean enabled) { drawGridBackground = enabled; }
    public void setBorderColor(int color) { borderColor = color; }
    public LineData getData() { return data; }
    public void setData(LineData data) { this.data = data; }

    /**
     * Only the data lines and entry dots are drawn, unlike MPAndroidChart, which also renders
     * axes, labels, grid and legend.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) return;
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        float margin = 0f;
        float density = getResources().getDisplayMetrics().density;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry entry : set.getEntries()) {
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
            margin = Math.max(margin, (set.getCircleRadius() + set.getLineWidth()) * density);
        }
        float left = getPaddingLeft() + margin, top = getPaddingTop() + margin;
        float width = getWidth() - getPaddingRight() - margin - left;
        float height = getHeight() - getPaddingBottom() - margin - top;
        float rangeX = maxX > minX ? maxX - minX : 1f, rangeY = maxY > minY ? maxY - minY : 1f;
        for (LineDataSet set : data.getDataSets()) {
            int count = set.getEntries().size();
            float[] points = new float[count * 2];
            Path path = new Path();
            for (int i = 0; i < count; i++) {
                Entry entry = set.getEntries().get(i);
                float x = left + (entry.getX() - minX) / rangeX * width;
                float y = top + height - (entry.getY() - minY) / rangeY * height;
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                    float middleX = (points[2 * i - 2] + x) / 2;
                    path.cubicTo(middleX, points[2 * i - 1], middleX, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                points[2 * i] = x;
                points[2 * i + 1] = y;
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * density);
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            if (!set.isDrawCirclesEnabled()) continue;
            paint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < count; i++) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(points[2 * i], points[2 * i + 1], set.getCircleRadius() * density, paint);
                paint.setColor(set.getCircleColorHole());
                canvas.drawCircle(points[2 * i], points[2 * i + 1], set.getCircleRadius() * density / 2, paint);
            }
        }
    }
}
