/*
 * Backs an expandable word list in which each WordModal in objList is one group row and has one
 * child row. The group row shows the word, a bookmark star and an expand arrow. The child row
 * shows the word's type, its pronunciation and its HTML-formatted meaning and usage text. Callers
 * fill the list through add and clear, and neither method notifies the list view. A tap on the
 * star toggles the bookmark of the WordModal stored as the row's tag, then refreshes every row.
 */
package com.jallatro.dailytestprep.View;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.jallatro.dailytestprep.Modal.WordModal;

import java.util.ArrayList;
import java.util.List;

public class WordListExpandableAdaptor extends BaseExpandableListAdapter implements View.OnClickListener {

    private LayoutInflater mInflator;
    private List<WordModal> objList;

    public WordListExpandableAdaptor(Context objContext) {
        mInflator = LayoutInflater.from(objContext);
        objList = new ArrayList<WordModal>();
    }


    @Override
    public int getGroupCount() {
        return this.objList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each word has exactly one child, its detail row, so getChild returns the same WordModal
        // as getGroup.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.objList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.objList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child reports id 0, and hasStableIds is false, so these ids do not
        // identify rows.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    public void add(WordModal objWordModal) {
        objList.add(objWordModal);
    }

    public void clear() {
        objList.clear();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View itemView, ViewGroup parent) {
        if (itemView == null) {
            // A recycled row skips inflation. A new row is inflated with a null parent, so the
            // list does not supply layout params for its root.
            itemView = mInflator.inflate(R.layout.wordlistparentview, null);
        }

        WordModal obj = (WordModal) this.getGroup(groupPosition);


        TextView bookMarkButton = (TextView) itemView.findViewById(R.id.bookMarkButton);
        TextView strWord = (TextView) itemView.findViewById(R.id.strWord);
        TextView downArrow = (TextView) itemView.findViewById(R.id.downArrow);

        strWord.setText(obj.strWord);

        // A status of 1 shows the fa_star_o glyph and any other value shows fa_star. Which icon
        // each one is depends on the string resources.
        if (obj.ibookmarkstatus == 1)
            bookMarkButton.setText(itemView.getContext().getResources().getString(R.string.fa_star_o));
        else
            bookMarkButton.setText(itemView.getContext().getResources().getString(R.string.fa_star));

        // The adapter itself is the star's listener. onClick finds the word through the tag set on
        // itemView below, so the star must stay a direct child of that row.
        bookMarkButton.setOnClickListener(this);
        if (isExpanded) {
            downArrow.setText(itemView.getContext().getResources().getString(R.string.fa_chevron_up));
        } else {
            downArrow.setText(itemView.getContext().getResources().getString(R.string.fa_chevron_down));
        }
        // The tag is reset on every bind, so a recycled row always points at the word it currently
        // shows, and onClick relies on this.
        itemView.setTag(obj);
        return itemView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View itemView, ViewGroup parent) {

        if (itemView == null) {
            itemView = mInflator.inflate(R.layout.wordlistchildview, null);
        }

        // The child has no model of its own and reads its group's WordModal.
        WordModal obj = (WordModal) this.getGroup(groupPosition);

        TextView strTypeOfWord = (TextView) itemView.findViewById(R.id.strTypeOfWord);
        TextView strPronunciation = (TextView) itemView.findViewById(R.id.strPronunciation);
        TextView strMeaning = (TextView) itemView.findViewById(R.id.strMeaning);
        TextView strUsage1 = (TextView) itemView.findViewById(R.id.strUsage1);
        TextView strUsage2 = (TextView) itemView.findViewById(R.id.strUsage2);
        TextView strUsageDesc = (TextView) itemView.findViewById(R.id.strUsageDesc);

        // A pronunciation of ab-ate is shown as [ab-ate], and a null value shows as [null].
        strPronunciation.setText(String.format("[%s]", obj.strPronunciation));
        strTypeOfWord.setText(obj.strTypeOfWord);
        // These fields may carry HTML markup, which is rendered as styled text rather than shown
        // raw.
        strMeaning.setText(Html.fromHtml(obj.strMeaning));
        strUsage1.setText(Html.fromHtml(obj.strUsage1));
        strUsage2.setText(Html.fromHtml(obj.strUsage2));
        strUsageDesc.setText(Html.fromHtml(obj.strUsageDesc));

        return itemView;
    }

    /**
     * Returns the backing list itself, so a caller's changes reach the adapter directly and need
     * their own notifyDataSetChanged.
     */
    public List<WordModal> getList() {
        return objList;
    }

    @Override
    public void onClick(View view) {
        // The star's parent is expected to be the group row that holds the WordModal tag. If the
        // tag is null, nothing is toggled.
        ViewGroup vg = (ViewGroup) view.getParent();
        WordModal tag = (WordModal) vg.getTag();
        if (null != tag) {
            tag.ToggleBookmark();
            notifyDataSetChanged();
        }
    }
}
