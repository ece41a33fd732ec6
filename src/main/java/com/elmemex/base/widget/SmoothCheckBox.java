/*
 * Keeps one boolean and draws it in onDraw. The click listener and setChecked share the same path,
 * so both a tap and a programmatic change trigger a redraw.
 */
package com.elmemex.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A round check box: a ring, filled when checked; a tap toggles it. */
public class SmoothCheckBox extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke width only shows on the unchecked ring, because a checked circle is drawn
        // filled.
        paint.setStrokeWidth(3);
        setOnClickListener(v -> setChecked(!checked));
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side minus 2 px, so the stroke is not clipped; a 40×30
        // view gives 30/2 − 2 = 13.
        float r = Math.min(getWidth(), getHeight()) / 2f - 2;
        paint.setColor(checked ? Color.parseColor("#807704") : Color.GRAY);
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, paint);
    }
}
