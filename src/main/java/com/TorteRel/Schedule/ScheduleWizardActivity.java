/*
 * A step-by-step wizard that collects a schedule's time, days and a device-specific option for the
 * Device passed in the intent, then hands them back to the calling activity as a flat Bundle. The
 * wizard model is picked by device type, and its current page sequence feeds the ViewPager through
 * the inner adapter. The adapter's page count stops at the first required page not yet completed,
 * so the user cannot swipe past it. Model callbacks recompute that cut-off and refresh the Next
 * and Prev buttons. On Finish, the model's saved Bundle is mapped onto SchedulesActivity's
 * BUNDLE_KEY_* keys and returned with result code 121.
 */
package com.TorteRel.Schedule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.TorteRel.Device.Blind.BlindScheduleWizardModel;
import com.TorteRel.Device.Device;
import com.TorteRel.Device.Thermostat.ThermostatScheduleModel;
import com.TorteRel.R;
import com.torvoto.ViewHelper.CustomWizardPage.ui.CustomReviewFragment;
import com.torvoto.ViewHelper.CustomWizardPage.ui.CustomStepPagerStrip;
import com.tech.freak.wizardpager.model.AbstractWizardModel;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;

import java.util.List;

public class ScheduleWizardActivity extends FragmentActivity implements PageFragmentCallbacks, CustomReviewFragment.Callbacks, ModelCallbacks {

