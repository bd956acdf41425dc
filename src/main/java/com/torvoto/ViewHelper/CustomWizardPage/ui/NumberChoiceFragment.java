/*
 * Shows a wizard page as a number picker whose labels carry a degree sign, and writes the chosen
 * number back into that page's data. The hosting activity, reached in onAttach, supplies the page
 * by the key passed to create. onCreate reads the page's bounds, and onCreateView builds the
 * picker from them. The page data under SIMPLE_DATA_KEY holds the value as a decimal string: the
 * picker starts from it, updates it on every change and notifies the page each time.
 */
package com.torvoto.ViewHelper.CustomWizardPage.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.TorteRel.R;
import com.torvoto.ViewHelper.CustomWizardPage.model.NumberChoicePage;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.ui.PageFragmentCallbacks;

import java.util.List;

public class NumberChoiceFragment extends Fragment
{
    /**
     * Bundle key under which create stores the page key and onCreate reads it back.
     */
    private static final String ARG_KEY = "key";

    private PageFragmentCallbacks mCallbacks;
    private String mKey;
    private Page mPage;
    private List<String> mChoices;

    private int mMin;
    private int mMax;

    /**
     * Passes the key through arguments rather than a constructor, since the framework keeps a
     * fragment's arguments when it recreates the fragment.
     */
    public static NumberChoiceFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);

        NumberChoiceFragment fragment = new NumberChoiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public NumberChoiceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        mKey = args.getString(ARG_KEY);
        // Needs mCallbacks, so onAttach must already have run, as the fragment lifecycle orders
        // it; the page found for the key must be a NumberChoicePage or the cast below throws
        // ClassCastException.
        mPage = mCallbacks.onGetPage(mKey);

        NumberChoicePage numberPage = (NumberChoicePage) mPage;

        mMin = numberPage.getMin();
        mMax = numberPage.getMax();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_page_number_choice, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());

        // The layout must hold a CustomNumberPicker at this id for the cast to succeed.
        final CustomNumberPicker numberPicker = (CustomNumberPicker) rootView.findViewById(R.id.wizard_number_picker);

        numberPicker.setMinValue( mMin );
        numberPicker.setMaxValue( mMax );
        // Labels are indexed from mMin, so the value mMin shows the first label and mMax the last;
        // the array length has to equal mMax - mMin + 1, which the helper produces.
        numberPicker.setDisplayedValues(getDisplayedDegreeString( mMin, mMax ));
        new Handler().post(new Runnable() // applies the stored value once posted to the message queue
        {
            @Override
            public void run() {
                String sTemp = mPage.getData().getString( Page.SIMPLE_DATA_KEY );
                // No stored value, or an empty one, starts the picker at mMin, which is stored.
                if ( sTemp == null || sTemp.equals("")) {
                    numberPicker.setValue( mMin );
                    mPage.getData().putString(Page.SIMPLE_DATA_KEY, "" + mMin);
                    mPage.notifyDataChanged();
                } else {
                    // A stored string must parse as an int, or parseInt throws
                    // NumberFormatException.
                    numberPicker.setValue( Integer.parseInt( sTemp ) );
                }
            }
        });
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i2) {
                // i2 is the new value, stored in decimal; choosing 7 stores "7" and tells the page
                // its data changed.
                mPage.getData().putString(Page.SIMPLE_DATA_KEY, "" + i2);
                mPage.notifyDataChanged();
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Rejecting any other host here keeps the later call through mCallbacks in onCreate from
        // failing.
        if (!(activity instanceof PageFragmentCallbacks)) {
            throw new ClassCastException("Activity must implement PageFragmentCallbacks");
        }

        mCallbacks = (PageFragmentCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the detached fragment no longer holds it.
        mCallbacks = null;
    }

    /* gets a range of numbers as an array of Strings, with "degree" symbol next to each number
    from min to max, inclusive
     */
    private String[] getDisplayedDegreeString( int min, int max )
    {
        // Needs max >= min for a non-negative length; for min 5 and max 8 the array holds "5°",
        // "6°", "7°" and "8°".
        String[] result =  new String[max - min + 1];
        for ( int i = 0; i < result.length; ++i) {
            result[i] = (min + i) + "\u00b0";
        }
        return result;
    }
}
