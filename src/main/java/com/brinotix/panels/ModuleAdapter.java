/*
 * Binds a list of CListItemData to rows that show each item's strLabel in a product_label
 * TextView. getView reuses a recycled row when one is given and keeps a ModuleRow holder in the
 * row's tag; errors are logged and the row is returned as it stands.
 */
package com.brinotix.panels;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.brinotix.engine.data.CListItemData;

import java.util.List;

public class ModuleAdapter extends ArrayAdapter<CListItemData> 
{
	String[] dummy = new String[1];
    Context context; 
    int layoutResourceId;    
    List<CListItemData> data = null;
    private String TAG = "ModuleAdapter";
    int m_iResource;

    public ModuleAdapter(Context context, int iResource,int layoutResourceId, List<CListItemData> data) 
    {
        // The first resource is the row layout inflated in getView; the second goes to
        // ArrayAdapter as its text view id.
        super(context, iResource,layoutResourceId, data);
        m_iResource = iResource;
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)  
    {
    	Log.d(TAG, "Getting the view");
        View row = convertView;
        ModuleRow holder = null;       
        try
        {
        	String strPrefix = "";
	        CListItemData oData = (CListItemData)data.get(position); 

	        if(row == null)
	        {
	        	// The context is cast to Activity to reach its inflater, so the adapter must be
	        	// built with an Activity context.
	        	LayoutInflater inflater = ((Activity)context).getLayoutInflater();
	        	row = inflater.inflate(m_iResource, parent, false);
		        
	            holder = new ModuleRow();		        
	            row.setTag(holder);
	            
	            holder.txtTitle = (TextView)row.findViewById(R.id.product_label);	            
	        }
	        else
	        {
	        	// A recycled row may carry no holder in its tag; a fresh holder is then attached
	        	// so later calls find one.
	        	holder = (ModuleRow)row.getTag();
	            
	            //Check if holder is null even after getting the tag for the row
	            if(holder == null)
	            {
	            	holder = new ModuleRow();
	            	row.setTag(holder);
		        }
	            
	            holder.txtTitle = (TextView)row.findViewById(R.id.product_label);	            
	            // Recycled rows show the plain label, the same as newly inflated rows.
	            strPrefix = "";
	        }
	    	// strPrefix is empty on both paths, so the label is shown unchanged.
	    	holder.txtTitle.setText(strPrefix+oData.strLabel);
        }
        catch (Exception e) 
        {
            Log.e("ModuleAdapter", "Unable to retrieve the GUID from JSON");
            Log.e(TAG, "Error is "+e);
        }
        return row;
    }
    
    /**
     * Holds the title view of one row and is stored in that row's tag.
     */
    static class ModuleRow
    {
    	TextView txtTitle;    	
    }
}
