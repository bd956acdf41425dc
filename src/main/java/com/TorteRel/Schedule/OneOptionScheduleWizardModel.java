/*
 * Builds a wizard with three required pages: a time page that starts at 10:20, a single-choice
 * page whose title and choices come from the caller, and a multiple-choice page of weekdays. The
 * title and choices are static, so every instance shares them, and each new construction
 * overwrites the values of the last one.
 */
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

    // Static so they are set before super() builds the page list
    static String options[];
    /**
     * Title of the single-choice page, read in onNewRootPageList.
     */
    static String option_title;

    /**
     * Builds its pages from whatever title and options an earlier constructor call left behind;
     * options must already be set and non-empty, because onNewRootPageList reads options[0].
     */
    public OneOptionScheduleWizardModel(Context context) {
        super(context);
    }

    /**
     * At least one option is needed, since options[0] is read both here and in onNewRootPageList.
     */
    public OneOptionScheduleWizardModel(Context context,String option_title, String ... options) {
        super(keep(context, option_title, options));
        Log.e(TAG, "OneOptionScheduleWizardModel: options[0]: "+options[0] );
    }

    /**
     * Called inside the super(...) argument list, so it stores the title and choices before the
     * superclass constructor runs, then passes the context through unchanged.
     */
    private static Context keep(Context context, String title, String[] choices) {
        option_title = title;
        options = choices;
        return context;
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
