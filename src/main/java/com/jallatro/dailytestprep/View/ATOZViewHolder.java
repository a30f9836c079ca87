package com.jallatro.dailytestprep.View;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.examfunda.apex.R;

public class ATOZViewHolder extends RecyclerView.ViewHolder {
    // each data item is just a string in this case
    TextView txtLabelTitle;


    public ATOZViewHolder(View v) {
        super(v);
        // Unlike ATOZCharacterHolder, finds the label inside the row; the layout must contain
        // txtLabelTitle.
        txtLabelTitle = (TextView)v.findViewById(R.id.txtLabelTitle);

    }


}
