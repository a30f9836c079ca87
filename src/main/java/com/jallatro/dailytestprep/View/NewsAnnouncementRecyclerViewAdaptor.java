/*
 * Adapter that renders a mixed list of news and announcement records in one row layout, choosing
 * how to fill each row by the record's runtime type. News rows show a title and description with
 * HTML markup removed; announcement rows show only the title and hide the subtitle. The list comes
 * from setDataSet and the listener from setOnClickListener, which must be called before rows are
 * created, because the listener is attached only when a row is inflated.
 */
package com.jallatro.dailytestprep.View;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.examfunda.apex.R;
import com.orm.SugarRecord;
import com.jallatro.dailytestprep.Modal.AnnouncementModal;
import com.jallatro.dailytestprep.Modal.NewsModal;

import java.util.ArrayList;

public class NewsAnnouncementRecyclerViewAdaptor extends RecyclerView.Adapter<NewsAnnouncementHolder> {

    private ArrayList<SugarRecord> mDataset = new ArrayList<SugarRecord>();
    private View.OnClickListener myClickListener = null;
    public NewsAnnouncementRecyclerViewAdaptor() {
        super();
    }

    @Override
    public NewsAnnouncementHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.newsannouncementview, parent, false);
        v.setOnClickListener(myClickListener);
        NewsAnnouncementHolder vh = new NewsAnnouncementHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(NewsAnnouncementHolder holder, int position) {
        // A record of any other SugarRecord type matches neither branch and leaves the recycled
        // row's previous text in place.
        SugarRecord oSuperObj=(SugarRecord)mDataset.get(position);
        if(oSuperObj instanceof NewsModal){
            // Html.fromHtml(...).toString() drops the markup, e.g. '<b>Exam</b> news' becomes
            // 'Exam news'.
            holder.txtTitleLabel.setText(Html.fromHtml( ((NewsModal)oSuperObj).strTitle).toString());
            holder.txtSubTitle.setText(Html.fromHtml(((NewsModal)oSuperObj).strDesc).toString());
            // a recycled announcement holder may have hidden the subtitle
            holder.txtSubTitle.setVisibility(View.VISIBLE);
        }
        else if(oSuperObj instanceof AnnouncementModal){
            holder.txtTitleLabel.setText(Html.fromHtml(((AnnouncementModal)oSuperObj).strTitle).toString());
            holder.txtSubTitle.setVisibility(View.GONE);
        }
    }


    public void setOnClickListener(View.OnClickListener myClickListener) {
        this.myClickListener=myClickListener;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public void setDataSet(ArrayList<SugarRecord> olist) {
        // Keeps the caller's list itself, so later changes to that list appear once the adapter is
        // notified.
        mDataset=olist;
    }
}
