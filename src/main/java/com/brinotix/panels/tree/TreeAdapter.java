/*
 * Adds per-level styling to SimpleStandardAdapter rows. Label size shrinks with tree depth, and
 * the purchase button is hidden unless the node can be bought and has not been bought. The
 * selected node's label is white and every other label is black. getBackgroundDrawable picks a
 * background by level and gives a selected level-1 node the treeselected drawable.
 */
package com.brinotix.panels.tree;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.brinotix.engine.data.CListItemData;
import com.brinotix.panels.CMasterModuleDisplay;

import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

/**
 * Simple extension to add the color and selection of rows in the tree
 *
 */
public class TreeAdapter extends SimpleStandardAdapter
{

	public TreeAdapter( final CMasterModuleDisplay activity, final CListItemData selected,
			final TreeStateManager<CListItemData> treeStateManager, final int numberOfLevels)
	{
		super(activity, selected, treeStateManager, numberOfLevels);
	}
	
	@Override
	public LinearLayout updateView( final View view, final TreeNodeInfo<CListItemData> treeNodeInfo )
	{
		LinearLayout viewLayout = super.updateView(view, treeNodeInfo);
		
		Button btnPurchase = (Button)viewLayout.findViewById(R.id.btnPurchase);
		
		
		final TextView descriptionView = ( TextView ) viewLayout.findViewById( R.id.txtLabel );
		// The size is 20 minus twice the level, in the default scaled-pixel unit. Level 0 gets 20,
		// level 1 gets 18 and level 2 gets 16.
		descriptionView.setTextSize(20 - (treeNodeInfo.getLevel() * 2));
		Log.d("TreeAdapter", "Buyable is " + treeNodeInfo.getId().IsBuyable() + " bought is " + treeNodeInfo.getId().IsBought());
		
		// Hide the purchase button for items that cannot be bought or are already bought
		if (treeNodeInfo.getId().IsBuyable() == true)
		{
			if (treeNodeInfo.getId().IsBought() == true)
			{
				btnPurchase.setVisibility(Button.INVISIBLE);
			}
		}
		else
		{
			btnPurchase.setVisibility(Button.INVISIBLE);
		}
		
		// This is a reference comparison, so only the exact object stored as selected turns white.
		if (treeNodeInfo.getId() == this.selected)
		{
			descriptionView.setTextColor(Color.parseColor("#ffffff"));
		}
		else
		{
			descriptionView.setTextColor(Color.parseColor("#000000"));
		}
		
		return viewLayout;
	}

	@Override
	public Drawable getBackgroundDrawable( final TreeNodeInfo<CListItemData> treeNodeInfo )
	{
		Drawable oDrawable = null;
		
		 // Levels other than 0, 1 and 2 fall through and return null.
		 switch( treeNodeInfo.getLevel() )
		    {
		      case 0:
		    	oDrawable = new ColorDrawable( Color.parseColor("#A8ABD5"));
		    	break;
		      case 1:
		        if (treeNodeInfo.getId() == this.selected)
		        {
		        	oDrawable = getActivity().getResources().getDrawable(R.drawable.treeselected);
		        }
		        else
		        {
		        	oDrawable = getActivity().getResources().getDrawable(R.drawable.treeselector);
		        }
		        break;
		      case 2:
		        oDrawable = new ColorDrawable( Color.YELLOW );
		        break;
		    }
		 return oDrawable;
	}

}
