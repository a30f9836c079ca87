/*
 * Lets the user pick an exam group from a spinner, then lists that group's exams. In onCreateView,
 * the host (which must implement OnListFragmentInteractionListener) supplies a map from group name
 * to exam list, and the map's keys fill the spinner. Each spinner selection looks up the chosen
 * key and puts a new ExamInfoGroupListRVA on the list, passing the host along so it can handle
 * item interaction. The map is read once per view creation, so later changes on the host side show
 * up only after the view is recreated.
 */
package com.jallatro.dailytestprep.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.examfunda.apex.R;
import com.jallatro.dailytestprep.Modal.ExamInfoListModal;
import com.jallatro.dailytestprep.View.DividerItemDecoration;
import com.jallatro.dailytestprep.View.ExamInfoGroupListRVA;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ExamInfoGroupExamFragment extends Fragment implements AdapterView.OnItemSelectedListener
{

    private OnListFragmentInteractionListener mListener;
    private ArrayAdapter<String> objExamGroupAdaptor;
    /**
     * Keyed by the same strings the spinner shows. It stays null when the host returns null, and
     * then the spinner has no items.
     */
    private HashMap<String, List<ExamInfoListModal>> mapGroupExamList;
    public ExamInfoGroupExamFragment() {
    }


    @SuppressWarnings("unused")
    public static ExamInfoGroupExamFragment newInstance() {
        ExamInfoGroupExamFragment fragment = new ExamInfoGroupExamFragment();
        // The arguments bundle is empty, and no fragment code reads it.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Bind(R.id.list)
    RecyclerView objList;
    @Bind(R.id.objExamGroup)
    AppCompatSpinner objExamGroup;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orderedlist_list, container, false);

        ButterKnife.bind(this, view);
        // Starts empty and is filled from the map's keys below, so the spinner has items only when
        // the host returns a map.
        objExamGroupAdaptor = new ArrayAdapter<String>(getContext(), R.layout.view_exam_info_spinner);
        objExamGroup.setAdapter(objExamGroupAdaptor);
        objExamGroup.setOnItemSelectedListener(this);
        objList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        objList.addItemDecoration(new DividerItemDecoration(getContext()));
        // onAttach runs before onCreateView in the fragment lifecycle, so mListener is set here.
        mapGroupExamList = mListener.getItemList();
        if(mapGroupExamList != null){
            Set<String> kyes = mapGroupExamList.keySet();
            // Spinner order follows HashMap key iteration, which is neither sorted nor insertion
            // order.
            String[] keysValue = kyes.toArray(new String[kyes.size()]);
            objExamGroupAdaptor.addAll(keysValue);
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selected position maps back to its key string. The spinner is filled only from a
        // non-null map, so the map is non-null whenever an item can be selected.
        List<ExamInfoListModal> oList = mapGroupExamList.get(objExamGroupAdaptor.getItem(position));
        // If there is no list for the key, the previous adapter stays in place.
        if(oList != null) {
            objList.setAdapter(new ExamInfoGroupListRVA(oList, mListener));
        }
    }

    /**
     * Left empty, so the last group's list stays on screen.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * getItemList feeds the spinner and lists, and onListFragmentInteraction is handed to each
     * list adapter.
     */
    public interface OnListFragmentInteractionListener {
        HashMap<String, List<ExamInfoListModal>> getItemList();
        void onListFragmentInteraction(ExamInfoListModal item);
    }
}
