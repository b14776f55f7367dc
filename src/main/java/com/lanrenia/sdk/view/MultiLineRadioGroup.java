/*
 * Hooks every RadioButton found in each added child's subtree with one listener and tracks the
 * checked id itself. When a button becomes checked, the listener records its id, unchecks the one
 * checked before and reports the new id to the listener the caller set.
 */
package com.lanrenia.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose RadioButtons may stand in nested layouts (several rows); only one of them is
 * checked at a time across the rows.
 */
public class MultiLineRadioGroup extends RadioGroup {
    private OnCheckedChangeListener listener;
    /**
     * NO_ID until the first check; findViewById(NO_ID) finds nothing, so the first check unchecks
     * no button.
     */
    private int checkedId = View.NO_ID;

    private final CompoundButton.OnCheckedChangeListener childListener = (button, isChecked) -> {
        // Unchecks and rechecks of the same id are ignored, which also keeps the setChecked(false)
        // below from looping back.
        if (!isChecked || button.getId() == checkedId) {
            return;
        }
        View old = findViewById(checkedId);
        // The new id is stored before the old button is unchecked, so the callback fired by that
        // uncheck already sees the new id and returns.
        checkedId = button.getId();
        if (old instanceof RadioButton) {
            ((RadioButton) old).setChecked(false);
        }
        if (listener != null) {
            listener.onCheckedChanged(this, checkedId);
        }
    };

    public MultiLineRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only buttons already inside the child when it is added get the listener; buttons added
        // to a nested layout later are not bound.
        bind(child);
    }

    private void bind(View view) {
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(childListener);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bind(group.getChildAt(i));
            }
        }
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Kept here rather than passed to RadioGroup, so it hears only the changes made through
        // childListener.
        this.listener = listener;
    }

    @Override
    public int getCheckedRadioButtonId() {
        // Returns the tracked id, NO_ID before any button is checked.
        return checkedId;
    }
}
