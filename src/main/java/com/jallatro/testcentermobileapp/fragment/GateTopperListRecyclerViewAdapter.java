/*
 * The adapter keeps the caller's list by reference, and the item count is its size. Each holder
 * looks up its three text views once when it is created. bind overwrites all three on every
 * position, so a reused row keeps no stale text.
 */
package com.jallatro.testcentermobileapp.fragment;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.examfunda.apex.R;
import com.jallatro.testcentermobileapp.Entity.GATETopperData;

import java.util.ArrayList;

/**
 * Adapter that shows one row per GATE topper: all India rank, GATE score and the
 * correct/incorrect/unattempted counts, in list order.
 */
public class GateTopperListRecyclerViewAdapter extends RecyclerView.Adapter<GateTopperListRecyclerViewAdapter.ViewHolder> {
    private final ArrayList<GATETopperData> objList;

    public GateTopperListRecyclerViewAdapter(ArrayList<GATETopperData> objList) {
        // The list is not copied, so changes the caller makes to it appear the next time rows are
        // bound.
        this.objList = objList;
    }

    @Override
    public GateTopperListRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_gate_topper_item, parent, false);
        return new GateTopperListRecyclerViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GateTopperListRecyclerViewAdapter.ViewHolder holder, int position) {
        holder.bind(this.objList.get(position));
    }

    @Override
    public int getItemCount() {
        return this.objList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final AppCompatTextView strTopperRank;
        final AppCompatTextView strTopperGateScore;
        final AppCompatTextView strTopperCIU;

        public ViewHolder(View view) {
            super(view);
            strTopperRank = (AppCompatTextView) view.findViewById(R.id.strTopperRank);
            strTopperGateScore = (AppCompatTextView) view.findViewById(R.id.strTopperGateScore);
            strTopperCIU = (AppCompatTextView) view.findViewById(R.id.strTopperCIU);
        }

        public void bind(GATETopperData objTopper) {
            // The int rank is concatenated with an empty string. Passed to setText as a bare int,
            // it would be read as a string resource id instead of text.
            strTopperRank.setText("" + objTopper.iAllIndiaRank);
            strTopperGateScore.setText(objTopper.strGateScore);
            strTopperCIU.setText(objTopper.strCIU);
        }
    }
}
