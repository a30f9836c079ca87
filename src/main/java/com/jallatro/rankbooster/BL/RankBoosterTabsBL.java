/*
 * Loads every stored tab entity and returns them, or an empty list if loading fails. When the
 * auto-data JSON names a tab through ShowTabID, the matching tab's list position and name are
 * written back into that same JSON for the caller to use. ShowTabID is removed on every call, so
 * calling again with the same object marks no tab.
 */
package com.jallatro.rankbooster.BL;

import com.jallatro.rankbooster.DataAccess.tblRankBoosterTabsEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RankBoosterTabsBL {
	
	public List<tblRankBoosterTabsEntity> fncListRankBoosterTabs(JSONObject objAutoData)
	{
		List<tblRankBoosterTabsEntity> oList = new ArrayList<tblRankBoosterTabsEntity>();
		
		try
		{
			oList = tblRankBoosterTabsEntity.listAll(tblRankBoosterTabsEntity.class);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		int ShowTabName = objAutoData.optInt("ShowTabID",0);
		objAutoData.remove("ShowTabID");
		
		if(ShowTabName!=0)
		{
			int i =0;
			for(tblRankBoosterTabsEntity entity : oList)
			{
					if(ShowTabName == entity.iCourseGroupID)
					{
						try {
							// The position is stored as a string, and a later match overwrites an
							// earlier one; matches at indexes 1 and 3 leave AutoClick as "3".
							objAutoData.put("AutoClick", "" + i);
							objAutoData.put("TabName", entity.strTabName);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				
					i++;
				
			}
		}
		return oList;
	}
}
