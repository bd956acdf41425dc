// Stands in for the wizard pager library (com.tech.freak.wizardpager), which no registry serves.
package com.tech.freak.wizardpager.model;

/**
 * A page where any number of the choices can be picked; they are stored as an ArrayList<String> under
 * SIMPLE_DATA_KEY, in the order of the choices.
 */
public class MultipleFixedChoicePage extends SingleFixedChoicePage {

    public MultipleFixedChoicePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }
}
