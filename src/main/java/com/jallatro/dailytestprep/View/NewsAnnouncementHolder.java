/*
 * Caches the title and subtitle views of one news or announcement row for
 * NewsAnnouncementRecyclerViewAdaptor, which hides the subtitle for announcements.
 */
package com.jallatro.dailytestprep.View;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.examfunda.apex.R;

public class NewsAnnouncementHolder extends RecyclerView.ViewHolder {
    TextView txtTitleLabel;
    TextView txtSubTitle;

    public NewsAnnouncementHolder(View itemView) {
        super(itemView);
        txtTitleLabel = (TextView)itemView.findViewById(R.id.txtTitleLabel);
        txtSubTitle= (TextView)itemView.findViewById(R.id.txtSubTitle);
    }
}
