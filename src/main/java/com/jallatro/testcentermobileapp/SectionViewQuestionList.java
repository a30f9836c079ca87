/*
 * Shows every question of one exam section as a tab in a view pager. onCreate takes the exam data
 * and section index from intent extras and sets the section name as the title. The adapter builds
 * one QuestionViewFragment per question, and each fragment loads the same page and JavaScript
 * interface as QuestionView in its own WebView. For each question, the adapter looks up the module
 * and topic label, common data set and instruction set from the exam data.
 */
package com.jallatro.testcentermobileapp;

import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.examfunda.apex.R;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.testcentermobileapp.BL.ModuleConceptTopicMaping;
import com.jallatro.testcentermobileapp.BL.QuestionViewJavaScriptInterface;
import com.jallatro.testcentermobileapp.Entity.CExamData;
import com.jallatro.testcentermobileapp.Entity.CQuestions;
import com.jallatro.testcentermobileapp.Entity.CSection;
import com.utils.CStringUtils;

public class SectionViewQuestionList extends BaseActivity {
    /**
     * Taken from the required "oExamData" extra; if it is missing, onCreate fails when it reads
     * the sections.
     */
    CExamData oExamData;
    @Bind(R.id.titlestrip)
    TabLayout tabs;
    @Bind(R.id.viewpager)
    ViewPager viewPager;
    /**
     * Defaults to 0, the first section, and must be a valid index into arrSections.
     */
    private int iSectionNo;
    private CSection cSection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The question fragments are not restored from a saved state: they are built from the
        // extras again.
        super.onCreate(null);
        setContentView(R.layout.activity_section_view_question_list);
        setTitle("Report");
        ButterKnife.bind(this);
        oExamData = (CExamData) getIntent().getSerializableExtra("oExamData");
        iSectionNo = getIntent().getIntExtra("iSectionNo", 0);
        cSection = oExamData.arrSections.get(iSectionNo);
        setTitle(cSection.strSectionName);
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // After 5 seconds the pager keeps more neighbouring pages alive: a quarter of the question
        // count, but at least 3. For example, 8 questions give 8/4 = 2, which is at most 2, so 3;
        // 20 questions give 5. Until then the pager uses its default limit.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setOffscreenPageLimit(cSection.arrQuestions.size() / 4 <= 2 ? 3 : cSection.arrQuestions.size() / 4);
            }
        }, 5000);

        // Each page gets a tab, titled by getPageTitle.
        tabs.setupWithViewPager(viewPager);
    }

    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // These stay null when no topic or module is found, or when the question's set id is
            // blank.
            String strMTC = null;
            String iCommonDataSet = null;
            String iInstructionSet = null;
            CQuestions objQuestion = cSection.arrQuestions.get(position);

            // A label is made only when both the topic and its module are found in arrMTC; a
            // module "A" with topic "B" gives "A > B".
            ModuleConceptTopicMaping.Topic oTopic = ModuleConceptTopicMaping.findTopic(objQuestion.iTID, oExamData.arrMTC);
            if (oTopic != null) {
                ModuleConceptTopicMaping.Module objThisModule = ModuleConceptTopicMaping.findModuleForTopic(objQuestion.iTID, oExamData.arrMTC);
                if (objThisModule != null)
                    strMTC = String.format("%s > %s", objThisModule.Name, oTopic.Name);
            }

            // A non-blank id is used as the key into the exam's common data sets; the instruction
            // set below follows the same rule.
            if (!CStringUtils.IsBlank(objQuestion.iCommonDataSet))
                iCommonDataSet = oExamData.arrCommonDataSet.get(objQuestion.iCommonDataSet);

            if (!CStringUtils.IsBlank(objQuestion.iInstructionSet))
                iInstructionSet = oExamData.arrInstructionSet.get(objQuestion.iInstructionSet);

            String strVariantGUID = oExamData.strVariantGUID;
            // The values are kept only in the fragment's fields, not in its arguments bundle.
            return new QuestionViewFragment(objQuestion, strMTC, strVariantGUID, iCommonDataSet, iInstructionSet);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab shows the question's own index number, not its position in the pager.
            return "" + cSection.arrQuestions.get(position).iQuestionIndexNo;
        }

        @Override
        public int getCount() {
            return cSection.arrQuestions.size();
        }
    }

    /**
     * Static with an empty public constructor, so the framework can create it without an outer
     * activity instance.
     */
    public static class QuestionViewFragment extends Fragment {
        private CQuestions objQuestion;
        private String strMTC;
        private String strVariantGUID;
        private String iCommonDataSet;
        private String iInstructionSet;

        public QuestionViewFragment() {

        }

        /**
         * Suppresses the lint warning about a fragment constructor that takes arguments.
         */
        @SuppressLint("ValidFragment")
        public QuestionViewFragment(CQuestions objQuestion, String strMTC, String strVariantGUID, String iCommonDataSet, String iInstructionSet) {
            this.objQuestion = objQuestion;
            this.strMTC = strMTC;
            this.strVariantGUID = strVariantGUID;
            this.iCommonDataSet = iCommonDataSet;
            this.iInstructionSet = iInstructionSet;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // The layout's root must be a WebView for this cast to succeed. It is inflated with no
            // parent, so the pager sets its size.
            WebView mainContentWebview = (WebView) inflater.inflate(R.layout.activity_question_view, null);
            mainContentWebview.getSettings().setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= 19) {
                // Same rule as QuestionView: debugging is on only for debuggable builds, and only
                // on API 19 or later.
                WebView.setWebContentsDebuggingEnabled((mainContentWebview.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }
            QuestionViewJavaScriptInterface oJavaScriptInterface = new QuestionViewJavaScriptInterface(objQuestion, mainContentWebview, strMTC, strVariantGUID, iCommonDataSet, iInstructionSet);
            mainContentWebview.addJavascriptInterface(oJavaScriptInterface, "jsint");
            mainContentWebview.loadUrl("file:///android_asset/www/question_view.html");

            return mainContentWebview;
        }
    }
}
