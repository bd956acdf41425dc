// Stands in for the wizard pager library (com.tech.freak.wizardpager), which no registry serves.
package com.tech.freak.wizardpager.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One wizard step. Its value is kept in getData() under SIMPLE_DATA_KEY; the key is the title, prefixed
 * with the branch choice ("HEAT:Set Temperature") when the page sits in a branch.
 */
public abstract class Page {
    public static final String SIMPLE_DATA_KEY = "_";

    protected ModelCallbacks mCallbacks;
    protected Bundle mData = new Bundle();
    protected String mTitle;
    protected boolean mRequired = false;
    protected String mParentKey;

    protected Page(ModelCallbacks callbacks, String title) {
        mCallbacks = callbacks;
        mTitle = title;
    }

    public abstract Fragment createFragment();

    public Bundle getData() {
        return mData;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getKey() {
        return mParentKey != null ? mParentKey + ":" + mTitle : mTitle;
    }

    void setParentKey(String parentKey) {
        mParentKey = parentKey;
    }

    public boolean isRequired() {
        return mRequired;
    }

    public Page setRequired(boolean required) {
        mRequired = required;
        return this;
    }

    /** A page is completed once it holds a non-empty value (a text, or a list of choices). */
    public boolean isCompleted() {
        // Unlike the library, where a plain Page always counts as completed, every page here needs
        // a non-empty value.
        Object value = mData.get(SIMPLE_DATA_KEY);
        if (value instanceof Collection) return !((Collection<?>) value).isEmpty();
        return value != null && !value.toString().isEmpty();
    }

    public Page findByKey(String key) {
        return getKey().equals(key) ? this : null;
    }

    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        dest.add(this);
    }

    public void resetData(Bundle data) {
        mData = data;
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        mCallbacks.onPageDataChanged(this);
    }
}
