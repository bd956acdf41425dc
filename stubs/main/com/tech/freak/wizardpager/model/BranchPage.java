// Stands in for the wizard pager library (com.tech.freak.wizardpager), which no registry serves.
package com.tech.freak.wizardpager.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A single choice page whose choices are branches: the pages of the chosen branch follow it in the
 * sequence, keyed "<choice>:<title>".
 */
public class BranchPage extends SingleFixedChoicePage {
    private final Map<String, PageList> mBranches = new LinkedHashMap<>();

    public BranchPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    public BranchPage addBranch(String choice, Page... childPages) {
        PageList pages = new PageList(childPages);
        for (Page page : pages) page.setParentKey(choice);
        mBranches.put(choice, pages);
        mChoices.add(choice);
        return this;
    }

    @Override
    public Page findByKey(String key) {
        if (getKey().equals(key)) return this;
        for (PageList pages : mBranches.values()) {
            Page found = pages.findByKey(key);
            if (found != null) return found;
        }
        return null;
    }

    @Override
    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        super.flattenCurrentPageSequence(dest);
        PageList chosen = mBranches.get(mData.getString(SIMPLE_DATA_KEY));
        if (chosen != null) chosen.flattenCurrentPageSequence(dest);
    }

    @Override
    public void notifyDataChanged() {
        mCallbacks.onPageTreeChanged();
        super.notifyDataChanged();
    }
}
