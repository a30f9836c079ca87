/*
 * Shows one vocabulary word as a flash card with a top view and a bottom view, and the host drives
 * it through OnFlashCardFragmentChange. newInstance looks the word up by id, and onCreate looks it
 * up again when the fragment was recreated from its arguments. onCreateView fills the text views,
 * rendering the meaning and usage fields as HTML. updateVisibility sets the sides from the host's
 * isCompleteWord: both sides show when it is true, only the top when it is false. flipWord swaps
 * the two sides. If no word is found, a BaseActivity host gets refreshFailed instead.
 */
package com.jallatro.dailytestprep.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.dailytestprep.Modal.WordModal;

public class FlashCardWordView extends Fragment implements OnFlashCardFragmentChange {

    private OnFragmentInteractionListener mListener;
    /**
     * Read from the arguments in onCreate.
     */
    private Integer iWordID;
    private int pos;
    /**
     * Null when the lookup finds no word. onCreateView checks for that, but bookmarkWordUpdate
     * does not.
     */
    private WordModal modal;

    public FlashCardWordView() {
    }

    /**
     * modal is set here. A fragment created through the empty constructor loads modal from the
     * arguments in onCreate.
     */
    public static FlashCardWordView newInstance(int iWordID, int pos) {
        FlashCardWordView fragment = new FlashCardWordView();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, iWordID);
        args.putInt(ARG_PARAM2, pos);
        // Assigning the field directly does not survive recreation, which is why onCreate repeats
        // the lookup from the arguments.
        fragment.modal = WordModal.getWord(iWordID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            iWordID = getArguments().getInt(ARG_PARAM1);
            pos = getArguments().getInt(ARG_PARAM2);
            // Skips a second lookup for a fragment that newInstance already filled.
            if (modal == null) {
                modal = WordModal.getWord(iWordID);
            }
        }
    }

    /**
     * Root of the card. It is null until onCreateView, so flipWord, which does not check it, must
     * run after that.
     */
    private ViewGroup group;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        group = (ViewGroup) inflater.inflate(R.layout.fragment_flash_card_word_view, container, false);

        if (modal != null) {
            ((TextView) group.findViewById(R.id.strWord)).setText(modal.strWord);
            ((TextView) group.findViewById(R.id.strPronunciation)).setText(String.format("[%s]", modal.strPronunciation));
            ((TextView) group.findViewById(R.id.strTypeOfWord)).setText(modal.strTypeOfWord);
            ((TextView) group.findViewById(R.id.strMeaning)).setText(Html.fromHtml(modal.strMeaning));
            ((TextView) group.findViewById(R.id.strUsage1)).setText(Html.fromHtml(modal.strUsage1));
            ((TextView) group.findViewById(R.id.strUsage2)).setText(Html.fromHtml(modal.strUsage2));
            ((TextView) group.findViewById(R.id.strUsageDesc)).setText(Html.fromHtml(modal.strUsageDesc));
            // Sets the starting sides from the host's completion state.
            updateVisibility();
        } else {
            if (getActivity() instanceof BaseActivity) {
                // The message's arg1 and obj carry a code and a text reason to the activity's
                // failure handler.
                Message arg = new Message();
                arg.arg1 = 9999;
                arg.obj = "Cannot find the given word";
                ((BaseActivity) getActivity()).refreshFailed(arg);
            }
        }
        return group;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnWebViewFragmentInteractionListener");
        }
    }

    private void updateVisibility() {
        if (group != null) {
            // When true, both sides are visible. When false, only the top view shows.
            if (mListener.isCompleteWord()) {
                group.findViewById(R.id.viewBottomView).setVisibility(View.VISIBLE);
                group.findViewById(R.id.viewTopView).setVisibility(View.VISIBLE);
            } else {
                group.findViewById(R.id.viewBottomView).setVisibility(View.GONE);
                group.findViewById(R.id.viewTopView).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reapplies the completion state, which undoes any flip made while the card was showing.
        updateVisibility();
    }

    @Override
    public void competeWord() {
        updateVisibility();
    }


    @Override
    public void flipWord() {
        // When the bottom is visible it is hidden and the top is shown, otherwise the reverse, so
        // each call swaps the two sides.
        if (group.findViewById(R.id.viewBottomView).getVisibility() == View.VISIBLE) {
            group.findViewById(R.id.viewBottomView).setVisibility(View.GONE);

            group.findViewById(R.id.viewTopView).setVisibility(View.VISIBLE);
        } else {
            group.findViewById(R.id.viewBottomView).setVisibility(View.VISIBLE);

            group.findViewById(R.id.viewTopView).setVisibility(View.GONE);
        }
    }

    @Override
    public void bookmarkWordUpdate() {
        // Requires a word to have been found, because modal is used without a null check.
        modal.ToggleBookmark();
    }

    @Override
    public WordModal getWord() {
        return modal;
    }

    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String ARG_PARAM1 = "iWordID";
    private static final String ARG_PARAM2 = "iPos";
}
