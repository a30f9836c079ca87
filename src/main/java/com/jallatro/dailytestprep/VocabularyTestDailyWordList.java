/*
 * Shows the vocabulary test word list screen, inflating its layout and setting a fixed title, with
 * no other behavior of its own.
 */
package com.jallatro.dailytestprep;

import android.os.Bundle;

import com.examfunda.apex.R;
import com.jallatro.common.UI.BaseActivity;

public class VocabularyTestDailyWordList extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vocabulary_test_daily_word_list);
        setTitle("Vocabulary Test");
    }
}
