/*
 * Defines the three required pages of the wizard that builds a blind schedule entry: a time with a
 * preset value, the days of the week, and an OPEN or CLOSE choice.
 */
package com.TorteRel.Device.Blind;

import android.content.Context;

import com.torvoto.ViewHelper.CustomWizardPage.model.CustomWeekDaysChoicePage;
import com.torvoto.ViewHelper.CustomWizardPage.model.TimePage;
import com.tech.freak.wizardpager.model.AbstractWizardModel;
import com.tech.freak.wizardpager.model.PageList;
import com.tech.freak.wizardpager.model.SingleFixedChoicePage;

public class BlindScheduleWizardModel extends AbstractWizardModel {


    /**
     * Page title under which the OPEN or CLOSE choice is stored, so other code can read the choice
     * using this key.
     */
    public static final String model_option_title = "Blind Option";

    public BlindScheduleWizardModel(Context context) {

        super(context);

    }

    @Override

    protected PageList onNewRootPageList() {

        // The option labels must stay "OPEN" and "CLOSE" to match Blind's schedule label
        // constants.
        return new PageList(new TimePage(this, "Set Time").setTime(10,20).setRequired(true),
                new CustomWeekDaysChoicePage(this, "Scheduled Days").setChoices().setRequired(true),
                new SingleFixedChoicePage(this, model_option_title)
                        .setChoices("OPEN", "CLOSE").setRequired(true)
        );

    }

}
