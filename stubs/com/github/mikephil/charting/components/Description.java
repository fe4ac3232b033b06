/* Stand-in for MPAndroidChart 3.0.x (com.github.PhilJay:MPAndroidChart, not served by Maven Central): the chart's description label (used as a type only). */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
