/*
 * Backs a concept list with its own ArrayList of CConceptListItem, filled through add and addAll
 * and emptied with removeAll, each of which notifies the list. The item's iType picks the row
 * layout, and any type outside 0, 1, 2 and 4 falls back to the concept layout. A ViewHolder caches
 * the views that exist for that type along with the type itself. Binding then fills text, free and
 * lock icons, the reports button, which carries the item's tag data, and an optional star rating
 * on header rows.
 */
package com.brinotix.panels.tree;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.brinotix.panels.CConceptListItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class CTabletLessonExamRowAdapter extends BaseAdapter {
	private List<CConceptListItem> m_arrConcepts = new ArrayList<CConceptListItem>();
	private String TAG = "CConceptAdapter";
	private LayoutInflater mInflater;
	/**
	 * This mirrors the list size: add increments it and removeAll zeroes it. getCount uses the
	 * list size, not this field.
	 */
	private int count;
	private View.OnClickListener _oOnClickListener;
	private Context m_oApplicationContext;
	
	public CTabletLessonExamRowAdapter(LayoutInflater inflater, Context oApplicationContext) {
		mInflater = inflater;
		m_oApplicationContext = oApplicationContext;
	}
	
	/**
	 * The listener reaches only reports buttons inflated after this call, because it is attached
	 * at inflation.
	 */
	public void SetOnClickListener(View.OnClickListener oListener)
	{
		_oOnClickListener = oListener;
	}
	
	
    @Override
    public int getCount() {
      //The count of items
       return m_arrConcepts.size();
    }

    @Override
    public Object getItem(int position) {
      //The data item to return
    	Log.d(TAG, "Get item " + position);
    	return m_arrConcepts.get(position);
    }

    @Override
    public long getItemId(int position) {
      //The id of the item to return
      return position;
    }

    /**
     * Five view types cover iType 0 to 4, so a recycled view always returns for a row of the same
     * type. This is why the cached holder.iType matches the current item.
     */
    @Override
    public int getViewTypeCount()
    {
      //# of different view types
      return 5;
    }
    
    @Override
    public int getItemViewType(int position) {
    	return ((CConceptListItem)m_arrConcepts.get(position)).iType;
    }
    
    @Override
    public boolean isEnabled(int position)
    {
    	return true;
    }

    /**
     * Which fields are filled depends on the type. text1 is set for every type except 2. text2,
     * text3, the two paddings and btnReports are set only for types 0 and 4. btnImpLevel is set
     * only for type 1, and all other fields stay null.
     */
    static public class ViewHolder {
	    TextView text1;
	    TextView text2;
	    TextView text3;
	    View padding1;
	    View padding2;
	    public JSONObject oData;
	    Button btnReports;
	    TextView btnImpLevel;
	    public int iType;
	    public Boolean bPurchased;
	}
    
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	int iType;
    	int iResource;
    	
    	iType = ((CConceptListItem)m_arrConcepts.get(position)).iType;
    	
    	CConceptListItem oItem = (CConceptListItem)m_arrConcepts.get(position);
    	Log.d(TAG, "Get view " + position);
    	ViewHolder holder;
    	
    	Log.d(TAG, "Type is " + iType + " STR3 = " + oItem.strColumn3);
    	
    	if (convertView == null) {
  	      
  	        // 0: concept row, 1: category header, 2: separator, 4: locked concept
  	        switch(iType)
  	        {
  	        	case 0:
  	        		iResource = R.layout.concept_builder_list_item;
  	        		break;
  	        	case 1:
  	        		Log.d(TAG, "Normal row");
  	        		iResource = R.layout.listview_header_row;
  	        		break;
  	        	case 2:
  	        		iResource = R.layout.list_item_seperator;
  	        		break;
  	        	case 4:
	  	        	iResource = R.layout.concept_builder_list_item_locked;
	  	        	break;
	  	        default:
	  	        	iResource = R.layout.concept_builder_list_item;
	  	        	break;
  	        }
  	    	
		  // create the row view using custom row layout
		  // inflate the layout
		  convertView = mInflater.inflate(iResource, null, false);
		  
		  holder=new ViewHolder();
		  if (iType != 2)
		  {
			  holder.text1=(TextView)convertView.findViewById(R.id.label1);
			  holder.text1.setText(oItem.strColumn1);
		  }
		  
		  if (iType == 0 || iType == 4)
		  {
			  Log.d(TAG, "checkpoint 1");
			  holder.text2= (TextView)convertView.findViewById(R.id.label2);
			  Log.d(TAG, "checkpoint 2");
			  holder.text3 = (TextView)convertView.findViewById(R.id.label3);
			  Log.d(TAG, "checkpoint 3");
			  holder.padding1 = (View)convertView.findViewById(R.id.padding1);
			  holder.padding2 = (View)convertView.findViewById(R.id.padding2);
			  
			  holder.btnReports = (Button)convertView.findViewById(R.id.btnReports);
			  holder.btnReports.setOnClickListener(_oOnClickListener);

			  // The purchase flag is captured once at inflation and is not refreshed when the row
			  // is rebound.
			  holder.bPurchased = oItem.bIsBought;
		  }
		  
		  if (iType == 1)
		  {
			  holder.btnImpLevel = (TextView)convertView.findViewById(R.id.btnImpLevel);
			  ((View)holder.btnImpLevel.getParent()).setVisibility(View.GONE);
		  }

		  // The inflated type is stored so later binds branch on the layout the view actually has.
		  holder.iType = iType;
		  convertView.setTag(holder);
  			
  	    }
  	    else
  	    {
  	      holder = (ViewHolder) convertView.getTag();
  	    }
  		
  		Log.d(TAG, "JHERE!!! " + oItem.strColumn4);
  		
  		// On concept rows the free icon sits to the left of the label. It is cleared explicitly
  		// for paid items because a recycled view may still show it.
  		if (holder.iType == 0)
  		{
  			if (oItem.bIsFree == true)
  			{
  				holder.text1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.free, 0, 0, 0);
  				holder.text1.setCompoundDrawablePadding(5);
  			}
  			else
  			{
				holder.text1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
  			}
  			
			holder.text1.setText(oItem.strColumn1);
  			holder.text2.setText(oItem.strColumn2);
  			Log.d(TAG, "column 2 text is " + oItem.strColumn2);
  			holder.text3.setText(oItem.strColumn3);
  			
  			// The tag is reset on every bind so the reports listener receives the data of the item
  			// now shown.
  			holder.btnReports.setTag(oItem.oTagData);
  			// A null or any value other than "1" in strColumn4 hides the reports button together
  			// with both paddings.
  			if ("1".equals(oItem.strColumn4))
  			{
  				holder.btnReports.setVisibility(Button.VISIBLE);
  				holder.padding1.setVisibility(View.VISIBLE);
  				holder.padding2.setVisibility(View.VISIBLE);
  			}
  			else
  			{
  				holder.btnReports.setVisibility(Button.GONE);
  				holder.padding1.setVisibility(View.GONE);
  				holder.padding2.setVisibility(View.GONE);
  			}
  		}
  		else if (holder.iType != 2)
  		{
  			holder.text1.setText(oItem.strColumn1);
  			// strColumn3 must parse as an integer, or parseInt throws NumberFormatException. For
  			// example, "3" shows the three-star text. A number other than 5, 3 or 1 leaves the
  			// previous text in place but still shows the container.
  			if (CConceptListItem.bIsRatingEnabled && (holder.iType == 1) && (oItem.strColumn3 != null))
  			{
  				int numStarts = Integer.parseInt(oItem.strColumn3);
  				switch (numStarts){
		            case 5:         
		                holder.btnImpLevel.setText(holder.btnImpLevel.getContext().getString(R.string.strBtnFiveStar));
		                break;
		            case 3:         
		                holder.btnImpLevel.setText(holder.btnImpLevel.getContext().getString(R.string.strBtnThreeStar));
		                break;
		            case 1: 
		                holder.btnImpLevel.setText(holder.btnImpLevel.getContext().getString(R.string.strBtnOneStar));
		                break;
		        }
				((View)holder.btnImpLevel.getParent()).setVisibility(View.VISIBLE);
  			}
  			else if (holder.btnImpLevel != null)
  			{
  				((View)holder.btnImpLevel.getParent()).setVisibility(View.GONE);
  			}
  		}
  		// Locked rows always override text2 and text3 and hide the reports button and paddings,
  		// whatever strColumn4 says.
  		if (iType == 4)
  		{
  			holder.text2.setText("Locked");
  			holder.text2.setCompoundDrawablePadding(0);
			
  			holder.text2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock, 0, 0, 0);
			
  			holder.btnReports.setVisibility(Button.GONE);
  			holder.padding1.setVisibility(View.GONE);
  			holder.padding2.setVisibility(View.GONE);
  			holder.text3.setText("");
  		}
  		
  		
  		return convertView;
    }
    
	/**
	 * add
	 * @param card Item
	 * Add item to ArrayList
	 */
	public void add( final CConceptListItem card) {
          // Every add triggers its own notifyDataSetChanged, so addAll with n items notifies n
          // times.
          m_arrConcepts.add(card);
          count++;             
          notifyDataSetChanged();        
          return;     	
	}
	
	public void addAll(Collection<CConceptListItem> cardColl) {
	      for(CConceptListItem c : cardColl)
	          add(c);
	}
	
	/**
	 * removeAll
	 * Clear All the items in the view
	 */
	public void removeAll() {
	     // Clearing an already empty list still notifies.
	     count = 0;
	     m_arrConcepts.clear();        
	     notifyDataSetChanged();
	     return;
	}

}
