/*
 * Runs a prefix search over stored words when started with a search intent and shows up to 30
 * matches in an expandable list. onCreate binds the list, attaches the adapter and hides the sync
 * button. Only for ACTION_SEARCH does it run doMySearch, set the title and log a search event, so
 * any other launch leaves the list empty.
 */
package com.jallatro.dailytestprep;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.examfunda.apex.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.dailytestprep.Modal.WordModal;
import com.jallatro.dailytestprep.View.WordListExpandableAdaptor;

import java.util.List;

public class SearchWordActivity extends BaseActivity {
    @Bind (R.id.oList)
    ExpandableListView oList;
    private WordListExpandableAdaptor objAdapter;

    /**
     * Row cap for the query, passed as text to limit.
     */
    final String iLimit = "30";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_word);
        ButterKnife.bind(this);

        objAdapter = new WordListExpandableAdaptor(this);
        oList.setAdapter(objAdapter);

        btnSync.setVisibility(View.GONE);

        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            doMySearch(query);
            setTitle("Search Word " + query);

            Bundle params = new Bundle();
            params.putString("search_term", query);
            params.putInt("value", 1);
            analytics.logEvent(FirebaseAnalytics.Event.SEARCH, params);
        }
    }

    private void doMySearch(String strWordStartingWith){
        // A blank query, such as only spaces, closes the screen instead of searching.
        if (strWordStartingWith.trim().length() == 0){
            finish();
        } else {
            // Matches words that start with the query by appending % to a LIKE pattern; at most 30
            // rows come back.
            List<WordModal> objList = Select.from(WordModal.class)
                    .where(Condition.prop("STR_WORD").like(strWordStartingWith + "%"))
                    .limit(iLimit)
                    .list();
            if (objList.size() == 0)
                super.showSnackBarLong("Cannot find word like " + strWordStartingWith);

            // Cleared even when nothing matched, so an empty result shows an empty list along with
            // the message.
            objAdapter.clear();
            for (WordModal objWord : objList) {
                objAdapter.add(objWord);
            }
            objAdapter.notifyDataSetChanged();
        }
    }
}
