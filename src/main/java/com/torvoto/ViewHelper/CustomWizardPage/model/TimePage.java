/*
 * Wizard page model for a time of day. The value lives as text in the page's data bundle, and
 * getTime turns it into a SimpleHHMMFormat. While nothing is stored, getTime falls back to the
 * hour and minute given by setTime. setValue writes the text and tells the model through
 * notifyDataChanged.
 */
package com.torvoto.ViewHelper.CustomWizardPage.model;

import android.support.v4.app.Fragment;

import com.torvoto.ViewHelper.CustomWizardPage.ui.TimeFragment;
import com.torvoto.ViewHelper.SimpleHHMMFormat;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;

/**
 * Wizard page holding a time of day as text under SIMPLE_DATA_KEY; setTime gives the time used
 * until one is stored.
 */
public class TimePage extends Page {
    /**
     * These are only the default; once a value is stored, getTime ignores them.
     */
    private int mHour, mMinute;

    public TimePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    @Override
    public Fragment createFragment() {
        return TimeFragment.create(getKey());
    }

    public TimePage setTime(int hour, int minute) {
        mHour = hour;
        mMinute = minute;
        return this;
    }

    public SimpleHHMMFormat getTime() {
        // Stored text wins over the default. After setTime(7, 30) with nothing stored, getTime
        // builds the time from 7 and 30; once setValue has run, it parses the stored text instead.
        String stored = mData.getString(SIMPLE_DATA_KEY);
        return stored != null ? new SimpleHHMMFormat(stored) : new SimpleHHMMFormat(mHour, mMinute);
    }

    public void setValue(String value) {
        mData.putString(SIMPLE_DATA_KEY, value);
        notifyDataChanged();
    }
}
