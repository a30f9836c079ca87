package com.jallatro.dailytestprep.View;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.examfunda.apex.R;
import com.squareup.picasso.Picasso;
import com.jallatro.dailytestprep.Modal.DTPModal;

import java.util.ArrayList;

public class DTPRecyclerViewAdaptor extends RecyclerView.Adapter<DTPViewHolder> {
    private ArrayList<DTPModal> mDataset = new ArrayList<DTPModal>();
    private Context context;
    private View.OnClickListener myClickListener = null;

    // Provide a suitable constructor (depends on the kind of dataset)
    public DTPRecyclerViewAdaptor(Context context) {
        this.context = context;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public DTPViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_dtp_listview, parent, false);
        // The listener is read when a view is created, so set it before views exist; existing rows
        // keep the old one.
        v.setOnClickListener(myClickListener);
        DTPViewHolder vh = new DTPViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(DTPViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        DTPModal obj = mDataset.get(position);

        // Both resource ids are unboxed here, so each DTPModal needs them set.
        Picasso.with(context)
                .load(obj.getImageRef())
                .noPlaceholder()
                .fit()
                .into(holder.btnImageView);


        holder.btnImageView.setBackgroundColor(holder.txtLabelTitle.getContext().getResources().getColor( obj.getColor()));
        (holder.txtLabelTitle).setText(obj.getTitle());
    }



    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * add and clear do not notify; callers must call notifyDataSetChanged afterwards.
     */
    public void add(DTPModal dtPModal) {
        mDataset.add(dtPModal);
    }

    public void clear() {
        mDataset.clear();
    }

    public DTPModal getItemAt(int position) {
        return  mDataset.get(position);
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        myClickListener=onClickListener;
    }
}
