/*
 * Binds each score card record to a reused list row layout for an ArrayAdapter. getView fills in
 * the title with the question count, the time taken, the optional total time, the score and the
 * correct, incorrect and unattempted counts. The same stored click listener goes on the title and
 * on the arrow, and each carries its row position as a tag, so the listener has to be set before
 * rows are drawn.
 */
package com.jallatro.testcentermobileapp.DataAccess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.jallatro.testcentermobileapp.Entity.ScoreCardListDataHolder;
import com.utils.CDateUtils;

public class ScoreCardListAdaptor extends ArrayAdapter<ScoreCardListDataHolder> {
    /**
     * Layout resource inflated for every new row; passed to the superclass and kept here for
     * getView.
     */
    int resource;
    private View.OnClickListener onClick;


    public ScoreCardListAdaptor(Context context, int resource) {
        super(context, resource);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScoreCardListDataHolder oHolder = getItem(position);
        // A recycled row already has the layout, so it is inflated only when the list supplies no
        // view to reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.strTitleView)).setText(String.format("%s(%s Qs)", oHolder.strName, oHolder.iTotalQuestions));
        convertView.findViewById(R.id.strTitleView).setOnClickListener(onClick);
        // The position tag lets one shared listener tell which row's title or arrow was tapped.
        convertView.findViewById(R.id.strTitleView).setTag(position);
        ((TextView) convertView.findViewById(R.id.txtTime_Taken)).setText(CDateUtils.fncGetTimeFormat(oHolder.TimeTaken));

        if (oHolder.bShowArrow) {
            convertView.findViewById(R.id.bShowArrow).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.bShowArrow).setOnClickListener(onClick);
            convertView.findViewById(R.id.bShowArrow).setTag(position);
        } else {
            convertView.findViewById(R.id.bShowArrow).setVisibility(View.GONE);
        }
        // Total time is stored in minutes and multiplied by 60 before going through the same
        // formatter as time taken.
        if(oHolder.showTotalTime) {
            convertView.findViewById(R.id.txtTotal_Time).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.lblTotal_Time).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.txtTotal_Time)).setText(CDateUtils.fncGetTimeFormat(oHolder.TotalTimeMin*60));
        }
        else {
            // INVISIBLE rather than GONE keeps the total-time space, so row heights stay even.
            convertView.findViewById(R.id.txtTotal_Time).setVisibility(View.INVISIBLE);
            convertView.findViewById(R.id.lblTotal_Time).setVisibility(View.INVISIBLE);
        }
        ((TextView) convertView.findViewById(R.id.txtScore)).setText(String.format("%2.2f/%2.0f",oHolder.score,(double) oHolder.iTotalMarks));

        ((TextView) convertView.findViewById(R.id.txtCorrect)).setText("" + oHolder.iCorrect);
        ((TextView) convertView.findViewById(R.id.txtInCorrect)).setText("" + oHolder.iInCorrect);
        ((TextView) convertView.findViewById(R.id.txtNAT)).setText("" + oHolder.iUnAttempted);

        // The score line shows two decimals over whole marks, e.g. score 7.5 and 10 marks give
        // "7.50/10".
        return convertView;
    }

    /**
     * Rows bound before this call get a null listener on the title and arrow.
     */
    public void setOnClick(View.OnClickListener oEvent) {
        onClick = oEvent;
    }
    View.OnClickListener getOnClick()
    {
        return onClick;
    }
}
