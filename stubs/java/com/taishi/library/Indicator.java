// Stand-in for musicindicator's Indicator (com.taishi-y:musicindicator is not served): a "now
// playing" view of bouncing bars, which move while the view is shown.
package com.taishi.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class Indicator extends View {
    /**
     * The bar count and colour are fixed here, and attrs is passed only to View. The library's
     * Indicator takes its bar count, colour and timing from XML attributes.
     */
    private static final int BARS = 4;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Indicator(Context context) { this(context, null); }

    public Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float barWidth = getWidth() / (BARS * 2f - 1f);
        double t = SystemClock.uptimeMillis() / 250.0;
        for (int i = 0; i < BARS; i++) {
            float level = (float) (0.55 + 0.45 * Math.sin(t + i * 1.7));
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() * (1f - level), left + barWidth, getHeight(), paint);
        }
        if (isShown()) postInvalidateOnAnimation();
    }
}
