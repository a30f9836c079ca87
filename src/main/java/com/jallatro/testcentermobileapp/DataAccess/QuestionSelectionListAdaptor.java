/*
 * Draws each QuestionSelectionListDataHolder as a row. A row shows its title, three coloured
 * "count/count/count" summaries, and a grid of numbered circle buttons for each difficulty that
 * has questions. The constructor tints one circle drawable per status colour and works out from
 * the screen width how many buttons fit in a grid row. getView fills the row and initLayout
 * rebuilds each grid. Each button carries its question as its tag and uses the fragment from
 * setOnClick as its click listener.
 */
package com.jallatro.testcentermobileapp.DataAccess;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.jallatro.testcentermobileapp.Entity.CQuestions;
import com.jallatro.testcentermobileapp.Entity.QuestionSelectionListDataHolder;
import com.jallatro.testcentermobileapp.fragment.QuestionSelectionFragment;

import java.util.ArrayList;

public class QuestionSelectionListAdaptor extends ArrayAdapter<QuestionSelectionListDataHolder> {

    private final Context context ;
    /**
     * Index i serves status slot i, both for the count text colours and for the button
     * backgrounds. The three entries match the three-slot count arrays.
     */
    private static final int[] colors = new int[]{
            R.color.exam_status_complete,
            R.color.exam_status_inprogress,
            R.color.concept_list_progress_text_color
    } ;

    private final int resource ;

    /**
     * Buttons per grid row; it is computed once in the constructor and used as the divisor in
     * initLayout.
     */
    private int circleButtonCount;
    private QuestionSelectionFragment onClick ;

    public QuestionSelectionListAdaptor(Context context,
                                        int resource) {
        super(context,resource);
        this.resource=resource ;
        this.context=context ;

        // bgShape is already sized here because field initializers run before the constructor
        // body. mutate() gives each copy its own state, so tinting one doesn't change the others
        // or the shared resource.
        for(int i = 0 ; i< bgShape.length;i++) {
            bgShape[i] = (LayerDrawable) context.getResources().getDrawable(R.drawable.custom_circular_button).mutate();
            GradientDrawable bgShape2 = (GradientDrawable) bgShape[i].findDrawableByLayerId(R.id.last_background_layer);
            bgShape2.setColor(context.getResources().getColor(colors[i]));
            bgShape[i].setDrawableByLayerId(R.id.last_background_layer, bgShape2);
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Takes two thirds of the screen width divided by the circle diameter, minus two. For a
        // 1080 px screen and a 90 px diameter that is 720/90 = 8, minus 2, giving 6 buttons per
        // row. initLayout divides by this value, so it must stay above zero.
        circleButtonCount = ((metrics.widthPixels/3)*2)/context.getResources().getDimensionPixelSize(R.dimen.circle_button_diameter);
        circleButtonCount=circleButtonCount-2 ;
    }


    private  final LayerDrawable bgShape[] = new LayerDrawable[colors.length];

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Microseconds, used only for the per-row timing log.
        long lMicrosStart= System.nanoTime()/1000 ;

       QuestionSelectionListDataHolder holder =  getItem(position) ;

        // A recycled row still holds the previous item's grids; initLayout clears them before
        // refilling.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(resource,parent,false) ;
        }

        TextView titleText = (TextView) convertView.findViewById(R.id.strSectionName) ;
        titleText.setText(holder.strSectionName);

        SpannableStringBuilder ssb ;

        ssb = generateSpanString("Easy\n", holder.iEasyQs);

        ((TextView) convertView.findViewById(R.id.strEasy)).setText(ssb);

        ssb = generateSpanString("Moderate\n", holder.iModerateQs);

        ((TextView) convertView.findViewById(R.id.strMedium)).setText(ssb);

        ssb = generateSpanString("Hard\n", holder.iHardQs);

        ((TextView) convertView.findViewById(R.id.strHard)).setText(ssb);

