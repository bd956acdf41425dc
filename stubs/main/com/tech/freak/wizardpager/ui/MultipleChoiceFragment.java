// Stands in for the wizard pager library (com.tech.freak.wizardpager), which no registry serves.
package com.tech.freak.wizardpager.ui;

/**
 * Lists the choices of a MultipleFixedChoicePage, any of which can be checked (see SingleChoiceFragment).
 */
public class MultipleChoiceFragment extends SingleChoiceFragment {

    public static MultipleChoiceFragment create(String key) {
        return withKey(new MultipleChoiceFragment(), key);
    }
}
