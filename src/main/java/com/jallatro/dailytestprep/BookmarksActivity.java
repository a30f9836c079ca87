/*
 * Shows up to 100 bookmarked words in an ExpandableListView. ButterKnife binds oList, and loadData
 * queries WordModal rows on a background thread, then fills WordListExpandableAdaptor on the UI
 * thread. The inherited btnSync shows a flashcard icon and passes the adapter to
 * WordListBL.startBookMarks. Data loads in onCreate and again in every onResume.
 */
package com.jallatro.dailytestprep;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.examfunda.apex.R;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.squareup.picasso.Picasso;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.dailytestprep.Controller.WordListBL;
import com.jallatro.dailytestprep.Modal.WordModal;
import com.jallatro.dailytestprep.View.WordListExpandableAdaptor;

import java.util.List;

public class BookmarksActivity extends BaseActivity {

    @Bind(R.id.oList)
    ExpandableListView oList;
    private WordListExpandableAdaptor objAdapter;
    private List<WordModal> objModalList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks);
        // bind must run after setContentView so that R.id.oList exists before oList is used on the
        // following lines.
        ButterKnife.bind(this);
        objAdapter = new WordListExpandableAdaptor(this);
        oList.setAdapter(objAdapter);
        loadData();
        setTitle(getIntent().getStringExtra("strTitle"));
        Picasso.with(this).load(R.drawable.flashcard_icon).fit().into(btnSync);
        btnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WordListBL objBl = new WordListBL(BookmarksActivity.this);
                objBl.startBookMarks(objAdapter);
            }
        });
        super.createEventActivityStart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading each time the screen returns shows the current database state rather than the
        // list from the first load.
        loadData();
    }


    private void loadData() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread and selects rows whose ibookmarkstatus is 2, at most 100
                // of them.
                final List<WordModal> objLoadedList = Select.from(WordModal.class).where(
                        Condition.prop("ibookmarkstatus").eq(2)).limit("100").list();
                // Adapter and view updates are posted to the UI thread, as Android requires for
                // touching views.
                BookmarksActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        objModalList = objLoadedList;
                        objAdapter.clear();
                        for (WordModal objModal : objModalList) {
                            objAdapter.add(objModal);
                        }
                        objAdapter.notifyDataSetChanged();
                        // An empty result hides the flashcard button and shows a snackbar;
                        // otherwise the button is made visible again.
                        if (objModalList.size() == 0) {
                            btnSync.setVisibility(View.INVISIBLE);
                            showSnackBar("No Bookmark Found");
                        } else {
                            btnSync.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
        thread.start();
    }
}