        // A difficulty with no questions hides both its block and its separator; the hard block
        // has no separator to toggle.
        if(holder.arrEasyQs.size()>0) {
            convertView.findViewById(R.id.lytEasy).setVisibility(View.VISIBLE);
            LinearLayout grid = (LinearLayout) convertView.findViewById(R.id.easyGrid) ;
            initLayout(grid, holder.arrEasyQs);
            convertView.findViewById(R.id.easySeperator).setVisibility(View.VISIBLE);
        }else {
            convertView.findViewById(R.id.lytEasy).setVisibility(View.GONE);
              convertView.findViewById(R.id.easySeperator).setVisibility(View.GONE);
        }
        if(holder.arrModerateQs.size()>0) {
            convertView.findViewById(R.id.lytMedium).setVisibility(View.VISIBLE);
            LinearLayout grid = (LinearLayout) convertView.findViewById(R.id.medium_grid) ;
            initLayout(grid, holder.arrModerateQs);
            convertView.findViewById(R.id.mediumSeperator).setVisibility(View.VISIBLE);
        }else {
            convertView.findViewById(R.id.lytMedium).setVisibility(View.GONE);
              convertView.findViewById(R.id.mediumSeperator).setVisibility(View.GONE);
        }
        if(holder.arrHardQs.size()>0) {
            convertView.findViewById(R.id.lytHard).setVisibility(View.VISIBLE);
            LinearLayout grid = (LinearLayout) convertView.findViewById(R.id.hard_grid) ;
            initLayout(grid, holder.arrHardQs);
        }else {
            convertView.findViewById(R.id.lytHard).setVisibility(View.GONE);
        }

        long lMicrosEnd= System.nanoTime()/1000 ;

        Log.i("QSLA", "Time Taked " + (lMicrosEnd - lMicrosStart));

        return convertView;
    }

    /**
     * Clears the grid and lays out one button per question in horizontal rows of
     * circleButtonCount. For example, 14 questions at 6 per row give rows of 6, 6 and 2.
     */
    private void initLayout(LinearLayout parent, ArrayList<CQuestions> arrEasyQs) {

        parent.removeAllViews();
        int counter = 0 ;
        LinearLayout child = null ;

        for(final CQuestions ques : arrEasyQs){

            // start a new horizontal row once the current one holds circleButtonCount buttons
            if(counter%circleButtonCount==0) {
                // Resetting here keeps the counter between 0 and circleButtonCount; the modulo
                // test alone would give the same rows.
                counter=0 ;
                 child = new LinearLayout(context) ;
                child.setOrientation(LinearLayout.HORIZONTAL);
                parent.addView(child);
            }

            final View view = LayoutInflater.from(context).inflate(R.layout.view_question_selection_grid,child,false) ;
            final TextView button = (TextView) view.findViewById(R.id.QsFABText);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN) {
                // Uses the same status slot as the count text, so a button's colour matches its
                // status colour there; buttons with the same status share one drawable instance.
                button.setBackground(bgShape[Math.min(ques.iStatus - 1, 2)]);
            }else {
                button.setBackgroundDrawable(bgShape[Math.min(ques.iStatus - 1, 2)]);
            }
            button.setText(""+ques.iQuestionIndexNo);
            // The listener is null when setOnClick was not called before this row was drawn.
            button.setOnClickListener(onClick);
            button.setTag(ques);

            if(child!=null) child.addView(view) ;
            counter++ ;
        }

    }

    /**
     * Appends each count in its status colour and joins them with "/". For example, "Easy\n" with
     * {3,1,0} gives "Easy\n3/1/0", with 3, 1 and 0 in colors[0], colors[1] and colors[2]. Arrays
     * longer than colors would run past its end.
     */
    private SpannableStringBuilder generateSpanString(String inital, int[] iEasyQs) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(inital);

        for(int i = 0 ;i<iEasyQs.length;i++) {

            int start = ssb.length();

            ssb.append("" + iEasyQs[i]);

            ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(colors[i])), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (i != iEasyQs.length - 1) ssb.append("/");
        }
        return ssb ;
    }

    public void setOnClick(QuestionSelectionFragment onClick) {
        this.onClick = onClick ;
    }

}
