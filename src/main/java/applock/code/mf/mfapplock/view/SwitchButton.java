/*
 * Draws an on/off switch itself instead of using a button drawable. onMeasure sizes it to a
 * default of 52 × 32 dp plus padding, unless the parent fixes or caps the size. onDraw paints a
 * pill-shaped track over the padded area, with a white circle at the left or right end according
 * to the checked state. setChecked and setBackColorRes both invalidate, so the next onDraw shows
 * the new state or colour; the toggle on tap comes from CompoundButton once the view is clickable.
 */
package applock.code.mf.mfapplock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * A drawn on/off switch: a rounded track in the back colour and a white thumb, at the right when
 * checked. A tap toggles it through CompoundButton's own click handling.
 */
public class SwitchButton extends CompoundButton {

    /**
     * Default content size in dp; onMeasure turns it into pixels and then adds padding.
     */
    private static final int DEFAULT_WIDTH_DP = 52;
    private static final int DEFAULT_HEIGHT_DP = 32;
    private static final int DEFAULT_BACK_COLOR = 0xFFBDBDBD;

    /**
     * The paints and the rect are reused on every onDraw, not allocated per frame.
     */
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF trackRect = new RectF();

    /**
     * Track colour read by onDraw; it changes only through setBackColorRes.
     */
    private int backColor = DEFAULT_BACK_COLOR;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        // Removes CompoundButton's own drawable, so only what onDraw paints is shown.
        setButtonDrawable(null);
        thumbPaint.setColor(Color.WHITE);
    }

    @SuppressWarnings("deprecation")
    public void setBackColorRes(int colorRes) {
        // Resolves the colour resource to an ARGB value now and keeps it; invalidate makes the
        // next draw use it.
        backColor = getResources().getColor(colorRes);
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        // Invalidating here moves the thumb on the next draw even when the state is set from code
        // rather than by a tap.
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // A zero or negative padded area, for example padding wider than the view, draws nothing.
        if (right - left <= 0 || height <= 0) {
            return;
        }
        // A radius of half the height makes both track ends semicircles.
        float radius = height / 2f;
        trackRect.set(left, top, right, bottom);
        trackPaint.setColor(backColor);
        canvas.drawRoundRect(trackRect, radius, radius, trackPaint);

        // The thumb sits a tenth of the height inside the track edge: a 32 px track gives radius
        // 16, inset 3.2 and thumb radius 12.8.
        float inset = height * 0.1f;
        float thumbRadius = radius - inset;
        // The thumb centre is one track radius in from the chosen end, so it shares its centre
        // with that rounded end.
        float thumbCenterX = isChecked() ? right - radius : left + radius;
        canvas.drawCircle(thumbCenterX, top + radius, thumbRadius, thumbPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Rounds dp to whole pixels: at density 2.0, 52 dp gives (int) 104.5 = 104 px, before the
        // left and right padding are added.
        int defaultWidth = (int) (DEFAULT_WIDTH_DP * density + 0.5f) + getPaddingLeft() + getPaddingRight();
        int defaultHeight = (int) (DEFAULT_HEIGHT_DP * density + 0.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(measureDimension(defaultWidth, widthMeasureSpec),
                measureDimension(defaultHeight, heightMeasureSpec));
    }

    private static int measureDimension(int defaultSize, int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // EXACTLY takes the parent's size, AT_MOST caps the default by it, and any other mode
        // returns the default unchanged.
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        if (mode == MeasureSpec.AT_MOST) {
            return Math.min(defaultSize, size);
        }
        return defaultSize;
    }
}
