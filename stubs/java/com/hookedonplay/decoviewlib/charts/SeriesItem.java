// Stand-in for DecoView's SeriesItem (android-DecoView-charting is not served): one arc of a
// DecoView: its colours (a gradient along the arc, first to last), range, start position and looks.
package com.hookedonplay.decoviewlib.charts;

import android.view.animation.Interpolator;

public final class SeriesItem {
    public final int[] colors;
    public final float minValue, maxValue, initialValue, lineWidth;
    public final long spinDuration;
    public final Interpolator interpolator;
    public final boolean showPointWhenEmpty, spinClockwise, capRounded;
    public final int shadowColor;

    private SeriesItem(Builder b) {
        colors = b.colors;
        minValue = b.minValue;
        maxValue = b.maxValue;
        initialValue = b.initialValue;
        lineWidth = b.lineWidth;
        spinDuration = b.spinDuration;
        interpolator = b.interpolator;
        showPointWhenEmpty = b.showPointWhenEmpty;
        spinClockwise = b.spinClockwise;
        capRounded = b.capRounded;
        shadowColor = b.shadowColor;
    }

    public static final class Builder {
        private final int[] colors;
        private float minValue = 0f, maxValue = 100f, initialValue = 0f, lineWidth = 30f;
        private long spinDuration = 1000;
        private Interpolator interpolator;
        private boolean showPointWhenEmpty = true, spinClockwise = true, capRounded = true;
        private int shadowColor;

        public Builder(int color, int... moreColors) {
            colors = new int[moreColors.length + 1];
            colors[0] = color;
            System.arraycopy(moreColors, 0, colors, 1, moreColors.length);
        }

        /**
         * setRange accepts any values here, including a minimum at or above the maximum, while
         * DecoView's builder throws IllegalArgumentException when minValue is not below maxValue.
         */
        public Builder setRange(float minValue, float maxValue, float initialValue) {
            this.minValue = minValue;
            this.maxValue = maxValue;
            this.initialValue = initialValue;
            return this;
        }

        public Builder setInterpolator(Interpolator interpolator) { this.interpolator = interpolator; return this; }

        public Builder setLineWidth(float lineWidth) { this.lineWidth = lineWidth; return this; }

        public Builder setSpinDuration(long spinDuration) { this.spinDuration = spinDuration; return this; }

        public Builder setShowPointWhenEmpty(boolean show) { showPointWhenEmpty = show; return this; }

        public Builder setSpinClockwise(boolean clockwise) { spinClockwise = clockwise; return this; }

        public Builder setCapRounded(boolean rounded) { capRounded = rounded; return this; }

        public Builder setShadowColor(int shadowColor) { this.shadowColor = shadowColor; return this; }

        public SeriesItem build() { return new SeriesItem(this); }
    }
}
