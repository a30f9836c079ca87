package com.jallatro.dailytestprep.View;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class ATOZCharacterHolder extends RecyclerView.ViewHolder {
    // each data item is just a string in this case
    TextView txtLabelTitle;
    public ATOZCharacterHolder(View v) {
        super(v);
        // The item layout's root must itself be a TextView, else this cast fails.
        txtLabelTitle = (TextView)v;
    }


}
