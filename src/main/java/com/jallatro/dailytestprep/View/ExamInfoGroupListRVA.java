/*
 * The constructor sorts the caller's list in place and keeps it by reference, so the caller sees
 * the new order and the rows follow it. Each row is a single TextView that shows the item's
 * toString. A click passes the row's current item to the listener.
 */
package com.jallatro.dailytestprep.View;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.jallatro.dailytestprep.Fragment.ExamInfoGroupExamFragment;
import com.jallatro.dailytestprep.Modal.ExamInfoListModal;

import java.util.Collections;
import java.util.List;

/**
 * One row per exam of a group, ordered by the exams' order id. A click hands the exam to the
 * listener.
 */
public class ExamInfoGroupListRVA extends RecyclerView.Adapter<ExamInfoGroupListRVA.ViewHolder> {

    private final List<ExamInfoListModal> mValues;
    private final ExamInfoGroupExamFragment.OnListFragmentInteractionListener mListener;

    public ExamInfoGroupListRVA(List<ExamInfoListModal> items, ExamInfoGroupExamFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        // The list is sorted itself rather than a copy, so the sort is done once at construction.
        // Items added to the list later are not re-sorted.
        Collections.sort(mValues);
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The exam info spinner's item layout is a single TextView, the same look as the group
        // names.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_exam_info_spinner, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mContentView.setText(holder.mItem.toString());
        // The listener is reset on every bind and reads holder.mItem only at click time. A
        // recycled holder therefore reports the item it shows now, not the one it was first bound
        // to.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onListFragmentInteraction(holder.mItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mContentView;
        public ExamInfoListModal mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            // The inflated root is cast directly to TextView, so the layout's root element must be
            // a TextView or this throws a ClassCastException.
            mContentView = (TextView) view;
        }
    }
}
