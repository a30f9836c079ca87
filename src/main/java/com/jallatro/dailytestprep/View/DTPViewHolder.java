/*
 * Caches the image and title views of one inflated row so DTPRecyclerViewAdaptor binds them
 * without repeating findViewById.
 */
package com.jallatro.dailytestprep.View;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.examfunda.apex.R;

public class DTPViewHolder extends RecyclerView.ViewHolder {
    TextView txtLabelTitle;
    ImageView btnImageView;

    public DTPViewHolder(View v) {
        super(v);

        btnImageView = (ImageView) v.findViewById(R.id.btnImageView);
        txtLabelTitle = (TextView)v.findViewById(R.id.txtLabelTitle);

    }


}
