/*
 * onAttach takes the wizard model from the hosting activity and registers as its listener, and
 * onDetach unregisters. onCreateView builds the list and fills it once. After that, every tree or
 * data change from the model replaces the whole adapter with a fresh one over the current page
 * sequence. A tap hands the tapped page's key back to the activity through Callbacks.
 */
package com.torvoto.ViewHelper.CustomWizardPage.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.freak.wizardpager.R;
import com.tech.freak.wizardpager.model.AbstractWizardModel;
import com.tech.freak.wizardpager.model.ModelCallbacks;
import com.tech.freak.wizardpager.model.Page;

import java.util.List;

/**
 * Review step of the wizard: one row per page of the current sequence with its title and value;
 * tapping a row goes back to that page for editing.
 */
public class CustomReviewFragment extends Fragment implements ModelCallbacks {
    private Callbacks mCallbacks;
    private AbstractWizardModel mWizardModel;
    private ListView mListView;

    public interface Callbacks {
        AbstractWizardModel onGetModel();

        void onEditScreenAfterReview(String pageKey);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException unless the host activity implements Callbacks, so
        // this fragment only works inside such an activity.
        mCallbacks = (Callbacks) context;
        mWizardModel = mCallbacks.onGetModel();
        // Registering here, before any view exists, is why onPageTreeChanged must tolerate a null
        // list.
        mWizardModel.registerListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering stops the model from calling into a fragment that has no host any more.
        mWizardModel.unregisterListener(this);
        mCallbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(R.string.review);
        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mCallbacks.onEditScreenAfterReview(((Page) parent.getItemAtPosition(position)).getKey());
            }
        });
        // Fills the list once now; after that, the model's listener calls keep it current.
        onPageTreeChanged();
        return rootView;
    }

    @Override
    public void onPageTreeChanged() {
        // Model callbacks can arrive between onAttach and onCreateView, while the list does not
        // exist yet.
        if (mListView == null) return;
        mListView.setAdapter(new ArrayAdapter<Page>(getActivity(), R.layout.list_item_review, android.R.id.text1,
                mWizardModel.getCurrentPageSequence()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the row; its text1 is then overwritten with the
                // title.
                View row = super.getView(position, convertView, parent);
                Page page = getItem(position);
                // A multiple-choice page stores a List under this key, which is shown joined with
                // commas: [Monday, Friday] becomes "Monday, Friday". Other values use toString,
                // and a missing value shows as empty text.
                Object value = page.getData().get(Page.SIMPLE_DATA_KEY);
                ((TextView) row.findViewById(android.R.id.text1)).setText(page.getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(
                        value instanceof List ? TextUtils.join(", ", (List<?>) value) : value == null ? "" : value.toString());
                return row;
            }
        });
    }

    @Override
    public void onPageDataChanged(Page page) {
        // A change to one page's value rebuilds the whole adapter, the same as a tree change.
        onPageTreeChanged();
    }
}
