// Stand-in for part of the MPAndroidChart library (not served by any registry): a chart's legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