    /**
     * These titles are the keys under which the model's saved Bundle holds the time and days
     * pages; convertWizardDataToScheduleData reads the answers back by these exact strings.
     */
    public static final String model_time_title = "Set Time";
    public static final String model_schd_days_title = "Scheduled Days";
    private final String TAG = this.getClass().getSimpleName();
    Context mContext = this;
    TextView tvScheduleTitle;
    private Button mNextButton;
    private Button mPrevButton;
    private ViewPager mPager;
    private MyPagerAdapter mPagerAdapter;
    private boolean mEditingAfterReview;
    /**
     * Default model, kept only when the device type matches none of the cases in onCreate.
     */
    private AbstractWizardModel mWizardModel = new ThermostatScheduleModel(this);
    /**
     * Set just before a page change made from the review screen, so the onPageSelected call it
     * triggers does not clear mEditingAfterReview.
     */
    private boolean mConsumePageSelectedEvent;
    private CustomStepPagerStrip mStepPagerStrip;
    private List<Page> mCurrentPageSequence;
    private TextView wizardContent;
    private Device selected_device;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.fragment_schedule_wizard);

        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Regular.ttf");

        tvScheduleTitle  = (TextView) findViewById(R.id.schedule_title);
        tvScheduleTitle.setTypeface(typeface);

        // Precondition: the intent must carry a Device under "Device", as startScheduleWizard in
        // SchedulesActivity supplies; both onCreate and the conversion step switch on its type.
        selected_device = (Device) getIntent().getSerializableExtra("Device");

        // Both blind types share one model; any other type keeps the thermostat default from the
        // field initializer.
        switch (selected_device.getType()) {
            case "Thermostat":
                mWizardModel = new ThermostatScheduleModel(this);
                break;
            case "Blind MultiChannel":
                mWizardModel = new BlindScheduleWizardModel(this);
                break;
            case "Blind":
                mWizardModel = new BlindScheduleWizardModel(this);
                break;
        }

        // The restored answers are loaded before the listener is registered and before
        // onPageTreeChanged below reads the page sequence, so the first cut-off reflects them.
        if (savedInstanceState != null) {
            mWizardModel.load(savedInstanceState.getBundle("model"));
        }

        mWizardModel.registerListener(this);
        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        mStepPagerStrip = (CustomStepPagerStrip) findViewById(R.id.strip);
        mStepPagerStrip.setOnPageSelectedListener(new CustomStepPagerStrip.OnPageSelectedListener() {
            @Override
            public void onPageStripSelected(int position) {
                // A tap on a strip step beyond the reachable pages is clamped to the last one; for
                // example, with an adapter count of 3, tapping step 4 moves to position 2.
                position = Math.min(mPagerAdapter.getCount() - 1, position);
                if (mPager.getCurrentItem() != position) {
                    mPager.setCurrentItem(position);
                }
            }
        });
        mNextButton = (Button) findViewById(R.id.next_button);
        mPrevButton = (Button) findViewById(R.id.prev_button);

        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mStepPagerStrip.setCurrentPage(position);

                // A page change made by onEditScreenAfterReview is swallowed once, so the
                // review-editing mode and its button label survive that jump.
                if (mConsumePageSelectedEvent) {
                    mConsumePageSelectedEvent = false;
                    return;
                }
                mEditingAfterReview = false;
                updateBottomBar();
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the last page of the sequence this button acts as Finish.
                if (mPager.getCurrentItem() == mCurrentPageSequence.size() - 1) {

                    finishWithResult();
                } else {
                    // After jumping back from the review screen, Next returns straight to the last
                    // reachable page instead of stepping one page forward.
                    if (mEditingAfterReview) {
                        mPager.setCurrentItem(mPagerAdapter.getCount() - 1);
                    } else {
                        mPager.setCurrentItem(mPager.getCurrentItem() + 1);
                    }
                }
            }
        });

        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1);
            }
        });

        // Needs mPager, mStepPagerStrip and the buttons to exist, because it sets the strip count,
        // notifies the adapter and updates the buttons.
        onPageTreeChanged();
        updateBottomBar();


    }


    /**
     * Runs when the model's list of pages changes, and once from onCreate. The cut-off is
     * recomputed before the adapter is notified, so getCount already returns the new limit.
     */
    @Override
    public void onPageTreeChanged() {
        mCurrentPageSequence = mWizardModel.getCurrentPageSequence();
        recalculateCutOffPage();
        mStepPagerStrip.setPageCount(mCurrentPageSequence.size());
        mPagerAdapter.notifyDataSetChanged();
        updateBottomBar();
    }

    /**
     * Next is disabled while the current position equals the cut-off, the first required page
     * still incomplete. For example, with cut-off 1 at position 1 it is disabled; completing that
     * page moves the cut-off ahead and enables it.
     */
    private void updateBottomBar() {
        int position = mPager.getCurrentItem();

        if (position == mCurrentPageSequence.size() - 1) {
            mNextButton.setText(R.string.finish);
            mNextButton.setBackgroundResource(R.drawable.finish_background);
            mNextButton.setEnabled(position != mPagerAdapter.getCutOffPage());
        } else {
            mNextButton.setText(
                    mEditingAfterReview ? R.string.review : R.string.next
            );
            mNextButton.setBackgroundResource(R.drawable.selectable_item_background);
            mNextButton.setEnabled(position != mPagerAdapter.getCutOffPage());
        }
        // There is no earlier page at position 0, so Prev is hidden there.
        mPrevButton.setVisibility(position <= 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the model from calling back into this destroyed activity.
        mWizardModel.unregisterListener(this);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "model", the same key onCreate reads when restoring.
        outState.putBundle("model", mWizardModel.save());
    }

    @Override
    public AbstractWizardModel onGetModel() {
        return mWizardModel;
    }

    /**
     * Searches the sequence from the end for the page with this key and jumps to it. The flags are
     * set before setCurrentItem so the page-change listener sees them. An unknown key changes
     * nothing.
     */
    @Override
    public void onEditScreenAfterReview(String pageKey) {
        for (int i = mCurrentPageSequence.size() - 1; i >= 0; i--) {
            if (mCurrentPageSequence.get(i).getKey().equals(pageKey)) {
                mConsumePageSelectedEvent = true;
                mEditingAfterReview = true;
                mPager.setCurrentItem(i);
                updateBottomBar();
                break;
            }
        }
    }

    @Override
    public void onPageDataChanged(Page page) {
        // Only required pages can move the cut-off, so changes to optional pages are ignored. The
        // pager is refreshed only when the cut-off actually moved.
        if (page.isRequired()) {
            if (recalculateCutOffPage()) {
                mPagerAdapter.notifyDataSetChanged();
                updateBottomBar();
            }
        }
    }

    @Override
    public Page onGetPage(String key) {
        return mWizardModel.findByKey(key);
    }

    /**
     * Returns true when the cut-off changed. Example: pages [time done, days required but empty,
     * option] give cut-off 1, so the adapter shows min(2, 3) = 2 pages. With every required page
     * complete, the cut-off is the sequence size and all pages show.
     */
    private boolean recalculateCutOffPage() {
        // Cut off the pager adapter at first required page that isn't completed
        int cutOffPage = mCurrentPageSequence.size();
        for (int i = 0; i < mCurrentPageSequence.size(); i++) {
            Page page = mCurrentPageSequence.get(i);
            if (page.isRequired() && !page.isCompleted()) {
                cutOffPage = i;
                break;
            }
        }

        if (mPagerAdapter.getCutOffPage() != cutOffPage) {
            mPagerAdapter.setCutOffPage(cutOffPage);
            return true;
        }

        return false;
    }

    /**
     * Result code 121 is the value SchedulesActivity.onActivityResult checks. When conversion
     * returns null, no result is set, so the caller gets Android's default canceled result and
     * adds nothing.
     */
    private void finishWithResult() {

        Bundle bundle = convertWizardDataToScheduleData(mWizardModel.save());

        if(bundle != null) {

            Log.e(TAG, "finishWithResult: " + bundle );

            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(121,intent);
        }
        else Log.e(TAG, "finishWithResult: something goes wrong with the bundle." );


        finish();
    }


    /**
     * convert schedule wizard data to Schedule Data which is a Bundle using the BUNDLE_KEY_* keys of SchedulesActivity.
     * @param data the Bundle generated from ScheduleWizard.
     * @return bundle data using the keys of SchedulesActivity, or null when the wizard data is not complete.
     */
    private Bundle convertWizardDataToScheduleData(Bundle data) {

        // Every case reads each page's answer from that page's sub-Bundle under
        // Page.SIMPLE_DATA_KEY.
        Bundle bundle = new Bundle();
        Bundle set_time;
        Bundle schedule_days;
        Bundle thermo_mode;
        Bundle blind_option;

        switch (selected_device.getType()) {
            case "Thermostat":

                set_time = data.getBundle(model_time_title);
                schedule_days = data.getBundle(model_schd_days_title);
                thermo_mode = data.getBundle(ThermostatScheduleModel.thermo_mode_title);

                if(set_time == null || schedule_days == null || thermo_mode == null) {
                    Log.e(TAG, "convertWizardDataToScheduleData: wizard data not complete. " + data.toString() );
                    return null;
                }
                else {
                    bundle.putString(SchedulesActivity.BUNDLE_KEY_TIME, set_time.getString(Page.SIMPLE_DATA_KEY));
                    bundle.putStringArrayList(SchedulesActivity.BUNDLE_KEY_DAYS, schedule_days.getStringArrayList(Page.SIMPLE_DATA_KEY));
                    bundle.putString(SchedulesActivity.BUNDLE_KEY_OPTION, thermo_mode.getString(Page.SIMPLE_DATA_KEY));
                    // For any mode other than "OFF", the temperature comes from the page keyed by
                    // the mode value, ":" and thermo_temp_title; that page's Bundle must be
                    // present whenever the mode is not "OFF".
                    if(!thermo_mode.getString(Page.SIMPLE_DATA_KEY).equals("OFF"))
                        bundle.putString(SchedulesActivity.BUNDLE_KEY_OPTION2, data.getBundle(thermo_mode.getString(Page.SIMPLE_DATA_KEY) + ":" + ThermostatScheduleModel.thermo_temp_title).getString(Page.SIMPLE_DATA_KEY) );
                    return bundle;
                }

            // Both blind types yield the same three keys and no OPTION2.
            case "Blind MultiChannel":
            case "Blind":

                set_time = data.getBundle(model_time_title);
                schedule_days = data.getBundle(model_schd_days_title);
                blind_option = data.getBundle(BlindScheduleWizardModel.model_option_title);

                if(set_time == null || schedule_days == null || blind_option == null) {
                    Log.e(TAG, "convertWizardDataToScheduleData: wizard data not complete. " + data.toString() );
                    return null;
                }
                else {
                    bundle.putString(SchedulesActivity.BUNDLE_KEY_TIME, set_time.getString(Page.SIMPLE_DATA_KEY));
                    bundle.putStringArrayList(SchedulesActivity.BUNDLE_KEY_DAYS, schedule_days.getStringArrayList(Page.SIMPLE_DATA_KEY));
                    bundle.putString(SchedulesActivity.BUNDLE_KEY_OPTION, blind_option.getString(Page.SIMPLE_DATA_KEY));
                    return bundle;
                }

            // Unknown device types get an empty but non-null bundle, so finishWithResult still
            // returns code 121.
            default:
                return bundle;


        }


    }

    /**
     * Pager adapter over mCurrentPageSequence, truncated after the cut-off page; it also remembers
     * the fragment currently shown.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        private int mCutOffPage;
        private Fragment mPrimaryItem;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            if (i >= mCurrentPageSequence.size()) {
                return new CustomReviewFragment();
            }

            return mCurrentPageSequence.get(i).createFragment();
        }

        /**
         * Returning POSITION_NONE for every fragment except the one shown makes
         * notifyDataSetChanged rebuild the others, so a changed page sequence gets fresh
         * fragments, while the visible page keeps its state.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object == mPrimaryItem) {
                // Re-use the current fragment (its position never changes)
                return POSITION_UNCHANGED;
            }

            return POSITION_NONE;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            // Records the fragment being shown so getItemPosition can keep it.
            mPrimaryItem = (Fragment) object;
        }

        @Override
        public int getCount() {
            // Still null when setAdapter runs in onCreate, before onPageTreeChanged first loads
            // the sequence.
            if (mCurrentPageSequence == null)
                return 0;
            // The +1 includes the blocking page itself; e.g. a cut-off of 1 in a 3-page sequence
            // shows pages 0 and 1.
            return Math.min(mCutOffPage + 1, mCurrentPageSequence.size());
        }

        public void setCutOffPage(int cutOffPage) {
            // A negative cut-off means no limit; Integer.MAX_VALUE then makes getCount return the
            // full sequence size.
            if (cutOffPage < 0)
                cutOffPage = Integer.MAX_VALUE;
            mCutOffPage = cutOffPage;
        }

        public int getCutOffPage() {
            return mCutOffPage;
        }
    }
}
