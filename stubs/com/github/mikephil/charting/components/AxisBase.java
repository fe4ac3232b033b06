/* Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by Maven Central): an axis's lines and its label formatter. */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private int gridColor = 0xFF808080;
    private int axisLineColor = 0xFF808080;
    private IAxisValueFormatter valueFormatter;

    public int getGridColor() { return gridColor; }
    public void setGridColor(int gridColor) { this.gridColor = gridColor; }
    public int getAxisLineColor() { return axisLineColor; }
    public void setAxisLineColor(int axisLineColor) { this.axisLineColor = axisLineColor; }
    public IAxisValueFormatter getValueFormatter() { return valueFormatter; }
    public void setValueFormatter(IAxisValueFormatter valueFormatter) { this.valueFormatter = valueFormatter; }
}
