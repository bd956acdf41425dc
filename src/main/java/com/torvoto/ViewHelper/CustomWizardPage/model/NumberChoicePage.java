/*
 * Wizard page model for a whole number. setMinMax records the bounds and getMin and getMax return
 * them, while createFragment hands NumberChoiceFragment.create only this page's key.
 */
package com.torvoto.ViewHelper.CustomWizardPage.model;

import android.support.v4.app.Fragment;

import com.torvoto.ViewHelper.CustomWizardPage.ui.NumberChoiceFragment;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;

/**
 * Wizard page holding a whole number from mMin to mMax, stored as text under SIMPLE_DATA_KEY.
 */
public class NumberChoicePage extends Page {
    /**
     * Both stay 0 until setMinMax runs, and the pair is stored as given, without reordering.
     */
    private int mMin, mMax;

    public NumberChoicePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return NumberChoiceFragment.create(getKey());
    }

    /**
     * Returns this so it can be chained onto the constructor while the wizard model builds its
     * pages.
     */
    public NumberChoicePage setMinMax(int min, int max) {
        mMin = min;
        mMax = max;
        return this;
    }

    public int getMin() {
        return mMin;
    }

    public int getMax() {
        return mMax;
    }
}
