package com.elvalio.itelmobiledialer.did;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * The app's own on/off switch: a Checkable view that a click toggles, drawn as a plain bar with a
 * knob, green at the right when checked, grey at the left when not.
 */
public class SwitchButton extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton buttonView, boolean isChecked);
    }

    private boolean checked;
    private boolean initialized;
    private OnCheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /** True once the state has been set, by code or by the user. */
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setChecked(boolean checked) {
        // Set even when the state does not change, so a first setChecked(false) still marks the
        // switch set.
        initialized = true;
        // The same value neither redraws nor notifies. A change made by code notifies the listener
        // just as a click does.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public boolean performClick() {
        // Toggled before super, so OnClickListeners already see the new state.
        toggle();
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Default 48x24 dp unless the spec fixes it, e.g. density 2 -> 96x48 px.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (24 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        paint.setColor(checked ? Color.rgb(76, 175, 80) : Color.rgb(176, 176, 176));
        canvas.drawRoundRect(0, 0, w, h, h / 2f, h / 2f, paint);
        paint.setColor(Color.WHITE);
        // The knob is 2 px smaller than half the height, e.g. h 48 -> radius 22. It sits at the
        // right end when checked.
        canvas.drawCircle(checked ? w - h / 2f : h / 2f, h / 2f, h / 2f - 2, paint);
    }
}
