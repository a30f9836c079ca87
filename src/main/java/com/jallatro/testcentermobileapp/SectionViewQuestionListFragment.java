/*
 * A framework (android.app) fragment whose view is just the fragment_section_view_question_list
 * layout, with no arguments or state of its own.
 */
package com.jallatro.testcentermobileapp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.examfunda.apex.R;

public class SectionViewQuestionListFragment extends Fragment {
    /**
     * Keeps a public no-argument constructor so the framework can recreate the fragment.
     */
    public SectionViewQuestionListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_section_view_question_list, container, false);
    }
}
