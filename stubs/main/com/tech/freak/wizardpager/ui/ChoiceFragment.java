// Stands in for the wizard pager library (com.tech.freak.wizardpager), which no registry serves.
package com.tech.freak.wizardpager.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.freak.wizardpager.R;
import com.tech.freak.wizardpager.model.MultipleFixedChoicePage;
import com.tech.freak.wizardpager.model.Page;
import com.tech.freak.wizardpager.model.SingleFixedChoicePage;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the choices of a SingleFixedChoicePage (one can be checked) or a MultipleFixedChoicePage (any
 * can be checked); each tap stores the checked choices in the page data and notifies the page.
 */
public class ChoiceFragment extends Fragment {
    private static final String ARG_KEY = "key";

    private PageFragmentCallbacks mCallbacks;
    private SingleFixedChoicePage mPage;

    public static ChoiceFragment create(String key) {
        Bundle args = new Bundle();
        args.putString(ARG_KEY, key);
        ChoiceFragment fragment = new ChoiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallbacks = (PageFragmentCallbacks) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = (SingleFixedChoicePage) mCallbacks.onGetPage(getArguments().getString(ARG_KEY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_page, container, false);
        ((TextView) rootView.findViewById(android.R.id.title)).setText(mPage.getTitle());

        final boolean multiple = mPage instanceof MultipleFixedChoicePage;
        final List<String> choices = mPage.getChoices();
        final ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        listView.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(getActivity(), multiple ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_single_choice, android.R.id.text1, choices));

        Object value = mPage.getData().get(Page.SIMPLE_DATA_KEY);
        for (int i = 0; i < choices.size(); i++) {
            listView.setItemChecked(i, value instanceof List ? ((List<?>) value).contains(choices.get(i)) : choices.get(i).equals(value));
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (multiple) {
                    ArrayList<String> selected = new ArrayList<>();
                    SparseBooleanArray checked = listView.getCheckedItemPositions();
                    for (int i = 0; i < choices.size(); i++) {
                        if (checked.get(i)) selected.add(choices.get(i));
                    }
                    mPage.getData().putStringArrayList(Page.SIMPLE_DATA_KEY, selected);
                } else {
                    mPage.getData().putString(Page.SIMPLE_DATA_KEY, choices.get(position));
                }
                mPage.notifyDataChanged();
            }
        });
        return rootView;
    }
}
