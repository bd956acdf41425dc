package com.TorteRel.Schedule;

import android.content.Context;
import android.util.Log;

import com.torvoto.ViewHelper.CustomWizardPage.model.TimePage;
import com.tech.freak.wizardpager.model.AbstractWizardModel;
import com.tech.freak.wizardpager.model.MultipleFixedChoicePage;
import com.tech.freak.wizardpager.model.PageList;
import com.tech.freak.wizardpager.model.SingleFixedChoicePage;

public class OneOptionScheduleWizardModel extends AbstractWizardModel {

    private final String TAG = getClass().getSimpleName();

    String options[];
    String option_title;

    public OneOptionScheduleWizardModel(Context context) {
        super(context);
    }

    public OneOptionScheduleWizardModel(Context context,String option_title, String ... options) {
        super(context);
        Log.e(TAG, "OneOptionScheduleWizardModel: options[0]: "+options[0] );
    }

    @Override
    protected PageList onNewRootPageList() {
        Log.e(TAG, "onNewRootPageList: is options here?"+options[0] );
        return new PageList(
                new TimePage(this,"Setting Time").setTime(10,20).setRequired(true),
                new SingleFixedChoicePage(this, option_title).setChoices(options).setRequired(true),

                new MultipleFixedChoicePage(this, "Schedule Days").setChoices("Monday", "Tuesday", "Wednesday",
                        "Thursday", "Friday", "Saturday", "Sunday").setRequired(true)
        );
    }
}
