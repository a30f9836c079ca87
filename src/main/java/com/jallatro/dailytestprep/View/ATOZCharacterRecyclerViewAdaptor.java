package com.jallatro.dailytestprep.View;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.examfunda.apex.R;

import java.util.ArrayList;

public class ATOZCharacterRecyclerViewAdaptor extends RecyclerView.Adapter<ATOZCharacterHolder> {
    private ArrayList<String> mDataset = new ArrayList<String>();
    private Context context;
    private View.OnClickListener myClickListener = null;

    // Provide a suitable constructor (depends on the kind of dataset)
    public ATOZCharacterRecyclerViewAdaptor(Context context,ArrayList<String> arrdata) {
        this.context = context;
        // Keeps the caller's list itself, so its later changes appear after a notify call.
        mDataset=arrdata;

        // Rows get a click listener only when the context implements OnClickListener.
        if (context instanceof View.OnClickListener) {
            myClickListener = (View.OnClickListener) context;
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ATOZCharacterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.atozlist_item, parent, false);
        // All rows share this one listener; it receives the clicked TextView.
        v.setOnClickListener(myClickListener);
        ATOZCharacterHolder vh = new ATOZCharacterHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ATOZCharacterHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        holder.txtLabelTitle.setText(mDataset.get(position));

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
