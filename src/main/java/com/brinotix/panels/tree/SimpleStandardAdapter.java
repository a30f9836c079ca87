/*
 * Builds on the library's AbstractTreeViewAdapter to show each tree node as a tree_list_item row
 * labelled with the node's strLabel. New rows pass through updateView, so a subclass override
 * styles both fresh and reused rows. The selected field holds the node that subclasses compare
 * against by reference. A click on a node with children is passed to the base adapter, and a click
 * on a leaf does nothing here.
 */
package com.brinotix.panels.tree;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.brinotix.engine.data.CListItemData;
import com.brinotix.panels.CMasterModuleDisplay;

import pl.polidea.treeview.AbstractTreeViewAdapter;
import pl.polidea.treeview.TreeNodeInfo;
import pl.polidea.treeview.TreeStateManager;

/**
 * 
 * 
 * A simple adapter that creates list items for showing tree nodes and is able to modify the way tree nodes are shown.
 * 
 * 
 */
class SimpleStandardAdapter extends AbstractTreeViewAdapter<CListItemData>
{
	private String TAG = "SimpleAdapter";
	/**
	 * TreeAdapter compares nodes with this by reference, not by value.
	 */
	protected CListItemData selected = null;
	/**
	 * 
	 * @param treeViewListDemo
	 *            activity.
	 * @param selected
	 *            selected item.
	 * @param treeStateManager
	 *            tree state manager for tree view.
	 * @param numberOfLevels
	 *            number of levels supported by tree manager.
	 */
	public SimpleStandardAdapter( final CMasterModuleDisplay treeViewListDemo, final CListItemData selected,
			final TreeStateManager<CListItemData> treeStateManager, final int numberOfLevels )
	{
		super( treeViewListDemo, treeStateManager, numberOfLevels );
		this.selected = selected;
	}

	/**
	 * Only the field changes; rows show the new selection the next time they are bound.
	 */
	public void UpdateChecked(CListItemData oChecked)
	{
		selected = oChecked;
	}
	
	private String getDescription( final CListItemData id )
	{
		return id.strLabel;
	}

	@Override
	public View getNewChildView( final TreeNodeInfo<CListItemData> treeNodeInfo )
	{
	        final LinearLayout viewLayout = ( LinearLayout ) getActivity().getLayoutInflater().inflate( R.layout.tree_list_item, null );
	        return updateView( viewLayout, treeNodeInfo );
	}

	@Override
	public LinearLayout updateView( final View view, final TreeNodeInfo<CListItemData> treeNodeInfo )
	{
		final LinearLayout viewLayout = ( LinearLayout ) view;
		final TextView descriptionView = ( TextView ) viewLayout.findViewById( R.id.txtLabel );
		descriptionView.setText( getDescription( treeNodeInfo.getId() ) );
		
		
		return viewLayout;
	}

	@Override
	public void handleItemClick( final View view, final Object id )
	{
	    final CListItemData longId = ( CListItemData ) id;
	    // The clicked id is looked up in the manager to find out whether the node has children.
	    final TreeNodeInfo<CListItemData> info = getManager().getNodeInfo( longId );
	    if ( info.isWithChildren() )
	    {
                super.handleItemClick( view, id );
	    }
	    else
	    {
	      final ViewGroup vg = ( ViewGroup ) view;
	    }
	}

	/**
	 * The id returned is the node's indent, so all rows at the same depth share one id.
	 */
	@Override
	public long getItemId(int position) {
	    CListItemData oItem = getTreeId(position);
	    return oItem.nIndent;
	}
}
