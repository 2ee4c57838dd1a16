// Stand-in for part of the MPAndroidChart library (not served by any registry): a part of a chart that can be
// switched off (description, legend, axis).
package com.github.mikephil.charting.components;

public class ComponentBase {
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
