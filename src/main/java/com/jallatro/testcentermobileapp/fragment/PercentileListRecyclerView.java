/*
 * A RecyclerView adapter that keeps an in-memory list of key/value Spannable pairs and shows each
 * pair as one row with two text views. Callers fill the list with add(...) and empty it with
 * clear(). None of these methods calls notifyDataSetChanged or similar, so after changing the list
 * the caller must notify the adapter before the RecyclerView shows the change.
 */
package com.jallatro.testcentermobileapp.fragment;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.examfunda.apex.R;

import java.util.ArrayList;

public class PercentileListRecyclerView extends RecyclerView.Adapter<PercentileListRecyclerView.ViewHolder> {
    /**
     * Rows are shown in insertion order; duplicates are kept as separate rows.
     */
    private ArrayList<PercentileListRecyclerView.Set> objList = new ArrayList<PercentileListRecyclerView.Set>();

    public void add(PercentileListRecyclerView.Set objSet) {
        this.objList.add(objSet);
    }

    /**
     * Set is a non-static inner class, so it is created here through this adapter instance.
     */
    public void add(Spannable key, Spannable value) {
        PercentileListRecyclerView.Set objSet = new PercentileListRecyclerView.Set();
        objSet.setKey(key);
        objSet.setValue(value);

        this.objList.add(objSet);
    }

    public void clear() {
        this.objList.clear();
    }

    @Override
    public PercentileListRecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params from the parent
        // while leaving the attaching to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_percentile_key_pair_view, parent, false);
        return new PercentileListRecyclerView.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PercentileListRecyclerView.ViewHolder holder, int position) {
        // The position indexes straight into objList, so it must stay within 0..size()-1 of the
        // list as it was when last notified.
        holder.bind(this.objList.get(position));
    }

    @Override
    public int getItemCount() {
        return this.objList.size();
    }
    /**
     * Returns the same count as getItemCount, for callers outside the adapter API.
     */
    public int size(){
        return this.objList.size();
    }

    public class Set {
        private Spannable key;
        private Spannable value;

        public Spannable getKey() {
            return key;
        }

        public void setKey(Spannable key) {
            this.key = key;
        }

        public Spannable getValue() {
            return value;
        }

        public void setValue(Spannable value) {
            this.value = value;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final AppCompatTextView strKeyName;
        final AppCompatTextView strValue;

        public ViewHolder(View view) {
            super(view);
            // The two views are looked up once per holder, so bind only sets text on each reuse.
            strKeyName = (AppCompatTextView) view.findViewById(R.id.strKeyName);
            strValue = (AppCompatTextView) view.findViewById(R.id.strValue);
        }

        public void bind(PercentileListRecyclerView.Set objSet) {
            strKeyName.setText(objSet.getKey());
            strValue.setText(objSet.getValue());
        }
    }
}
