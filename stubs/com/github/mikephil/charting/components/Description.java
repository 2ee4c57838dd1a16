// Stand-in for part of the MPAndroidChart library (not served by any registry): a chart's description text.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
