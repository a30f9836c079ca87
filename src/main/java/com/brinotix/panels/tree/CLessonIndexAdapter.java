/*
 * Shows the currently expanded nodes of a tree as indented index rows in a list. Every position
 * indexes the TreeStateManager's visible list, so the count, the items and the views all follow
 * whichever nodes are open. Callers set the selected position and the invert flag, and getView
 * reads both on every bind. The invert flag picks the row layout when a row is inflated and picks
 * the background on every bind. Rows are recycled through a ViewHolder kept as the view's tag, and
 * the text and indent are rewritten on each bind.
 */
package com.brinotix.panels.tree;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.brinotix.engine.data.CListItemData;
import com.utils.CScreenUtils;

import org.json.JSONObject;

import pl.polidea.treeview.TreeStateManager;

public class CLessonIndexAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private String TAG = "ClessonIndex";
	/**
	 * A value of -1 means no row is selected, because getView compares it with a list position and
	 * no position is negative.
	 */
	private int m_iSelectedPosition = -1;
	private TreeStateManager<CListItemData> _treeStateManager;
	
	public static class ViewHolder {
	    TextView text1;
	    TextView txtIndex;
	    public JSONObject oData;
	    public int iType;
	}
	
	/**
	 * This flag is read only when a row is first inflated, so recycled rows keep the layout
	 * variant they were made with.
	 */
	private Boolean m_bInvertColors = false;
	
	/**
	 * The selected argument is not stored; only the state manager and an inflater taken from the
	 * activity are kept.
	 */
	public CLessonIndexAdapter(Activity oParent, CListItemData selected, TreeStateManager<CListItemData> treeStateManager) {
		_treeStateManager = treeStateManager;
		mInflater = (LayoutInflater) oParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setSelectedPosition(int iSelected)
	{
		m_iSelectedPosition = iSelected;
	}
	
	public int getSelectedPosition()
	{
		return m_iSelectedPosition;
	}
	
	public void setInvertColors(Boolean bInvertcolors)
	{
		m_bInvertColors = bInvertcolors;
	}
	
    @Override
    public int getCount() {
      //The count of items
		return _treeStateManager.getVisibleCount();
    }

    @Override
    public Object getItem(int position) {
      //The data item to return
    	Log.d(TAG, "Get item " + position);
    	// The position indexes the visible list, so the same position can return a different node
    	// after an expand or collapse.
    	return (Object) _treeStateManager.getVisibleList().get(position);
    }

    @Override
    public long getItemId(int position) {
      //The id of the item to return
      return position;
    }

    @Override
    public int getViewTypeCount()
    {
      //# of different view types
      return 1;
    }

    @Override
    public int getItemViewType(int position) {
    	CListItemData oItem = (CListItemData) _treeStateManager.getVisibleList().get(position);
    	return oItem.GetItemType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	int iType;
    	int iResource;
    	int iBackgroundDrawable;
    	CListItemData oItem = (CListItemData) _treeStateManager.getVisibleList().get(position);
    	ViewHolder oHolder;
    	
    	iType = oItem.GetItemType();
    	
    	if (convertView == null) {
  	      if (m_bInvertColors)
  	      {
  	    	  iResource = R.layout.index_tree_item_invert;
  	      }
  	      else {
  	    	  iResource = R.layout.index_tree_item;
  	      }
  	      
		  // create the row view using custom row layout
		  // inflate the layout
		  convertView = mInflater.inflate(iResource, null, false);
		  // Description Textview
	      TextView txtLabel = (TextView)convertView.findViewById(R.id.txtLabel);
	      txtLabel.setText(oItem.strLabel);

	      android.widget.AbsListView.LayoutParams oLayout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT, iType);
	      oHolder = new ViewHolder();
			
	      oHolder.text1 = txtLabel;
			
	      oHolder.txtIndex = (TextView)convertView.findViewById(R.id.txtIndex);
			
			
		  convertView.setTag(oHolder);
  			
  	    }
  	    else
  	    {
  	      // A recycled row reuses the cached views; its label and index are overwritten just
  	      // below, so none of the old row's text is left.
  	      oHolder = (ViewHolder) convertView.getTag();
  	    }
  		
  		
  		// Assign values to views
  		// Description
		oHolder.text1.setText(Html.fromHtml(oItem.strLabel));
		oHolder.txtIndex.setText(oItem.strIndexText);
  		
		// With invert off, the selected row gets the dark drawable and every other row gets the
		// light one; with invert on, the two are swapped.
		if (position == m_iSelectedPosition)
		{
			// The selected row takes the other variant, so it stands out from the rest.
			if (m_bInvertColors)
			{
				iBackgroundDrawable = R.drawable.lesson_index_item_light;
			}
			else
			{
				iBackgroundDrawable = R.drawable.lesson_index_item_dark;
			}
		}
		else
		{
			if (m_bInvertColors)
			{
				iBackgroundDrawable = R.drawable.lesson_index_item_dark;
			}
			else
			{
				iBackgroundDrawable = R.drawable.lesson_index_item_light;
			}
		}
  		
  		// Add appropriate number of spaces
        View oView = (View)convertView.findViewById(R.id.space);
        // The indent spacer keeps a fixed 10 px height and a 10 px right margin, and only its
        // width depends on the item.
        LinearLayout.LayoutParams oWidthLayout = new LinearLayout.LayoutParams(10, 10);
        oWidthLayout.rightMargin = 10;
        Log.d(TAG, "Indent is " + oItem.nIndent);
        // The width is 30 dp converted to pixels, times the indent. For example, if 30 dp converts
        // to 60 px, indent 2 gives 120 px, and indent 0 gives a zero-width spacer.
        oWidthLayout.width = Math.round(CScreenUtils.convertDpToPixel(30, oView.getContext()) * oItem.nIndent);
        oView.setLayoutParams(oWidthLayout);
      
  		
		// The background is set on every bind, so a recycled row never keeps the highlight of the
		// row it last showed.
		convertView.setBackgroundResource(iBackgroundDrawable);
        
  		return convertView;
    }

}
