package com.torvoto.ViewHelper.CustomWizardPage.model;

import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.MultipleFixedChoicePage;

/**
 * Multiple choice page of the days of the week; the chosen day names ("Monday", ...) are stored as
 * an ArrayList<String> under SIMPLE_DATA_KEY.
 */
public class CustomWeekDaysChoicePage extends MultipleFixedChoicePage {

    public CustomWeekDaysChoicePage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }

    /**
     * Returns this so it chains after the constructor. These names are also the stored values, so
     * renaming one changes what gets saved.
     */
    public CustomWeekDaysChoicePage setChoices() {
        setChoices("Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday");
        return this;
    }
}
