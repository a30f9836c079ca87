/*
 * Runs a two-minute timed arithmetic drill. DDBTCommonBL fetches the expressions, and the XML
 * result comes back through refresh. Each Expression node becomes an Expression object, the list
 * is shuffled, and Start is enabled. Start shows the board and a countdown. Each arrow press
 * grades the current answer, advances iCurrentRound and shows the next expression. When the timer
 * finishes, the current answer is graded and a results list shows every expression that was
 * displayed. The click handler, the timer callbacks and grading all share iCurrentRound and the
 * three score counters.
 */
package com.jallatro.dailytestprep;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.binaryfork.spanny.Spanny;
import com.examfunda.apex.R;
import com.brinotix.components.ExamTimer;
import com.squareup.picasso.Picasso;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.dailytestprep.Controller.DDBTCommonBL;
import com.jallatro.dailytestprep.Controller.XMLParser;
import com.jallatro.dailytestprep.Modal.DDBTModal;
import com.jallatro.iconlibrary.FontCache;
import com.jallatro.iconlibrary.GlobalContants;
import com.utils.CDateUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BTSpeedMaths extends BaseActivity implements View.OnClickListener {

    private TextView strTimer;
    private TextView strTimeTxtView;
    private TextView strRoundNo;
    private TextView strWord;
    private LinearLayout btnLayout;
    private Button btnStart;
    private TextView strTitle1;
    private TextView strFinalMessage;
    private CardView objGreenBoard;
    private FloatingActionButton btnCorrect;

    private ExamTimer bTimer;

    private TextView strResult;
    private ListView oList;
    private SpeedMathAdaptor adaptor;

    private AppCompatEditText strAnswer;
    /**
     * Each correct answer adds 10 and each wrong one adds 0, so the score is ten times the correct
     * count; for example, 7 correct gives 70.
     */
    private final int POSITIVE_SCORE_FACTOR = 10;
    private final int NEGATIVE_SCORE_FACTOR = 0;

    private DDBTCommonBL objbl;
    /**
     * Filled by refresh and indexed by iCurrentRound. refresh appends without clearing, so a
     * second successful fetch adds more expressions.
     */
    ArrayList<Expression> arrExpressions = new ArrayList<>();
    private LinearLayout oResultView;

    /**
     * Zero-based index of the expression on screen. It only ever increases within a game.
     */
    private int iCurrentRound=0;
    private int m_nCorrect = 0;
    private int m_nScore = 0;
    private int m_nIncorrect = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_btspeed_maths);
        setTitle(getIntent().getStringExtra("strTitle"));
        btnSync.setVisibility(View.GONE);
        objAD_Panel_Base.setVisibility(View.GONE);

        strTimer = (TextView) findViewById(R.id.strTimer);
        strRoundNo = (TextView) findViewById(R.id.strRoundNo);
        strTimeTxtView = (TextView) findViewById(R.id.strTimeTxtView);
        strWord = (TextView) findViewById(R.id.strWord);
        btnLayout = (LinearLayout) findViewById(R.id.linearLayout);
        btnStart = (Button) findViewById(R.id.btnStart);
        strTitle1 = (TextView) findViewById(R.id.strTitle1);
        strFinalMessage = (TextView) findViewById(R.id.strFinalMessage);
        objGreenBoard = (CardView) findViewById(R.id.objGreenBoard);
        btnCorrect = (FloatingActionButton) findViewById(R.id.btnCorrect);
        oResultView = (LinearLayout) findViewById(R.id.oResultView);
        strResult = (TextView) findViewById(R.id.strResult);
        oList = (ListView) findViewById(R.id.oList);

        strAnswer = (AppCompatEditText) findViewById(R.id.strAnswer);

        // Start stays disabled until refresh has parsed expressions, so updateExpression never
        // indexes an empty list.
        btnStart.setEnabled(false);
        btnStart.setOnClickListener(this);
        btnSync.setOnClickListener(this);
        btnCorrect.setOnClickListener(this);
        Picasso.with(this).load(R.drawable.arrow_right).
                fit().into(btnCorrect);

        strTimeTxtView.setVisibility(View.GONE);
        strTimer.setVisibility(View.GONE);
        strRoundNo.setVisibility(View.GONE);
        btnCorrect.setVisibility(View.GONE);
        objGreenBoard.setVisibility(View.GONE);

        startThread();

        adaptor = new SpeedMathAdaptor(this, R.layout.view_speed_maths_result);
        oList.setAdapter(adaptor);
        createEventActivityStart();
    }

    /**
     * Each call runs a new DDBTCommonBL. The sync button reuses this method to retry.
     */
    private void startThread() {
        objbl = new DDBTCommonBL(this);
        objbl.execute(DDBTModal.SpeedMaths);
    }

    @Override
    protected void onDestroy() {
        // bTimer stays null until Start has been pressed.
        if (bTimer != null) {
            bTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == btnSync) {
            startThread();
        }

        // The sync button matches neither id, so after startThread nothing more runs for it.
        if (v.getId() == R.id.btnStart) {

            strTimeTxtView.setVisibility(View.VISIBLE);
            strTimer.setVisibility(View.VISIBLE);
            strRoundNo.setVisibility(View.VISIBLE);
            btnLayout.setVisibility(View.GONE);
            strTitle1.setVisibility(View.GONE);
            strFinalMessage.setVisibility(View.GONE);
            objGreenBoard.setVisibility(View.VISIBLE);
            btnCorrect.setVisibility(View.VISIBLE);

            // The label is 1-based while iCurrentRound starts at 0.
            strRoundNo.setText("Expression #1");

            updateExpression();
            strAnswer.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

            // Counts down 2 * 60 * 1000 = 120000 ms, which is two minutes.
            bTimer = new ExamTimer(2 * 60 * 1000, ExamTimer.TimerMode.DOWN) {
                @Override
                public void onTick(long millisUntilFinished) {
                    strTimer.setText(CDateUtils.fncGetLeadingTimeFormatMM_SS(millisUntilFinished));

                    // From 10 seconds left the timer text turns red. It is never reset, because a
                    // game runs once per activity.
                    if ((millisUntilFinished / 1000) <= 10) {
                        strTimer.setTextColor(getResources().getColor(R.color.red_800));
                    }
                }

                @Override
                public void onFinish() {
                    // Grades whatever is typed for the expression on screen when time runs out,
                    // then shows the results.
                    saveAnswer();

                    fncCompleteRound();
                }
            };
            bTimer.start();

        } else if (v.getId() == R.id.btnCorrect) {

            // On the last expression the press stops the timer. Because the next check then fails,
            // nothing is saved or advanced here.
            if(iCurrentRound== arrExpressions.size()-1)
            {
                Log.i("BTSM","Current Round is Last " + iCurrentRound);

                bTimer.stop();
            }

            // With 5 expressions (indices 0 to 4), presses at 0 to 3 save and advance. At index 4
            // only the stop branch above runs.
            if (iCurrentRound <arrExpressions.size()-1) {
                // Must run before the increment, because it writes and grades the entry at the
                // current index.
                saveAnswer();
                iCurrentRound++;

                strRoundNo.setText(String.format("Expression #%d", iCurrentRound+1));
                updateExpression();

                Animation animation = AnimationUtils.loadAnimation(this, R.anim.fadein);
                strWord.startAnimation(animation);
            }
        }
    }

    private void saveAnswer() {
        Log.i("BTSM","Current Round " + iCurrentRound);

        // getLapTime already gives whole seconds, so 4500 ms becomes 4.
        arrExpressions.get(iCurrentRound).iTimeTakenSec = (int) bTimer.getLapTime();
        arrExpressions.get(iCurrentRound).strUserAnswer = strAnswer.getText().toString();
        CheckAnswer();
    }

    /**
     * Switches to the results screen and fills the list.
     */
    private void fncCompleteRound(){
        btnCorrect.setVisibility(View.GONE);
        oResultView.setVisibility(View.VISIBLE);
        objGreenBoard.setVisibility(View.GONE);

        strResult.setText(String.format("Game Over!\nYour Score %d\nCorrect %d & Incorrect %d",
                m_nScore,m_nCorrect,m_nIncorrect
        ));

        strRoundNo.setVisibility(View.GONE);
        strTimer.setVisibility(View.GONE);
        strTimeTxtView.setVisibility(View.GONE);

        adaptor.clear();
        for (Expression oExp : arrExpressions){
            // Only entries marked as shown by updateExpression are listed, so expressions never
            // reached are left out.
            if(oExp.bStatus)
                adaptor.add(oExp);
        }
        adaptor.notifyDataSetChanged();
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(strAnswer.getWindowToken(), 0);
        } catch (Exception e) {

        }
    }

    /**
     * Compares as doubles, so "12.0" matches an answer of "12". Empty or non-numeric input stays
     * NaN, and NaN equals nothing, so it counts as incorrect. The stored ANS text must parse as a
     * number, because that parse is not caught.
     */
    private void CheckAnswer(){

        Expression oCurrentExpression = arrExpressions.get(iCurrentRound);

        double l_CurrentExpression =Double.parseDouble(oCurrentExpression.strAnswer);
        double l_Answer = Double.NaN;
        try {
            l_Answer  = Double.parseDouble(oCurrentExpression.strUserAnswer);
        }catch (Exception e){}

        oCurrentExpression.bResult=l_CurrentExpression == l_Answer;

        if(oCurrentExpression.bResult) {
            m_nCorrect++;
            m_nScore += POSITIVE_SCORE_FACTOR;
        }else{
            m_nIncorrect++;
            m_nScore += NEGATIVE_SCORE_FACTOR;
        }
    }

    private void updateExpression() {
        // From Android N the compact mode flag is passed; older versions use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            strWord.setText(Html.fromHtml(arrExpressions.get(iCurrentRound).strExpression, Html.FROM_HTML_MODE_COMPACT));
        } else {
            strWord.setText(Html.fromHtml(arrExpressions.get(iCurrentRound).strExpression));
        }
        // Clears the previous answer so it is not graded against the new expression.
        strAnswer.setText("");

        arrExpressions.get(iCurrentRound).bStatus=true;
    }

    @Override
    public void refresh(Message message) {
        // arg2 == 0 is treated as success, with message.obj holding the XML text.
        if (message.arg2 == 0) {
            btnSync.setVisibility(View.GONE);

            String Message = message.obj.toString();

            Log.i("XML", Message);

            XMLParser parser = new XMLParser();

            NodeList nl = parser.getDomElement(Message).getElementsByTagName("Expression");
            // looping through all Expression nodes
            for (int i = 0; i < nl.getLength(); i++) {
                Element e = (Element) nl.item(i);
                Expression expression = new Expression();
                // The font tag is rewritten to sup and small tags, so Html.fromHtml shows text
                // marked with that font raised and smaller.
                expression.strExpression = parser.getValue(e, "EXP").
                        replace("<font face=\"GG Superscript\">", "<sup><small>").
                        replace("</font>", "</small></sup>");
                expression.strAnswer = parser.getValue(e, "ANS");

                Log.i("Expression", "EXP " + expression.strExpression);
                Log.i("Expression", "ANS " + expression.strAnswer);

                arrExpressions.add(expression);
            }

            // Shuffling gives a different order each game.
            Collections.shuffle(arrExpressions);

            btnStart.setEnabled(true);
            // The raw XML is handed to fncSaveTodayFile under the SpeedMaths key.
            objbl.fncSaveTodayFile(DDBTModal.SpeedMaths, Message);
        } else {
            // On failure the message appears as both a snackbar and a toast, and the sync button
            // reappears so the user can retry.
            String Message1 = getString(R.string.msg_no_network_connection_try_again);
            showSnackBar(Message1);
            Toast.makeText(this, Message1, Toast.LENGTH_SHORT).show();
            btnSync.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the results rows. The icon font is fetched once per adaptor through FontCache, and
     * rows reuse convertView when one is given.
     */
    class SpeedMathAdaptor extends ArrayAdapter<Expression> {
        private final Typeface fa_tf;

        public SpeedMathAdaptor(@NonNull Context context, @LayoutRes int resource) {
            super(context, resource);
            fa_tf = FontCache.get(GlobalContants.fa_file_name, context);
        }

        @Override
        @NonNull
        public View getView(final int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                rowView = inflater.inflate(R.layout.view_speed_maths_result, null, false);
            }

            Expression expression = getItem(position);
            TextView strExpression = (TextView) rowView.findViewById(R.id.strExpression);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                strExpression.setText(Html.fromHtml(expression.strExpression, Html.FROM_HTML_MODE_COMPACT));
            } else {
                strExpression.setText(Html.fromHtml(expression.strExpression));
            }
            // The text cells use the default typeface. Only the result cell gets the icon font,
            // because its text is a glyph from a string resource.
            strExpression.setTypeface(null, Typeface.NORMAL);

            TextView strAcutualWord = (TextView) rowView.findViewById(R.id.strEquationResult);
            strAcutualWord.setText(expression.strAnswer);
            strAcutualWord.setTypeface(null, Typeface.NORMAL);

            TextView strUserResult = (TextView) rowView.findViewById(R.id.strUserResult);
            strUserResult.setText(expression.strUserAnswer);
            strUserResult.setTypeface(null, Typeface.NORMAL);

            TextView strTime = (TextView) rowView.findViewById(R.id.strTime);
            strTime.setText(expression.iTimeTakenSec + " s");
            strTime.setTypeface(null, Typeface.NORMAL);

            Spanny spanny = new Spanny("");
            // A correct answer shows a green thumbs-up and a wrong one a red thumbs-down.
            if(expression.bResult)
            {
                spanny=spanny.append(getString(R.string.fa_thumbs_up), new ForegroundColorSpan(getResources().getColor(R.color.green_500)));
            }else{
                spanny=spanny.append(getString(R.string.fa_thumbs_down), new ForegroundColorSpan(getResources().getColor(R.color.red_900)));
            }

            TextView strResult = (TextView) rowView.findViewById(R.id.strResult);
            strResult.setText(spanny);
            strResult.setTypeface(fa_tf);

            return rowView;
        }
    }

    /**
     * Holds one drill item. toString returns only the bStatus flag, so row text comes from
     * getView, not from this method.
     */
    class Expression {
        @Override
        public String toString() {
            return bStatus + "";
        }

        /**
         * The expected answer text from the ANS element.
         */
        String strAnswer;
        String strUserAnswer;
        /**
         * Whole seconds from the timer's lap time when the answer was saved.
         */
        int iTimeTakenSec = 0;
        boolean bResult = false;
        String strExpression;
        /**
         * Set once the expression has been displayed. This decides whether it appears in the
         * results.
         */
        boolean bStatus = false;
    }
}
