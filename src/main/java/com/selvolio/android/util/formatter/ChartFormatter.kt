/*
 * Sets up an MPAndroidChart line chart as a static, non-interactive trend line, fills it from an
 * int array, and widens it past the screen width. initializeFormatting sets up axes, touch,
 * background and legend, and keeps the x axis on but blank through EmptyAxisFormatter. fillData
 * only builds and sets the line data and does no axis setup. updateChartSize is separate and only
 * changes the layout width.
 */
package com.selvolio.android.util.formatter

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.util.DisplayMetrics
import com.selvolio.android.VpnApplication
import com.selvolio.android.util.DensityUtils
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

object ChartFormatter {
    fun initializeFormatting(chart: LineChart) {
        chart.xAxis.apply {
            setEnabled(true)
            textSize = 11f
            position = XAxis.XAxisPosition.BOTTOM
            setAvoidFirstLastClipping(true)
            // Moves the bottom labels by 5 dp against the axis's default offset; dpToPx converts
            // for the current display density.
            yOffset = -1 * DensityUtils.dpToPx(chart.context,5).toFloat()
            gridColor = Color.TRANSPARENT
            textColor = Color.WHITE
            axisLineColor = Color.TRANSPARENT
            // Every label formats to an empty string, so the axis line and labels take space but
            // show no text.
            valueFormatter = EmptyAxisFormatter
        }
        chart.axisRight.setEnabled(false)
        chart.axisLeft.setEnabled(false)
        chart.setTouchEnabled(false)
        chart.setDragEnabled(false)
        chart.setScaleEnabled(false)
        chart.setBackgroundColor(Color.TRANSPARENT)
        chart.setDescription(null)
        chart.setDrawGridBackground(false)
        chart.setBorderColor(Color.WHITE)
        chart.legend.setEnabled(false)
    }

    fun fillData(chart: LineChart, graph: IntArray): Boolean {
        // hasData is false when every sample is zero, and also for an empty array.
        val hasData = !isEmpty(graph)
        val data = if (!hasData) {
            // When the fingerprint is null and there is no data, the method returns without
            // touching the chart.
            if (Build.FINGERPRINT == null)
                return false
            // A fixed seven-point series is drawn in place of all-zero input, but the method still
            // returns false.
            intArrayOf(25, 30, 15, 17, 22, 41, 35)
        } else graph
        val resourceProvider =
            VpnApplication.getResourceProvider(chart.context)
        val chartColor: Int = resourceProvider.vpnUiColors.lineChartColor
        val values: ArrayList<Entry> = ArrayList<Entry>()
        // The array index is the x value and the sample is the y value, so [3, 0, 5] gives points
        // (0,3), (1,0), (2,5).
        for (i in data.indices) {
            values.add(Entry(i.toFloat(), data[i].toFloat()))
        }

        val dataSet = LineDataSet(values, "")
        dataSet.apply {
            setDrawFilled(false)
            setDrawValues(false)
            setDrawCircles(true)
            mode = LineDataSet.Mode.HORIZONTAL_BEZIER
            valueTextSize = 12f
            lineWidth = 2f
            circleRadius = 5f
            setCircleColor(chartColor)
            setCircleColorHole(chartColor)
            color = chartColor
            fillColor = Color.TRANSPARENT
            valueTextColor = Color.WHITE
        }

        chart.data = LineData(dataSet)
        chart.invalidate()
        // Reports whether real samples were drawn, not whether anything was drawn.
        return hasData
    }

    fun updateChartSize(activity: Activity, chart: LineChart) {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        // Makes the chart 36 dp wider than the display; at density 3 on a 1080 px screen that is
        // 1188 px.
        val width = metrics.widthPixels + DensityUtils.dpToPx(activity, 36)
        chart.layoutParams.width = width
        chart.invalidate()
    }

    internal fun isEmpty(graph: IntArray): Boolean {
        var isEmpty = true
        for (data in graph) {
            // Any nonzero sample makes the result false, and the loop scans the whole array
            // without stopping early.
            isEmpty = isEmpty && data == 0
        }
        return isEmpty
    }

}
