/*
 * Adapts a list of CConceptListItem rows to an Android list view and picks one of several row
 * layouts for each item from its iType. Items come in through add or addAll and are cleared by
 * removeAll, and each of these notifies the view. getView inflates a layout and builds a
 * ViewHolder only when no recycled row is offered. Because getItemViewType returns the same iType,
 * a recycled row always comes from the same layout, so the holder's filled fields match it.
 * Binding then sets the labels, a free badge and, for type 5 rows, an optional star rating.
 */
package com.brinotix.panels.tree;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.brinotix.panels.CConceptListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class CConceptAdapter extends BaseAdapter
{

    /**
     * Backing rows in display order; a position indexes straight into this list for getItem,
     * getItemViewType and getView.
     */
    private List<CConceptListItem> m_arrConcepts = new ArrayList<CConceptListItem>();
    private int count;
    private LayoutInflater mInflater;
    private String TAG = "CConceptAdapter";
    private Context m_oApplicationContext;

    /**
     * The inflater builds every new row; the context is only stored.
     */
    public CConceptAdapter(LayoutInflater p_oInflator, Context context)
    {
        mInflater = p_oInflator;
        m_oApplicationContext = context;
    }

    @Override
    public int getCount()
    {
        return m_arrConcepts.size();
    }

    @Override
    public Object getItem(int position)
    {
        Log.d(TAG, "Get item " + position);
        return m_arrConcepts.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are just positions, so they stop identifying an item once removeAll clears the list.
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // Android keeps one recycle pool per type and requires getItemViewType to fall in 0 to
        // count minus one, so every item's iType must be 0 to 6.
        return 7;
    }


    @Override
    public int getItemViewType(int position)
    {
        return m_arrConcepts.get(position).iType;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Every row reports itself enabled here, separators included; the enabled state of the
        // view itself is set in getView.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        int iType = m_arrConcepts.get(position).iType;
        CConceptListItem oItem = m_arrConcepts.get(position);

        if (convertView == null)
        {
            int iResource;
            int iBackgroundResource = -1;
            Boolean bEnabled = false;

            // Types 0 and 4 are selectable rows with the concept selector, 1 and 2 get no
            // background, and 3 and any unlisted type use treeselected. Types 5 and 6 share the
            // topic layout and leave the background unset.
            switch (iType)
            {
                case 0:
                    iResource = R.layout.concept_builder_list_item;
                    iBackgroundResource = R.drawable.concept_list_selector;
                    bEnabled = true;
                    break;
                case 1:
                {
                    //normal row
                    Log.d(TAG, "Normal row");
                    iResource = R.layout.listview_header_row;
                    iBackgroundResource = -1;
                    break;
                }
                case 2:
                    iResource = R.layout.list_item_seperator;
                    iBackgroundResource = -1;

                    break;

                default:
                    iResource = R.layout.list_single_item;
                    iBackgroundResource = R.drawable.treeselected;
                    break;
                case 3:
                    iResource = R.layout.listview_header_row_locked;
                    iBackgroundResource = R.drawable.treeselected;
                    break;
                case 4:
                    iResource = R.layout.concept_builder_list_item_locked;
                    iBackgroundResource = R.drawable.concept_list_selector;
                    bEnabled = true;
                    break;
                case 5:
                case 6:
                    iResource = R.layout.topiclist_single_item;
                    bEnabled = true;
                    break;

            }

            // Inflated with no parent, so the layout's own root params are not applied; the params
            // built on the next line replace them.
            convertView = mInflater.inflate(iResource, null, false);
            // The third argument records iType as the view type, which matches getItemViewType for
            // recycling.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, iType);
            // separator rows get a fixed height
            if (iType == 2)
            {
                // Replaces the MATCH_PARENT height with a fixed 50 pixels for type 2 rows only.
                layoutParams.height = 50;
            }
            convertView.setEnabled(bEnabled);
            convertView.setLayoutParams(layoutParams);
            layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
            holder = new ViewHolder();

            // Type 2 rows look up no labels and text1 stays null for them, which is why the
            // binding below skips type 2.
            if (iType != 2)
            {
                holder.text1 = (TextView) convertView.findViewById(R.id.label1);
                // Only type 0 has the second and third labels; for other types text2 and text3
                // stay null, and the null check before setting them depends on that.
                if (iType == 0)
                {
                    holder.text2 = (TextView) convertView.findViewById(R.id.label2);
                    holder.text3 = (TextView) convertView.findViewById(R.id.label3);
                }

                if (iBackgroundResource != -1)
                {
                    convertView.setBackgroundResource(iBackgroundResource);
                }

                // Only type 5 looks up the rating label; its parent container starts hidden and
                // binding shows it when a rating applies.
                if (iType == 5)
                {
                    holder.btnImpLevel = (TextView) convertView
                            .findViewById(R.id.btnImpLevel);

                    ((View) (holder.btnImpLevel).getParent()).setVisibility(View.GONE);

                }
            }
            else
            {
                convertView.setBackgroundColor(android.graphics.Color.WHITE);
            }

            // Set once at inflation, so a recycled holder keeps the value from the item it was
            // first built for.
            holder.bPurchased = oItem.bIsBought;
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Set on every bind, whether the row is new or recycled.
        holder.iType = iType;

        // Needs the static rating flag on, a type 5 row and a non-null third column; in any other
        // case the rating container is hidden if the holder has one.
        if (CConceptListItem.bIsRatingEnabled && holder.iType == 5 && oItem.strColumn3 != null)
        {
            // column 3 holds the star rating
            int clstr1 = Integer.parseInt(oItem.strColumn3);

            // A non-numeric column 3 makes Integer.parseInt throw NumberFormatException out of
            // getView. Only 1, 3 and 5 set a label; another number such as 2 leaves the recycled
            // label's old text, and the container is still shown.
            switch (clstr1)
            {
                case 1:
                    holder.btnImpLevel.setText(holder.btnImpLevel
                            .getContext().getString(
                                    R.string.strBtnOneStar));
                    break;

                case 3:
                    holder.btnImpLevel.setText(holder.btnImpLevel
                            .getContext().getString(
                                    R.string.strBtnThreeStar));
                    break;

                case 5:
                    holder.btnImpLevel.setText(holder.btnImpLevel
                            .getContext().getString(
                                    R.string.strBtnFiveStar));
                    break;

                default:
                    break;
            }
            ((View) (holder.btnImpLevel).getParent())
                    .setVisibility(View.VISIBLE);
        }
        else
        {

            if (holder.btnImpLevel != null)
            {
                ((View) (holder.btnImpLevel).getParent())
                        .setVisibility(View.GONE);
            }
        }


        if (iType != 2)
        {
            // The free icon goes in the right-hand drawable slot with 5 px padding. The else
            // branch clears it because a recycled row may still carry it from an earlier free
            // item.
            if (oItem.bIsFree == true)
            {
                holder.text1.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.free, 0);
                holder.text1.setCompoundDrawablePadding(5);
            }
            else
            {
                holder.text1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // Column 1 always fills text1; columns 2 and 3 reach only type 0 rows, the only ones
            // with text2 and text3 set.
            holder.text1.setText(m_arrConcepts.get(position).strColumn1);
            if (holder.text2 != null)
            {
                holder.text2.setText(m_arrConcepts.get(position).strColumn2);
                holder.text3.setText(m_arrConcepts.get(position).strColumn3);
            }

        }


        return convertView;
    }

    /**
     * Each add calls notifyDataSetChanged, so addAll of n items notifies the view n times.
     */
    public void add(CConceptListItem card)
    {
        m_arrConcepts.add(card);
        count++;
        notifyDataSetChanged();
    }

    public void addAll(Collection<CConceptListItem> cardColl)
    {
        for (CConceptListItem c : cardColl)
        {
            add(c);
        }
    }

    public void removeAll()
    {
        count = 0;
        m_arrConcepts.clear();
        notifyDataSetChanged();
    }

    /**
     * Per-row cache of looked-up views, stored as the row's tag; which label fields are filled
     * depends on the row type it was built for.
     */
    public static class ViewHolder
    {


        public JSONObject oData;
        public int iType;
        public Boolean bPurchased;

        TextView text1;
        TextView text2;
        TextView text3;
        TextView text4;
        TextView btnImpLevel;

    }
}
