/*
 * Draws a stroked GradientDrawable behind the text of a TextView, and setBackgroundColor sets that
 * drawable's fill instead of the view background. onMeasure widens the view by twice the inset.
 * onDraw stretches the drawable from just left of the left padding to the view's right and bottom
 * edges. Each border or fill change invalidates the view so it redraws.
 */
package app.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class BorderedTextView extends TextView {
    public final GradientDrawable border;
    public int inset;

    public BorderedTextView(final Context context) {
        this(context, null);
    }

    public void setBorder(int width, int color) {
        applyBorder(width, color, 0);
    }

    public void applyBorder(int width, int color, int radius) {
        border.setStroke(width, color);
        border.setCornerRadius(radius);
        invalidate();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // The left edge starts inset pixels before the text padding, and the top follows the top
        // padding.
        border.setBounds(getPaddingLeft() - inset, getPaddingTop(), getWidth(), getHeight());
        border.draw(canvas);
        super.onDraw(canvas);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With an inset of 4px (2dp at density 2.0), a measured width of 100px becomes 108px.
        setMeasuredDimension(getMeasuredWidth() + inset * 2, getMeasuredHeight());
    }

    @Override
    public void setBackgroundColor(int color) {
        border.setColor(color);
        invalidate();
    }

    public BorderedTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BorderedTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        border = new GradientDrawable();
        border.setStroke(0, 0xFF333333);
        border.setColor(0);
        // 2dp converted to pixels for this display and truncated by the int cast.
        inset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, context.getResources().getDisplayMetrics());
    }
}
