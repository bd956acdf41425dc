// Stands in for the wizard pager library (com.tech.freak.wizardpager), which no registry serves.
package com.tech.freak.wizardpager.model;

/**
 * Told when a page's data changes, or when a branch choice changes which pages are in the sequence.
 */
public interface ModelCallbacks {
    void onPageDataChanged(Page page);

    void onPageTreeChanged();
}
