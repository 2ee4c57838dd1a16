// Stand-in for part of the MPAndroidChart library (not served by any registry): a value axis of a line chart.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    protected boolean drawGridLines = true;

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }
}
