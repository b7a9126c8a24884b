/*
 * Image-based on/off toggle: each click flips the state, swaps between the switch_on and
 * switch_off drawables, and tells an optional listener.
 */
package com.welvitix.slickwatchface.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.welvitix.slickwatchface.R;

public class CustomSwitch extends ImageView {

    public interface OnStateChangedListener{
        void onStateChanged(CustomSwitch sender, boolean isOn);
    }

    private boolean isOn = false;
    private OnStateChangedListener delegate = null;

    public CustomSwitch(Context context) {
        super(context);
        init(context);
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs from every constructor; the closing setOn(isOn) shows the off image at construction,
     * before any listener can be registered.
     */
    public void init(Context context) {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setOn(!isOn);
            }
        });

        setOn(isOn);
    }

    /**
     * The listener fires on every call, including when the state does not change, so programmatic
     * calls notify it just as clicks do.
     */
    public void setOn(boolean isOn) {
        this.isOn = isOn;
        this.setImageResource(isOn ? R.drawable.switch_on : R.drawable.switch_off);
        if(this.delegate != null)
            delegate.onStateChanged(this, isOn);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.delegate = listener;
    }

    public boolean isOn() {
        return this.isOn;
    }
}
