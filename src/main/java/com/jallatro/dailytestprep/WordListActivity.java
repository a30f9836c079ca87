/*
 * Shows a grid of four word-study tiles and opens the matching screen when one is tapped, but only
 * after the word list load has succeeded. onCreate builds the grid and the search box, then
 * prepareData fills the tiles on a worker thread and starts WordListBL. The refresh and
 * refreshFailed overrides set isLoadingWordListCompleted, and onClick reads it to choose between
 * navigating and showing the download error. The sync button is shown only after a failure and
 * repeats the same load.
 */
package com.jallatro.dailytestprep;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.examfunda.apex.R;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.dailytestprep.Controller.WordListBL;
import com.jallatro.dailytestprep.Modal.DTPModal;
import com.jallatro.dailytestprep.Modal.STRINGS;
import com.jallatro.dailytestprep.View.DTPRecyclerViewAdaptor;

public class WordListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private DTPRecyclerViewAdaptor mAdapter;
    /**
     * False until refresh reports success, and set back to false by refreshFailed; while it is
     * false, every tile tap shows the download error instead of opening a screen.
     */
    boolean isLoadingWordListCompleted=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_list);
        setTitle("Word List");
        recyclerView = (RecyclerView) findViewById(R.id.oList);
        btnSync.setVisibility(View.INVISIBLE);
        // This activity is registered with the adapter as its click listener, so that taps on
        // tiles can reach onClick below.
        mAdapter = new DTPRecyclerViewAdaptor(this);
        mAdapter.setOnClickListener(this);
        // The column count comes from an integer resource, so it can differ per screen
        // configuration; onConfigurationChanged reads it again.
        final RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.DTP_View_Count));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView =
                (SearchView) findViewById(R.id.objSearchView);
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setIconifiedByDefault(false);
        searchView.setSubmitButtonEnabled(true);
        // prepareData also starts the first word list load, so the btnSync listener below serves
        // only as a retry path.
        prepareData();
        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadWordList();
            }
        });

        super.createEventActivityStart();
        try {
            // clearFocus runs now and again from the view's message queue, so focus the search box
            // takes later during startup is also dropped; any exception here is ignored.
            searchView.clearFocus();
            searchView.post(new Runnable() {
                @Override
                public void run() {
                    searchView.clearFocus();
                }
            });
        } catch (Exception e) {
        }

    }

    @Override
    public void refreshFailed(@NonNull Message objMessage) {
        // A failed load shows the sync button for a retry and closes the gate that onClick checks.
        btnSync.setVisibility(View.VISIBLE);
        isLoadingWordListCompleted = false;
        showWordListDownloadFailed();
    }

    @Override
    public void refresh(Message objMessage) {
        // Success hides the retry button and opens the gate that onClick checks.
        btnSync.setVisibility(View.INVISIBLE);
        isLoadingWordListCompleted = true;
        // Position 3 is the fourth tile added, Daily Word List. The click goes through onClick,
        // which navigates only now that loading has completed.
        if (getIntent().getBooleanExtra("autoStartDWL", false)) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    RecyclerView.ViewHolder objHolder = recyclerView.findViewHolderForAdapterPosition(3);
                    if (objHolder != null) {
                        objHolder.itemView.performClick();
                    }
                }
            });
        }
        // Load time is reported only when arg1 is 0; obj must then hold an Integer, or the cast
        // throws a ClassCastException.
        if (objMessage != null && objMessage.arg1 == 0) {
            super.createEventLoadTime(
                    String.format(STRINGS.strActionDownloadSomething, STRINGS.strGenWORDLISTZIP)
                    , (Integer) objMessage.obj);
        }
    }

    /**
     * Adds four tiles with IDs 1 to 4, in that order, from a new thread, while loadWordList runs
     * at once on the calling thread, so the two do not wait on each other.
     */
    private void prepareData() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                DTPModal PowModal = new DTPModal();
                PowModal.setColor(R.color.pow_color);
                PowModal.setImageRef(R.drawable.alphabet_icon);
                PowModal.setTitle("A-Z Words");
                PowModal.setID(1);
                mAdapter.add(PowModal);

                PowModal = new DTPModal();
                PowModal.setColor(R.color.brinotix_color);
                PowModal.setImageRef(R.drawable.bookmark_icon);
                PowModal.setTitle("Bookmarks");
                PowModal.setID(2);
                mAdapter.add(PowModal);

                PowModal = new DTPModal();
                PowModal.setColor(R.color.testcenter_color);
                PowModal.setImageRef(R.drawable.flashcard_icon);
                PowModal.setTitle("Flash Cards");
                PowModal.setID(3);
                mAdapter.add(PowModal);

                PowModal = new DTPModal();
                PowModal.setColor(R.color.news_color);
                PowModal.setImageRef(R.drawable.daily_word_icon);
                PowModal.setTitle("Daily Word List");
                PowModal.setID(4);
                mAdapter.add(PowModal);
            }
        });
        t.start();
        loadWordList();
    }

    /**
     * Each call builds a new WordListBL and sends it a Message whose arg1 selects the
     * CHECK_DOWNLOAD_WORD task; it is used both at startup and by the sync button retry.
     */
    private void loadWordList() {
        WordListBL objWordListBL = new WordListBL(this);
        Message objMessage = new Message();
        objMessage.arg1 = WordListBL.CHECK_DOWNLOAD_WORD;
        objWordListBL.execute(objMessage);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A new GridLayoutManager is installed because the one built in onCreate keeps the old
        // span count; reading the resource again picks up the value for the new configuration.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.DTP_View_Count));
        recyclerView.setLayoutManager(mLayoutManager);
    }

    @Override
    public void onClick(View view) {
        // Until refresh has succeeded, a tap shows the download error and opens nothing.
        if(!isLoadingWordListCompleted){
            showWordListDownloadFailed();
            return;
        }
        // The tapped view's layout position indexes the adapter, but the tile's ID, not its
        // position, picks the screen; an ID outside 1 to 4 does nothing.
        int itemPosition = recyclerView.getChildLayoutPosition(view);
        DTPModal currentProduct = mAdapter.getItemAt(itemPosition);

        switch (currentProduct.getID()){
            case 1:
                Intent objATOZListViewIntent = new Intent(this, ATOZActivityListView.class);
                objATOZListViewIntent.putExtra("strTitle", currentProduct.getTitle());
                objATOZListViewIntent.putExtra("strChar", 1);
                startActivity( objATOZListViewIntent );
                break;
            case 2:
                Intent objBookmarksActivityIntent = new Intent(this, BookmarksActivity.class);
                objBookmarksActivityIntent.putExtra("strTitle", currentProduct.getTitle());
                startActivity( objBookmarksActivityIntent );
                break;
            case 3:
                // This fixed array is passed unchanged as the Sequence extra, together with bEvent
                // set to true.
                int[] iSequenceOfWords = {3336, 185, 1066, 1209, 2414, 1213, 1084, 2707, 2584, 1679, 1233, 3105, 3370, 906, 2480, 2606, 3403, 2687, 1698, 1280, 914, 1717, 1734, 3142, 1325, 920, 3008, 2441, 1744, 1306, 3516, 1143, 2720, 1144, 945, 742, 1702, 2829, 1244, 1135, 1801, 222, 2859, 3594, 1805, 745, 2583, 2007, 1774, 1776, 3209, 1785, 1787, 1169, 1792, 2614, 1797, 1857, 1329, 1177, 1821, 3502, 1830, 1190, 3315, 1839, 940, 3256, 3285, 3156, 2898, 1332, 1854, 3409, 755, 1909, 258, 1358, 1920, 2524, 978, 1363, 1939, 1945, 498, 2660, 985, 241, 3380, 1955, 501, 2992, 2943, 2079, 16, 3318, 988, 1389, 3140, 509, 3361, 2460, 340, 2917, 2780, 2911, 3633, 2003, 297, 182, 25, 2159, 3391, 545, 2802, 273, 550, 398, 2192, 408, 2195, 556, 561, 566, 567, 2722, 3447, 2469, 375, 1466, 2491, 198, 2703, 259, 3187, 3352, 3491, 2229, 2953, 1022, 3030, 2246, 3358, 3366, 2458, 2252, 1576, 447, 3562, 1031, 3177, 2286, 1511, 2706, 2470, 1526, 1531, 1532, 667, 1538, 1540, 2319, 2860, 2330, 2533, 2345, 2346, 2357, 2361, 70, 718, 3617, 2484, 732, 1609, 2556, 3433, 3337, 831, 864, 832, 873, 3601, 2486, 1056, 880, 881, 1634, 1635, 2121, 901, 1665, 839};
                Intent objFlashCardsActivityIntent = new Intent(this, FlashCardsActivity.class);
                objFlashCardsActivityIntent.putExtra("Sequence", iSequenceOfWords);
                objFlashCardsActivityIntent.putExtra("strTitle", currentProduct.getTitle());
                objFlashCardsActivityIntent.putExtra("bEvent", true);
                startActivity( objFlashCardsActivityIntent );
                break;
            case 4:
                Intent objDailyWordListIntent = new Intent(this, DailyWordList.class);
                objDailyWordListIntent.putExtra("strTitle", currentProduct.getTitle());
                startActivity( objDailyWordListIntent );
                break;
        }

    }

    private void showWordListDownloadFailed() {
        // Shown both after a failed load and on taps made before loading has completed.
        super.showSnackBarLong(getString(R.string.msg_error_word_list));
    }
}
