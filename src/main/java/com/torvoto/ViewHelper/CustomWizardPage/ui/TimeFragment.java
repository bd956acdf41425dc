/*
 * Shows a wizard page as a 12-hour time picker and keeps the page's stored time string in step
 * with it. The hosting activity, reached in onAttach, supplies the page by key, and onCreate takes
 * the page's SimpleHHMMFormat, from which onCreateView seeds the picker. A posted task then
 * rebuilds mTime from the page data, or stores the picker's time when nothing is stored. Every
 * later change updates mTime, writes its 12-hour form under SIMPLE_DATA_KEY and notifies the page.
 */
package com.torvoto.ViewHelper.CustomWizardPage.ui;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.TorteRel.R;
import com.torvoto.ViewHelper.CustomWizardPage.model.TimePage;
import com.torvoto.ViewHelper.SimpleHHMMFormat;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;

public class TimeFragment extends Fragment
{
    private static final String ARG_KEY = "key";

    private PageFragmentCallbacks mCallbacks;
    private String mKey;
    private Page mPage;
    /**
     * Shared by the posted task and the change listener; the listener updates whichever instance
     * the task last assigned.
     */
    private SimpleHHMMFormat mTime;

    public static TimeFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        TimeFragment fragment = new TimeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public TimeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        // Relies on onAttach having set mCallbacks; the page must be a TimePage for the cast on
        // the next line.
        mPage = mCallbacks.onGetPage(mKey);

        mTime = ((TimePage)mPage).getTime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_page_time_picker, container, false);

        ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());

        // Read from the app's assets on every onCreateView; the title then uses it at size 20,
        // which setTextSize(float) takes as scaled pixels.
        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
        ((TextView) rootView.findViewById(android.R.id.title)).setTypeface(tf);
        ((TextView) rootView.findViewById(android.R.id.title)).setTextSize(20);

        final TimePicker timePicker = (TimePicker)rootView.findViewById(R.id.wizard_time_picker);
        // Only the display switches to AM/PM; setCurrentHour still takes an hour from 0 to 23.
        timePicker.setIs24HourView(false);
        // Shows the page's time: the stored one, else the one the page was given.
        timePicker.setCurrentHour(mTime.getHour());
        timePicker.setCurrentMinute(mTime.getMinute());

        new Handler().post(new Runnable() // applies the stored time once posted to the message queue
        {
            @Override
            public void run() {
                String sTemp = mPage.getData().getString( Page.SIMPLE_DATA_KEY );
                if (sTemp != null){
                    // The stored string replaces mTime, while the picker keeps the hour and minute
                    // set above.
                    mTime = new SimpleHHMMFormat( sTemp );
                } else {
                    mTime = new SimpleHHMMFormat( timePicker.getCurrentHour(), timePicker.getCurrentMinute() );
                    ((TimePage)mPage).setValue( mTime.toString() ); // store the picker's current time on the page
                }
            }
        });

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // hourOfDay arrives in 0 to 23 form whatever the 12-hour display shows.
                mTime.updateHourMinute(hourOfDay, minute );
                mPage.getData().putString(Page.SIMPLE_DATA_KEY, mTime.toString12HourForm() );
                mPage.notifyDataChanged();
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Any other host would leave mCallbacks unset, so the failure is raised here rather than
        // in onCreate.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the activity so the detached fragment no longer refers to it.
        mCallbacks = null;
    }


}
