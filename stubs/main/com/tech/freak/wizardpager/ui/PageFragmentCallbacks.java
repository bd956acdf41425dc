// Stands in for the wizard pager library (com.tech.freak.wizardpager), which no registry serves.
package com.tech.freak.wizardpager.ui;

import com.tech.freak.wizardpager.model.Page;

/**
 * Implemented by the activity that hosts the page fragments: finds a page by its key.
 */
public interface PageFragmentCallbacks {
    Page onGetPage(String key);
}
