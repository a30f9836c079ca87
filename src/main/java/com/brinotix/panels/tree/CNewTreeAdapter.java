/*
 * Shows the visible nodes of a module tree in a list, choosing each row's layout from the node's
 * item type. Type 1 is a plain topic and type 3 is the highlighted topic. Types 0 and 2 use a
 * layout with a purchase button, which is shown for 2 and hidden for 0. SetSelectedTopic moves the
 * highlight by rewriting item types 1 and 3 and refreshing the list. There are four view types and
 * getItemViewType returns the item's type, so the list hands back only a view inflated for that
 * same type.
 */
package com.brinotix.panels.tree;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.brinotix.engine.data.CListItemData;
import com.brinotix.panels.CMasterModuleDisplay;
import com.jallatro.common.Consts;
import com.utils.CScreenUtils;

import org.json.JSONObject;

import pl.polidea.treeview.TreeStateManager;

public class CNewTreeAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private String TAG = "CTreeAdapter";
	private TreeStateManager<CListItemData> _treeStateManager;
	/**
	 * This is the topic that currently holds the highlight; its item type is 3 for as long as it
	 * stays here.
	 */
	private CListItemData _oSelectedTopic;
	private View.OnClickListener m_oButtonClickListener;
	public static class ViewHolder {
	    TextView text1;
	    public JSONObject oData;
	    public int iType;
	    public Boolean bCanBuy;
	    public Boolean bPurchased;
	}
	
	/**
	 * The selected and numberOfLevels arguments are not stored.
	 */
	public CNewTreeAdapter(CMasterModuleDisplay oParent, CListItemData selected, TreeStateManager<CListItemData> treeStateManager, int numberOfLevels) {
		_treeStateManager = treeStateManager;
		mInflater = (LayoutInflater) oParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * This acts only on non-mobile devices and only for items at indent 1; any other call changes
	 * nothing. The argument must be non-null because its indent is read first. The old topic goes
	 * back to type 1 and the new one becomes type 3. Because getItemViewType reads these types,
	 * notifyDataSetChanged makes both rows rebind with the matching layout.
	 */
	public void SetSelectedTopic(CListItemData oSelected)
	{
		if (CScreenUtils.GetDeviceType() != CScreenUtils.MOBILE_DEVICE)
		{
			if (oSelected.nIndent == 1)
			{
				// Deselect other items (highlight)
				if (_oSelectedTopic != null)
				{
					_oSelectedTopic.SetItemType(1);
				}
				
				_oSelectedTopic = oSelected;
				
				if (_oSelectedTopic != null)
				{
					_oSelectedTopic.SetItemType(3);
				}
				notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * The listener is attached only when a button row is inflated, so rows that already exist keep
	 * the listener that was set when they were created.
	 */
	public void SetBuyListener(View.OnClickListener oListener)
	{
		m_oButtonClickListener = oListener;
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
      return 4;
    }

    @Override
    public int getItemViewType(int position) {
    	CListItemData oItem = (CListItemData) _treeStateManager.getVisibleList().get(position);
    	return oItem.GetItemType();
    }

    @Override
    public boolean isEnabled(int position)
    {
    	return true;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	int iType;
    	int iResource;
    	CListItemData oItem = (CListItemData) _treeStateManager.getVisibleList().get(position);
    	TextView txtLabel;
    	
    	iType = oItem.GetItemType();
    	
    	// Only rows of type 0 or 2 are enabled, and this is applied only at inflation. A recycled
    	// row keeps its enabled state, which is correct because it is reused only for the same
    	// type.
    	Boolean bEnabled = false;
    	
    	if (convertView == null) {
  	      
  	      // create the row view using custom row layout
  		  // inflate the layout
  		  switch (iType)
  		  {
  		  	case 1:
  		  		Log.d(TAG, "Normal row");
  		  		iResource = R.layout.tree_list_item_level1 ;
  		  		break;
  		  	case 3:
  		  		iResource = R.layout.tree_list_item_level1_selected;
  		  		break;
  		  	case 2:
  		  	case 0:
  		  		iResource = R.layout.tree_list_item;
  		  		bEnabled = true;
  		  		break;
  		  	// Any type other than 0 to 3 gets the button layout, but it stays disabled and no
  		  	// button listener is set on it.
  		  	default:
	  		  iResource = R.layout.tree_list_item;
	  		  break;
  		  }
		  convertView = mInflater.inflate(iResource, null, false);
		  // Description Textview
	      txtLabel = (TextView)convertView.findViewById(R.id.txtLabel);
	      txtLabel.setText(oItem.strLabel);
	      
	      if ((iType == 2) || (iType == 0))
	      {
	    	  Button btn = (Button) convertView.findViewById(R.id.btnPurchase);
	    	  Log.d(TAG, "Button is " + btn + " listener is " + m_oButtonClickListener);
	    	  btn.setOnClickListener(m_oButtonClickListener);
	    	  
	      }

	      // The inflate call passes no parent, so the root view has no list layout params.
	      // Full-size params are set here, carrying the item type as the view type.
	      android.widget.AbsListView.LayoutParams oLayout = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT, iType);
	      convertView.setEnabled(bEnabled);
	      convertView.setLayoutParams(oLayout);
	      oLayout = (android.widget.AbsListView.LayoutParams)convertView.getLayoutParams();
      
  	    }
  	    else
  	    {
  	      // On recycle only the label is refreshed. The button listener and enabled state stay as
  	      // they were set at inflation.
  	      txtLabel = (TextView)convertView.findViewById(R.id.txtLabel);
	      txtLabel.setText(oItem.strLabel);
  	    }
  		
  		
	      // The GUID is written on every bind because a recycled button would otherwise still
	      // carry the GUID of the row it showed before.
	      if ((iType == 2) || (iType == 0))
	      {
		      Button btn = (Button) convertView.findViewById(R.id.btnPurchase);
	    	  if (btn != null)
	    	  {
	    	    // Purchase button is shown only for buyable rows
	    	    if (iType == 2)
	    	    {
	    		  btn.setVisibility(Button.VISIBLE);
	    	    }
	    	    else
	    	    {
	    		  btn.setVisibility(Button.GONE);
	    	    }
		    	Log.d(TAG, "Setting guid " + oItem.GetGUID());
		    	btn.setTag(R.string.key_tag_data, oItem.GetGUID());
	      	  }
	      }
	      
	      // On topic rows the free icon is drawn to the right of the label. It is cleared
	      // explicitly for items with no free content, because a recycled view may still show it.
	      if ((iType == 3) || (iType == 1))
	      {
	    	  if (oItem.GetFreeStatus() == Consts.FreeStatus.NoFreeContent)
	    	  {
		    	  txtLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);  
	    	  }
	    	  else
	    	  {
	    		  txtLabel.setCompoundDrawablePadding(5);
	    		  txtLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.free, 0);  
	    	  }
	      }
  		
  		
  		return convertView;
    }

}
