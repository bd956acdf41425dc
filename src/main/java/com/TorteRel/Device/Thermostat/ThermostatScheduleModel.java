/*
 * Builds the wizard pages for one thermostat schedule entry. The pages are a required time
 * (default 10:20), a required choice of weekdays, and a required mode branch. HEAT, COOL and AUTO
 * each lead to their own temperature page limited to 6–35, and OFF leads to no further page. The
 * three temperature pages share the thermo_temp_title title.
 */
package com.TorteRel.Device.Thermostat;

import android.content.Context;

import com.torvoto.ViewHelper.CustomWizardPage.model.CustomWeekDaysChoicePage;
import com.torvoto.ViewHelper.CustomWizardPage.model.NumberChoicePage;
import com.torvoto.ViewHelper.CustomWizardPage.model.TimePage;
import com.tech.freak.wizardpager.model.AbstractWizardModel;
import com.tech.freak.wizardpager.model.BranchPage;
import com.tech.freak.wizardpager.model.PageList;

public class ThermostatScheduleModel extends AbstractWizardModel {

    /**
     * Public titles of the mode branch page and the temperature pages.
     */
    public static final String thermo_mode_title = "Thermostat Mode";
    public static final String thermo_temp_title = "Set Temperature";

    public ThermostatScheduleModel(Context context) {
        super(context);
    }


    @Override
    protected PageList onNewRootPageList() {
        // Each addBranch call returns the BranchPage, so the final setRequired(true) applies to
        // the mode choice itself.
        return new PageList(
                new TimePage(this, "Set Time")
                    .setTime(10, 20)
                    .setRequired(true),
                new CustomWeekDaysChoicePage(this, "Scheduled Days")
                    .setChoices()
                    .setRequired(true),
                new BranchPage(this, thermo_mode_title)
                    .addBranch("HEAT",
                            new NumberChoicePage(this, thermo_temp_title)
                                .setMinMax(6, 35)
                                .setRequired(true))
                    .addBranch("COOL",
                            new NumberChoicePage(this, thermo_temp_title)
                                    .setMinMax(6, 35)
                                    .setRequired(true))
                    .addBranch("AUTO",
                            new NumberChoicePage(this, thermo_temp_title)
                                    .setMinMax(6, 35)
                                    .setRequired(true))
                    .addBranch("OFF")
                    .setRequired(true));
    }
}
