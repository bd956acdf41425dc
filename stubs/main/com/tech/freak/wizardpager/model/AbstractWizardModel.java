// Stands in for the wizard pager library (com.tech.freak.wizardpager), which no registry serves.
package com.tech.freak.wizardpager.model;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A wizard: the page tree built by onNewRootPageList(). Page changes are passed on to the registered
 * listeners; save() and load() keep one Bundle per page key.
 */
public abstract class AbstractWizardModel implements ModelCallbacks {
    private final List<ModelCallbacks> mListeners = new ArrayList<>();
    private final PageList mRootPageList;

    public AbstractWizardModel(Context context) {
        mRootPageList = onNewRootPageList();
    }

    protected abstract PageList onNewRootPageList();

    @Override
    public void onPageDataChanged(Page page) {
        for (ModelCallbacks listener : new ArrayList<>(mListeners)) listener.onPageDataChanged(page);
    }

    @Override
    public void onPageTreeChanged() {
        for (ModelCallbacks listener : new ArrayList<>(mListeners)) listener.onPageTreeChanged();
    }

    public Page findByKey(String key) {
        return mRootPageList.findByKey(key);
    }

    public void load(Bundle savedValues) {
        if (savedValues == null) return;
        for (String key : savedValues.keySet()) {
            Page page = findByKey(key);
            if (page != null) page.resetData(savedValues.getBundle(key));
        }
    }

    public Bundle save() {
        Bundle bundle = new Bundle();
        for (Page page : getCurrentPageSequence()) bundle.putBundle(page.getKey(), page.getData());
        return bundle;
    }

    public void registerListener(ModelCallbacks listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(ModelCallbacks listener) {
        mListeners.remove(listener);
    }

    /** The pages in order; a BranchPage is followed only by the pages of its chosen branch. */
    public List<Page> getCurrentPageSequence() {
        ArrayList<Page> pages = new ArrayList<>();
        mRootPageList.flattenCurrentPageSequence(pages);
        return pages;
    }
}
