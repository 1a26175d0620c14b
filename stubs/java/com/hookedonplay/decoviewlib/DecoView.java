// Stand-in for DecoView (android-DecoView-charting is not served): draws each added series as a
// ring arc from the top, sweeping in proportion to its position in its range; moveTo animates a
// series to a new position.
package com.hookedonplay.decoviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {
    public enum VertGravity { GRAVITY_VERTICAL_CENTER, GRAVITY_VERTICAL_FILL }

    public enum HorizGravity { GRAVITY_HORIZONTAL_CENTER, GRAVITY_HORIZONTAL_FILL }

    private final List<SeriesItem> series = new ArrayList<>();
    private final List<Float> positions = new ArrayList<>();
    private final List<ValueAnimator> running = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private VertGravity vertGravity = VertGravity.GRAVITY_VERTICAL_CENTER;
    private HorizGravity horizGravity = HorizGravity.GRAVITY_HORIZONTAL_CENTER;

    public DecoView(Context context) { this(context, null); }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setVertGravity(VertGravity gravity) { vertGravity = gravity; invalidate(); }

    public void setHorizGravity(HorizGravity gravity) { horizGravity = gravity; invalidate(); }

    /** Stops every running move. */
    public void executeReset() {
        for (ValueAnimator animator : new ArrayList<>(running)) animator.cancel();
        running.clear();
    }

    public void deleteAll() {
        executeReset();
        series.clear();
        positions.clear();
        invalidate();
    }

    /** Returns the index that moveTo takes. */
    public int addSeries(SeriesItem item) {
        series.add(item);
        positions.add(item.initialValue);
        invalidate();
        return series.size() - 1;
    }

    /** Animates over the series' spin duration. */
    public void moveTo(int index, float position) { moveTo(index, position, series.get(index).spinDuration); }

    public void moveTo(final int index, float position, long durationMs) {
        SeriesItem item = series.get(index);
        // Starts from the position currently drawn, so a move begun partway through another one
        // continues from where the ring is.
        final ValueAnimator animator = ValueAnimator.ofFloat(positions.get(index), position);
        animator.setDuration(durationMs);
        if (item.interpolator != null) animator.setInterpolator(item.interpolator);
        animator.addUpdateListener(a -> {
            if (index < positions.size()) positions.set(index, (Float) a.getAnimatedValue());
            invalidate();
        });
        running.add(animator);
        animator.start();
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float side = Math.min(width, height);
        float w = horizGravity == HorizGravity.GRAVITY_HORIZONTAL_FILL ? width : side;
        float h = vertGravity == VertGravity.GRAVITY_VERTICAL_FILL ? height : side;
        float cx = getPaddingLeft() + width / 2f, cy = getPaddingTop() + height / 2f;
        for (int i = 0; i < series.size(); i++) {
            SeriesItem item = series.get(i);
            float inset = item.lineWidth / 2f;
            bounds.set(cx - w / 2f + inset, cy - h / 2f + inset, cx + w / 2f - inset, cy + h / 2f - inset);
            // If maxValue equals minValue, this is NaN at minValue, which survives the clamp and
            // fails the fraction > 0 test. At any other position it is an infinity, which the
            // clamp turns into 1 or 0.
            float fraction = (positions.get(i) - item.minValue) / (item.maxValue - item.minValue);
            fraction = Math.max(0f, Math.min(1f, fraction));
            paint.setStrokeWidth(item.lineWidth);
            paint.setStrokeCap(item.capRounded ? Paint.Cap.ROUND : Paint.Cap.BUTT);
            if (item.colors.length > 1) {
                SweepGradient gradient = new SweepGradient(cx, cy, item.colors, null);
                Matrix rotation = new Matrix();
                rotation.setRotate(-90f, cx, cy);
                gradient.setLocalMatrix(rotation);
                paint.setShader(gradient);
            } else {
                paint.setShader(null);
                paint.setColor(item.colors[0]);
            }
            if (item.shadowColor != 0) paint.setShadowLayer(inset, 0f, 0f, item.shadowColor);
            else paint.clearShadowLayer();
            if (fraction > 0f) {
                canvas.drawArc(bounds, -90f, (item.spinClockwise ? 360f : -360f) * fraction, false, paint);
            } else if (item.showPointWhenEmpty) {
                canvas.drawPoint(bounds.centerX(), bounds.top, paint);
            }
        }
    }
}
