/* Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by Maven Central): one line's entries and its look. */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {
    public enum Mode { LINEAR, HORIZONTAL_BEZIER }

    private final List<Entry> entries;
    private final String label;
    private boolean drawFilled;
    private boolean drawValues = true;
    private boolean drawCircles = true;
    private Mode mode = Mode.LINEAR;
    private float valueTextSize = 9f;
    private float lineWidth = 1f;
    private float circleRadius = 4f;
    private int circleColor = 0xFF8CEAFF;
    private int circleColorHole = 0xFFFFFFFF;
    private int color = 0xFF8CEAFF;
    private int fillColor = 0xFF8CEAFF;
    private int valueTextColor = 0xFF000000;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<Entry> getEntries() { return entries; }
    public void setDrawFilled(boolean drawFilled) { this.drawFilled = drawFilled; }
    public void setDrawValues(boolean drawValues) { this.drawValues = drawValues; }
    public void setDrawCircles(boolean drawCircles) { this.drawCircles = drawCircles; }
    public boolean isDrawCirclesEnabled() { return drawCircles; }
    public Mode getMode() { return mode; }
    public void setMode(Mode mode) { this.mode = mode; }
    public float getValueTextSize() { return valueTextSize; }
    /**
     * Keeps the size as given, whereas MPAndroidChart converts it from dp to pixels.
     */
    public void setValueTextSize(float valueTextSize) { this.valueTextSize = valueTextSize; }
    public float getLineWidth() { return lineWidth; }
    /**
     * Keeps the width as given, whereas MPAndroidChart limits it to a fixed range and converts it
     * from dp to pixels.
     */
    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
    public float getCircleRadius() { return circleRadius; }
    public void setCircleRadius(float circleRadius) { this.circleRadius = circleRadius; }
    public int getCircleColor() { return circleColor; }
    public void setCircleColor(int circleColor) { this.circleColor = circleColor; }
    public int getCircleColorHole() { return circleColorHole; }
    public void setCircleColorHole(int circleColorHole) { this.circleColorHole = circleColorHole; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getFillColor() { return fillColor; }
    public void setFillColor(int fillColor) { this.fillColor = fillColor; }
    public int getValueTextColor() { return valueTextColor; }
    public void setValueTextColor(int valueTextColor) { this.valueTextColor = valueTextColor; }
}
