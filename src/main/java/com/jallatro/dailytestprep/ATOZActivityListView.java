/*
 * Shows the words for one letter in an expandable list, with a horizontal strip of letters for
 * picking the letter. onCreate binds the views, sets up the word adapter and the sync button, and
 * fills the strip with 26 one-letter strings. The current letter lives in the Intent's "strChar"
 * extra, as a number from 1 to 26. onResume and onClick both call loadData. loadData reads that
 * extra, queries matching WordModal rows on a background thread, and swaps them into the shared
 * adapter on the UI thread.
 */
package com.jallatro.dailytestprep;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.examfunda.apex.R;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.squareup.picasso.Picasso;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.dailytestprep.Controller.WordListBL;
import com.jallatro.dailytestprep.Modal.WordModal;
import com.jallatro.dailytestprep.View.ATOZCharacterRecyclerViewAdaptor;
import com.jallatro.dailytestprep.View.WordListExpandableAdaptor;

import java.util.ArrayList;
import java.util.List;

public class ATOZActivityListView extends BaseActivity implements View.OnClickListener {

    private WordListExpandableAdaptor objAdapter;

    @Bind(R.id.oList)
    ExpandableListView oList;

    @Bind(R.id.oListAlphabet)
    RecyclerView oListAlphabet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_atoz_list_view);
        setTitle("Word List");

        // The binding must come after setContentView and before oList is used, or the fields are
        // still null.
        ButterKnife.bind(this);

        //setup Expandable List
        objAdapter= new WordListExpandableAdaptor(this);
        oList.setAdapter(objAdapter);

        Picasso.with(this)
                .load(R.drawable.flashcard_icon).fit()
                .into(btnSync);

        // The sync button and its click handler come from BaseActivity. A tap hands the same
        // adapter that loadData fills to WordListBL.startBookMarks.
        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordListBL bl=new WordListBL(ATOZActivityListView.this);
                bl.startBookMarks(objAdapter);
            }
        });

        //setup AlphaBet List
        ArrayList<String> oAlphabetList=new ArrayList<>();
        // Character code 65 is 'A', and the loop runs 26 times (i from 0 to 25), so the strip
        // holds "A" through "Z" at positions 0 to 25.
        int nId=65;
        for(int i=0;i<=25;i++){
            oAlphabetList.add(((char) nId++) + "");
        }
        LinearLayoutManager layoutManager= new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);
        oListAlphabet.setLayoutManager(layoutManager);

        oListAlphabet.setAdapter(new ATOZCharacterRecyclerViewAdaptor(this, oAlphabetList));
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadData();
    }

    private void loadData() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                // Without the extra the default is 1, which is the letter A.
                int iAlphabetId= getIntent().getIntExtra("strChar",1);

                final List<WordModal> objModalList =
                        Select.from(WordModal.class).where(Condition.prop("alphabetid").eq(iAlphabetId)).list();

                // The adapter data may only be changed and the list view told to redraw on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        objAdapter.clear();
                        for(WordModal modal:objModalList) {
                            objAdapter.add(modal);
                        }
                        objAdapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();

    }

    /**
     * Scrolls back by one from the first visible letter. Math.max stops it at position 0, so with
     * "A" already first it stays at 0.
     */
    @OnClick(R.id.arrowLeft)
    public void onLeftClick(View view){
        LinearLayoutManager layoutManager= (LinearLayoutManager) oListAlphabet.getLayoutManager();
        int nId = layoutManager.findFirstVisibleItemPosition();
        oListAlphabet.scrollToPosition(Math.max(0,nId - 1));
    }

    /**
     * Scrolls forward by one past the last visible letter. The clamp at 25 is the last index of
     * the 26-letter strip, so "Z" is never overshot.
     */
    @OnClick(R.id.arrowRight)
    public void onRightClick(View view){
        LinearLayoutManager layoutManager= (LinearLayoutManager) oListAlphabet.getLayoutManager();
        int nId = layoutManager.findLastVisibleItemPosition();
        oListAlphabet.scrollToPosition(Math.min(25,nId + 1));
    }

    /**
     * Expects v to be a TextView whose text starts with a capital letter.
     */
    @Override
    public void onClick(View v) {
        TextView tvLetter=(TextView) v;

        char c= tvLetter.getText().charAt(0);

        // Maps the letter to 1 to 26: 'C' is 67, and 67 - 65 + 1 gives 3.
        int iAlphabetId=(int) c - 65 + 1;

        // Storing the id back into the Intent means the next onResume reloads the same letter
        // instead of the one the activity was started with.
        getIntent().putExtra("strChar", iAlphabetId);

        loadData();
    }
}
