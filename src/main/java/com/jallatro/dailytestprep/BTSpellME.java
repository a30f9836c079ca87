/*
 * Runs a timed spelling quiz. A DDBTCommonBL task is started for DDBTModal.SpellMe, and refresh
 * parses the XML in a successful Message into Spelling items, saves the XML through the same task
 * object and enables Start. Start shows the first word and a two-minute ExamTimer. Each tick or
 * cross tap records the answer and the lap seconds on the current Spelling through
 * saveCurrentView, then advances iCurrentRound until the last word. When the timer's onFinish
 * fires, finishScore fills SpellMeAdaptor with every Spelling and totals the score. arrSpellings,
 * iCurrentRound and bTimer are shared state, so Start must follow a successful refresh and answers
 * must follow Start.
 */
package com.jallatro.dailytestprep;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BTSpellME extends BaseActivity implements View.OnClickListener {

    TextView strTitle1;
    TextView strInstructions;
    TextView strFinalMessage;
    TextView strWord;
    LinearLayout btnLayout;
    Button btnStart;
    CardView objGreenBoard;
    FloatingActionButton btnInCorrect;
    FloatingActionButton btnCorrect;
    TextView strRoundNo;
    TextView strTimeTxtView;
    TextView strTimer;
    /**
     * Points added for each answer that matches isCorrectSpelling; iInCorrect (0) is added for
     * wrong or unanswered words, so the score is always 10 times the correct count.
     */
    final int iCorrect = 10;
    final int iInCorrect = 0;
    private ExamTimer bTimer;
    private TextView strResult;
    private LinearLayout oResultView;
    /**
     * Filled by refresh in XML order; an index here matches the round shown on screen as Word
     * #(iCurrentRound + 1).
     */
    private ArrayList<Spelling> arrSpellings;
    /**
     * Zero-based index of the word on screen; it only moves forward, up to arrSpellings.size() -
     * 1.
     */
    private int iCurrentRound = 0;
    private SpellMeAdaptor adaptor;
    private ListView oList;
    private View relativeLayout;
    private DDBTCommonBL objbl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_btspell_me);
        setTitle(getIntent().getStringExtra("strTitle"));
        btnSync.setVisibility(View.GONE);
        objAD_Panel_Base.setVisibility(View.GONE);
        strTimeTxtView = (TextView) findViewById(R.id.strTimeTxtView);
        strTimer = (TextView) findViewById(R.id.strTimer);
        strRoundNo = (TextView) findViewById(R.id.strRoundNo);
        strTitle1 = (TextView) findViewById(R.id.strTitle1);
        strInstructions = (TextView) findViewById(R.id.strInstructions);
        strFinalMessage = (TextView) findViewById(R.id.strFinalMessage);
        strWord = (TextView) findViewById(R.id.strWord);
        btnLayout = (LinearLayout) findViewById(R.id.linearLayout);
        btnStart = (Button) findViewById(R.id.btnStart);
        objGreenBoard = (CardView) findViewById(R.id.objGreenBoard);
        btnInCorrect = (FloatingActionButton) findViewById(R.id.btnInCorrect);
        btnCorrect = (FloatingActionButton) findViewById(R.id.btnCorrect);
        strResult = (TextView) findViewById(R.id.strResult);
        oResultView = (LinearLayout) findViewById(R.id.oResultView);
        oList = (ListView) findViewById(R.id.oList);
        relativeLayout = findViewById(R.id.relativeLayout);
        // Start stays disabled until refresh has parsed a word list, because the Start branch of
        // onClick reads arrSpellings.get(0) and needs at least one Spelling element.
        btnStart.setEnabled(false);
        btnStart.setOnClickListener(this);
        Picasso.with(this).load(R.drawable.check).fit().into(btnCorrect);
        Picasso.with(this).load(R.drawable.times).fit().into(btnInCorrect);
        btnInCorrect.setOnClickListener(this);
        btnCorrect.setOnClickListener(this);
        btnSync.setOnClickListener(this);


        // The check and times glyphs come from string resources and are coloured green and red to
        // match the two answer buttons.
        Spanny spanny = new Spanny("click the ")
                .append(getString(R.string.fa_check_circle), new ForegroundColorSpan(getResources().getColor(R.color.green_500)))
                .append(" button if you think if it has been spelled correctly & ")
                .append(getString(R.string.fa_times_circle), new ForegroundColorSpan(getResources().getColor(R.color.red_900)))
                .append(" if you don't");

        strInstructions.setText(spanny);
        // Game widgets stay hidden until Start is pressed; the Start branch of onClick flips these
        // visibilities.
        strTimeTxtView.setVisibility(View.GONE);
        strTimer.setVisibility(View.GONE);
        strRoundNo.setVisibility(View.GONE);
        btnInCorrect.setVisibility(View.GONE);
        btnCorrect.setVisibility(View.GONE);
        objGreenBoard.setVisibility(View.GONE);
        startThread();
        adaptor = new SpellMeAdaptor(this, R.layout.view_spell_me_result);
        createEventActivityStart();
    }

    @Override
    protected void onDestroy() {
        // Cancels a running countdown so onTick and onFinish stop updating this activity's views;
        // bTimer is still null if Start was never pressed.
        if (bTimer != null) {
            bTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Each call builds a new DDBTCommonBL, so a retry from btnSync replaces objbl, which refresh
     * later uses to save the XML.
     */
    private void startThread() {
        objbl = new DDBTCommonBL(this);
        objbl.execute(DDBTModal.SpellMe);
    }

    @Override
    public void refresh(final Message message) {
        // An arg2 of 0 marks success with the XML in obj; any other value is treated as a network
        // failure, and the sync button is shown so the load can be retried.
        if (message.arg2 == 0) {
            String xml = message.obj.toString();
            Log.i("XML", xml);
            XMLParser xmlParser = new XMLParser();
            Element docEle = xmlParser.getDomElement(xml).getDocumentElement();
            NodeList nl = docEle.getElementsByTagName("Spelling");
            // A fresh list replaces any earlier one, so a repeated load does not append duplicate
            // words.
            arrSpellings = new ArrayList<>();
            for (int i = 0; i < nl.getLength(); i++) {
                Spelling objSpelling = new Spelling();
                Element e = (Element) nl.item(i);
                objSpelling.strWord = e.getAttribute("word");
                // Only the text Correct, in any letter case, marks a correctly spelled word; any
                // other value, including the empty string DOM returns for a missing attribute,
                // gives false.
                objSpelling.isCorrectSpelling = e.getAttribute("isCorrectSpelling").equalsIgnoreCase("Correct");
                objSpelling.correctSpelling = e.getAttribute("correctSpelling");
                arrSpellings.add(objSpelling);
                Log.i("Spelling", "word " + e.getAttribute("word"));
                Log.i("Spelling", "isCorrectSpelling " + e.getAttribute("isCorrectSpelling"));
                Log.i("Spelling", "correctSpelling " + e.getAttribute("correctSpelling"));
            }
            btnSync.setVisibility(View.GONE);
            btnStart.setEnabled(true);
            // The raw XML is handed back to the task object under the same DDBTModal key it was
            // loaded with.
            objbl.fncSaveTodayFile(DDBTModal.SpellMe, xml);
        } else {
            String Message1 = getString(R.string.msg_no_network_connection_try_again);
            showSnackBar(Message1);
            Toast.makeText(this, Message1, Toast.LENGTH_SHORT).show();
            btnSync.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshFailed(@NonNull Message objMessage) {
        showSnackBar("Cannot Download Required file from the server");
    }

    @Override
    public void onClick(View v) {
        if (btnSync == v) {
            startThread();
        }
        if (v.getId() == R.id.btnStart) {
            strTimeTxtView.setVisibility(View.VISIBLE);
            strTimer.setVisibility(View.VISIBLE);
            strRoundNo.setVisibility(View.VISIBLE);
            strTitle1.setVisibility(View.GONE);
            strInstructions.setVisibility(View.GONE);
            strFinalMessage.setVisibility(View.GONE);
            btnLayout.setVisibility(View.GONE);
            objGreenBoard.setVisibility(View.VISIBLE);
            btnInCorrect.setVisibility(View.VISIBLE);
            btnCorrect.setVisibility(View.VISIBLE);
            // Rounds are shown one-based, so index 0 is Word #1.
            strRoundNo.setText("Word #1");
            strWord.setText(arrSpellings.get(0).strWord);
            // 2 * 60 * 1000 = 120000 ms, a two-minute countdown.
            bTimer = new ExamTimer(2 * 60 * 1000, ExamTimer.TimerMode.DOWN) {

                @Override
                public void onTick(long millisUntilFinished) {
                    strTimer.setText(CDateUtils.fncGetLeadingTimeFormatMM_SS(millisUntilFinished));
                    // Seconds left come from integer division, so 10999 ms gives 10 and the text
                    // turns red from then on; nothing here sets the colour back.
                    if (millisUntilFinished / 1000 <= 10) {
                        strTimer.setTextColor(getResources().getColor(R.color.red_800));
                    }
                }

                @Override
                public void onFinish() {
                    // Scoring and the results list appear only from here, when the countdown ends.
                    BTSpellME.this.finishScore();
                }
            };
            bTimer.start();
        } else if (v.getId() == R.id.btnCorrect || v.getId() == R.id.btnInCorrect) {
            // The answer is recorded before the index moves, so it lands on the word currently
            // shown.
            saveCurrentView(v);
            // On the last word the timer is stopped and the index does not advance, so a further
            // tap overwrites that word's answer and lap time. With 3 words, taps move the index
            // from 0 to 1 to 2, and taps at index 2 only save and stop.
            if (iCurrentRound == arrSpellings.size() - 1) {
                bTimer.stop();
            }
            if (iCurrentRound < arrSpellings.size() - 1) {
                iCurrentRound++;
                strRoundNo.setText(String.format("Word #%d", iCurrentRound + 1));
                strWord.setText(arrSpellings.get(iCurrentRound).strWord);
                Animation myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein);
                strWord.startAnimation(myFadeInAnimation);
            }
        }
    }

    private void saveCurrentView(View view) {
        // True means the tick button was tapped and false the cross; words never answered keep
        // null.
        arrSpellings.get(iCurrentRound).bSelectedOption = view.getId() == R.id.btnCorrect;
        Log.i("BTSpellME", "bSelectedOption = " + arrSpellings.get(iCurrentRound).bSelectedOption);
        Log.i("BTSpellME", "isCorrectSpelling = " + arrSpellings.get(iCurrentRound).isCorrectSpelling);
        // Lap time is cut to whole seconds by integer division, so 2500 ms is stored as 2.
        arrSpellings.get(iCurrentRound).iTime = (int) (bTimer.getLapTime() / 1000);
    }

    private void finishScore() {
        btnInCorrect.setVisibility(View.GONE);
        btnCorrect.setVisibility(View.GONE);
        oResultView.setVisibility(View.VISIBLE);
        objGreenBoard.setVisibility(View.GONE);
        relativeLayout.setVisibility(View.GONE);
        // Clearing first keeps the list from repeating entries if finishScore runs more than once.
        adaptor.clear();
        adaptor.addAll(arrSpellings);
        oList.setAdapter(adaptor);
        int iCountCorrect = 0;
        int iCountInCorrect = 0;
        int score = 0;
        for (Spelling arrSpelling : arrSpellings) {
            // The null check must come first, because comparing a null Boolean with the boolean
            // field would unbox it and throw NullPointerException.
            if (arrSpelling.bSelectedOption == null) {
                score += iInCorrect;
                iCountInCorrect++;
            } else if (arrSpelling.bSelectedOption == arrSpelling.isCorrectSpelling) {
                score += iCorrect;
                iCountCorrect++;
            } else {
                score += iInCorrect;
                iCountInCorrect++;
            }
        }
        strResult.setText(String.format("Game Over!\nYour Score %d\nCorrect %d & Incorrect %d", score, iCountCorrect, iCountInCorrect));
        strRoundNo.setText("");
    }

    /**
     * One quiz item: the shown word, whether it is spelled correctly, the right spelling, the
     * seconds recorded at answer time, and the player's choice, which is null until answered.
     */
    class Spelling {
        String strWord;
        boolean isCorrectSpelling;
        String correctSpelling;
        int iTime = 0;
        Boolean bSelectedOption = null;
    }

    /**
     * Renders one results row per Spelling: the shown word, the correct spelling, an icon for the
     * player's choice and a thumbs icon for the outcome.
     */
    class SpellMeAdaptor extends ArrayAdapter<Spelling> {
        private final Typeface fa_tf;

        public SpellMeAdaptor(@NonNull Context context, @LayoutRes int resource) {
            super(context, resource);
            // The icon typeface is loaded once per adapter and set on both icon views, so the
            // glyph strings render as icons.
            this.fa_tf = FontCache.get(GlobalContants.fa_file_name, context);
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Rows are recycled, so every text and icon below is set on each call; this keeps a
            // reused row from showing another word's values.
            if (convertView == null) {
                convertView = LinearLayout.inflate(getContext(), R.layout.view_spell_me_result, null);
            }
            Spelling object = getItem(position);
            TextView strSelectedWord = (TextView) convertView.findViewById(R.id.strSelectedWord);
            strSelectedWord.setText(object.strWord);
            strSelectedWord.setTypeface(null, Typeface.NORMAL);
            TextView strAcutualWord = (TextView) convertView.findViewById(R.id.strAcutualWord);
            strAcutualWord.setText(object.correctSpelling);
            strAcutualWord.setTypeface(null, Typeface.NORMAL);
            Spanny spanny = new Spanny("");
            // Choice icon: a thin grey circle when unanswered, a green tick for the tick button, a
            // red cross for the cross button.
            if (object.bSelectedOption == null) {
                spanny = spanny.append(getString(R.string.fa_circle_thin), new ForegroundColorSpan(getResources().getColor(R.color.gray_600)));
            } else if (object.bSelectedOption) {
                spanny = spanny.append(getString(R.string.fa_check_circle), new ForegroundColorSpan(getResources().getColor(R.color.green_500)));
            } else {
                spanny = spanny.append(getString(R.string.fa_times_circle), new ForegroundColorSpan(getResources().getColor(R.color.red_900)));
            }
            TextView strYouSelected = (TextView) convertView.findViewById(R.id.strYouSelected);
            strYouSelected.setText(spanny);
            strYouSelected.setTypeface(this.fa_tf);
            spanny = new Spanny("");
            // The outcome icon uses the same test as finishScore: a grey thumbs-down when
            // unanswered, a green thumbs-up when the choice matches isCorrectSpelling, and a red
            // thumbs-down otherwise.
            if (object.bSelectedOption == null) {
                spanny = spanny.append(getString(R.string.fa_thumbs_down), new ForegroundColorSpan(getResources().getColor(R.color.gray_600)));
            } else if (object.bSelectedOption == object.isCorrectSpelling) {
                spanny = spanny.append(getString(R.string.fa_thumbs_up), new ForegroundColorSpan(getResources().getColor(R.color.green_500)));
            } else {
                spanny = spanny.append(getString(R.string.fa_thumbs_down), new ForegroundColorSpan(getResources().getColor(R.color.red_900)));
            }
            TextView strResult = (TextView) convertView.findViewById(R.id.strResult);
            strResult.setText(spanny);
            strResult.setTypeface(this.fa_tf);

            return convertView;
        }
    }
}
