// Stands in for the wizard pager library (com.tech.freak.wizardpager), which no registry serves.
package com.tech.freak.wizardpager.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * An ordered list of pages: the root of a wizard model, or one branch of a BranchPage.
 */
public class PageList extends ArrayList<Page> {

    public PageList(Page... pages) {
        super(Arrays.asList(pages));
    }

    public Page findByKey(String key) {
        for (Page page : this) {
            Page found = page.findByKey(key);
            if (found != null) return found;
        }
        return null;
    }

    public void flattenCurrentPageSequence(ArrayList<Page> dest) {
        for (Page page : this) page.flattenCurrentPageSequence(dest);
    }
}
