/*
 * Preference category that uses the core_preference_category layout whichever constructor builds
 * it.
 */
package com.selvolio.android.view.preference;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

import androidx.annotation.VisibleForTesting;

import com.selvolio.android.R;

public class MaterialPreferenceCategory extends PreferenceCategory {

    public MaterialPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Reaches init through the three-argument constructor.
        this(context, attrs, defStyleAttr);
    }

    public MaterialPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MaterialPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaterialPreferenceCategory(Context context) {
        super(context);
        init();
    }

    /**
     * The other constructors call init after super, so a subclass override runs before that
     * subclass's own fields are initialised.
     */
    @VisibleForTesting
    protected void init() {
        setLayoutResource(R.layout.core_preference_category);
    }
}
