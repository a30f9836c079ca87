/*
 * Drives an expandable list of exams grouped by category: each map key is a group header and each
 * JSON object under it is an exam row. A separate listing map, keyed by variant GUID, supplies the
 * per-exam progress and score shown in rows. getChildView chooses between locked, unavailable,
 * download and play/report states from the row's JSON and the listing map, and attaches the click
 * listeners set from outside. The nested filter first narrows by exam name, then optionally by
 * purchase or completion status. Its result replaces the displayed map, while the map passed to
 * addAll stays the unfiltered source.
 */
package com.jallatro.testcentermobileapp.DataAccess;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.squareup.picasso.Picasso;
import com.jallatro.common.CCommon;
import com.jallatro.common.Consts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestCenterListAdaptor extends BaseExpandableListAdapter implements Filterable {
    private final ExpandableListView oListView;
    /**
     * Progress data per exam, keyed by strVariantGUID; setListingData replaces it and
     * appendListingData adds to it.
     */
    private HashMap<String, JSONObject> oJsonListingData = new HashMap<>();
    /**
     * Second-stage filter mode: 1 keeps free or purchased exams, 2 keeps launched or completed
     * ones, and any other value keeps everything.
     */
    private int id = 0;
    /**
     * Unfiltered source map from addAll; every filter pass starts from it.
     */
    private LinkedHashMap<String, ArrayList<JSONObject>> oFilterDataMap;
    /**
     * Map currently displayed; group and child positions index into its insertion order.
     */
    private LinkedHashMap<String, ArrayList<JSONObject>> oAddDataMap = new LinkedHashMap<>();
    private View.OnClickListener m_objDownloadButtonEvent;
    private View.OnClickListener m_objPlayExam;
    private View.OnClickListener m_objReport;
    private View.OnClickListener m_objSyncScore;

    private MyCustomFilter filter;


    public TestCenterListAdaptor(ExpandableListView _oListView) {
        super();
        oListView = _oListView;
    }

    /**
     * Only sets the mode; it takes effect on the next call to the filter.
     */
    public void EnableFilter(int _id) {
        id = _id;
    }

    public HashMap<String, JSONObject> getJsonListingData() {
        return oJsonListingData;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * No catch here, so a null displayed map, which a filter with no source can publish, throws.
     */
    public void expandFirst() {
        if (oAddDataMap.size() > 0) {
            oListView.expandGroup(0);
        }
    }

    public void expandAll() {
        try {
            // Group indexes follow the displayed map's size, so call this after the data or filter
            // result is in place.
            for (int i = 0; i < oAddDataMap.size(); i++) {
                oListView.expandGroup(i);
            }
        } catch (Exception ex) {
            // Ignore it
        }
    }

    public void setDownloadButtonEvent(View.OnClickListener _objDownloadButtonEvent) {
        this.m_objDownloadButtonEvent = _objDownloadButtonEvent;
    }

    /**
     * Source and display share one map, and the adapter is not notified here, so the caller must
     * refresh. Call this before filtering, or the filter has no source.
     */
    public void addAll(LinkedHashMap<String, ArrayList<JSONObject>> _oAddDataMap) {
        this.oFilterDataMap = _oAddDataMap;
        oAddDataMap = _oAddDataMap;
    }

    @Override
    public int getGroupCount() {
        // The null check covers a filter result with no values, which publishResults stores as is.
        return oAddDataMap == null ? 0 : oAddDataMap.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group position maps to a key through the LinkedHashMap's insertion order, e.g. position
        // 1 is the second key added.
        return oAddDataMap == null ? 0 : oAddDataMap.get(oAddDataMap.keySet().toArray()[groupPosition].toString()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return oAddDataMap.keySet().toArray()[groupPosition].toString();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        String key = (String) oAddDataMap.keySet().toArray()[groupPosition];
        // A group or child position out of range throws rather than returning null.
        return oAddDataMap.get(key).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // All children share id 0, which is consistent with hasStableIds returning false.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.test_center_list_group_title, null);
        }
        String key = (String) oAddDataMap.keySet().toArray()[groupPosition];
        ((TextView) convertView.findViewById(R.id.txtHeader)).setText(key);
        // Both branches set the background and chevron because a recycled header may carry the
        // other state.
        if (isExpanded) {
            convertView.setBackgroundResource(R.color.lesson_index_bright_selected);
            ((TextView) convertView.findViewById(R.id.visibleIcon)).setText(R.string.fa_chevron_up);
        } else {
            convertView.setBackgroundResource(R.color.tree_item_level0);
            ((TextView) convertView.findViewById(R.id.visibleIcon)).setText(R.string.fa_chevron_down);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // This holder is only used when a new row is inflated; recycled rows take theirs from the
        // view tag.
        CTCViewDataHolder oHolder = new CTCViewDataHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.lesson_exam_list_item, null);

            oHolder.txtLabel = (TextView) convertView.findViewById(R.id.txtLabel);

            oHolder.oBuyStatus = (ImageView) convertView.findViewById(R.id.imgBuyStatus);

            oHolder.btnFirst = (Button) convertView.findViewById(R.id.btnFirst);
            // Each button holds its row view under key_tag_parent, so a shared listener can reach
            // the row and its holder.
            oHolder.btnFirst.setTag(R.string.key_tag_parent, convertView);
            oHolder.btnSecond = (Button) convertView.findViewById(R.id.btnSecond);
            oHolder.btnSecond.setTag(R.string.key_tag_parent, convertView);
            oHolder.oIdlePadding1 = convertView.findViewById(R.id.idlePadding1);
            oHolder.oIdlePadding2 = convertView.findViewById(R.id.idlePadding2);
            oHolder.txtAvailability = (TextView) convertView.findViewById(R.id.txtAvailability);
            oHolder.last_line_separator = convertView.findViewById(R.id.last_line_separator);
            oHolder.oDownloadProgressLayer = convertView.findViewById(R.id.oProgressLayer);
            oHolder.oAvailabilityLayer = convertView.findViewById(R.id.oAvailabilityLayer);
            oHolder.oButtonsLayer = convertView.findViewById(R.id.oButtonsLayer);
            oHolder.oOptionsLayer = convertView.findViewById(R.id.oOptionsLayer);
            oHolder.oExamStatisticsLayer = convertView.findViewById(R.id.oExamStatisticsLayer);
            oHolder.oLED = convertView.findViewById(R.id.oLED);
            oHolder.oExamProgress = (ProgressBar) convertView.findViewById(R.id.oExamCompletionStatus);
            oHolder.txtExamProgress = (TextView) convertView.findViewById(R.id.txtScore);
            oHolder.txtExamStatus = (TextView) convertView.findViewById(R.id.txtStatus);
            oHolder.oProgress = (ProgressBar) convertView.findViewById(R.id.oProgress);
            oHolder.txtProgress = (TextView) convertView.findViewById(R.id.txtProgress);
            convertView.setTag(oHolder);

        }

        // The holder is rebound to the current JSON each time, so its status checks read this
        // row's exam.
        CTCViewDataHolder oHolder1 = (CTCViewDataHolder) convertView.getTag();
        oHolder1.oData = (JSONObject) getChild(groupPosition, childPosition);
        // The bottom separator is hidden on a group's last row and restored on others, since rows
        // are recycled.
        if (isLastChild) {
            oHolder1.last_line_separator.setVisibility(View.GONE);
        } else {
            oHolder1.last_line_separator.setVisibility(View.VISIBLE);
        }

        // Setting Buy Status Icon.
        oHolder1.oBuyStatus.setVisibility(View.VISIBLE);
        // Free shows the free badge, bought hides the badge but keeps its space, and anything else
        // shows a lock.
        if (oHolder1.isFree()) {
            Picasso.with(oHolder1.oBuyStatus.getContext())
                    .load(R.drawable.free)
                    .noFade()
                    .into(oHolder1.oBuyStatus);
        } else if (oHolder1.isBought()) {
            oHolder1.oBuyStatus.setVisibility(View.INVISIBLE);
        } else {
            Picasso.with(oHolder1.oBuyStatus.getContext())
                    .load(R.drawable.lock)
                    .noFade()
                    .into(oHolder1.oBuyStatus);
        }

        oHolder1.txtLabel.setText(oHolder1.getExamName());

        // Unpublished takes priority over expired; only exams that are published and not expired
        // reach the purchase and download checks.
        if (!oHolder1.isExamPublished()) {
            lockExam(oHolder1, "Available On: " + oHolder1.getAvailableDate());
        } else if (oHolder1.isExpired()) {
            // Expired rows get the in-progress LED colour after lockExam.
            lockExam(oHolder1, "Expired");
            oHolder1.oLED.setBackgroundColor(oHolder1.oLED.getResources().getColor(R.color.exam_status_inprogress));
        } else {
            // The availability layer is hidden first; checkDownload may show it again for updated
            // content.
            oHolder1.oAvailabilityLayer.setVisibility(View.GONE);
            oHolder1.oExamStatisticsLayer.setVisibility(View.VISIBLE);
            oHolder1.oOptionsLayer.setVisibility(View.VISIBLE);
            checkUsable(oHolder1);
        }
        return convertView;
    }

    /**
     * Shows the message in place of stats and options and forces the lock icon, which overrides
     * the free badge set earlier.
     */
    private void lockExam(CTCViewDataHolder oHolder, String strMessage) {
        oHolder.oAvailabilityLayer.setVisibility(View.VISIBLE);
        oHolder.oExamStatisticsLayer.setVisibility(View.GONE);
        oHolder.oOptionsLayer.setVisibility(View.GONE);
        oHolder.txtAvailability.setText(strMessage);

        Picasso.with(oHolder.oBuyStatus.getContext())
                .load(R.drawable.lock)
                .noFade()
                .into(oHolder.oBuyStatus);
    }

    private void checkUsable(CTCViewDataHolder oHolder) {
        // Exams that are not free and not bought show only their name and lock, with stats and
        // options hidden.
        if (oHolder.isFree() || oHolder.isBought()) {
            checkDownload(oHolder);
        } else {
            oHolder.oExamStatisticsLayer.setVisibility(View.GONE);
            oHolder.oOptionsLayer.setVisibility(View.GONE);
        }
    }

    private void checkDownload(CTCViewDataHolder oHolder) {
        // Before download, the first button triggers the download listener and the second is
        // hidden.
        if (!oHolder.isDownloaded()) {
            oHolder.oExamStatisticsLayer.setVisibility(View.GONE);

            //First Btn
            oHolder.btnFirst.setText(oHolder.strDownloadText());
            oHolder.btnFirst.setOnClickListener(m_objDownloadButtonEvent);
            oHolder.btnSecond.setVisibility(View.GONE);

            // A re-download after the exam was launched or completed shows "Content Updated".
            if (oHolder.isReDownloadedLaunchedCompleted()) {
                oHolder.oAvailabilityLayer.setVisibility(View.VISIBLE);
                oHolder.txtAvailability.setText("Content Updated");
            } else {
                oHolder.oAvailabilityLayer.setVisibility(View.GONE);
            }
        } else {
            // Status 1 is not started, 2 in progress, and 3, 4 and 5 share the completed layout.
            switch (oHolder.intStatus()) {
                case 1:
                    oHolder.btnSecond.setVisibility(View.VISIBLE);
                    oHolder.btnFirst.setVisibility(View.VISIBLE);
                    oHolder.btnFirst.setText("Start");
                    oHolder.btnSecond.setText("Sync Score");
                    oHolder.txtExamStatus.setText("Not started");
                    oHolder.txtExamProgress.setText("");
                    oHolder.oExamProgress.setVisibility(View.GONE);
                    oHolder.oLED.setBackgroundColor(oHolder.oLED.getResources().getColor(R.color.exam_status_not_started));
                    oHolder.btnFirst.setOnClickListener(m_objPlayExam);
                    oHolder.btnSecond.setOnClickListener(m_objSyncScore);
                    break;
                case 2: {
                    oHolder.btnSecond.setVisibility(View.GONE);
                    oHolder.btnFirst.setVisibility(View.VISIBLE);
                    oHolder.btnFirst.setText("Continue");
                    oHolder.txtExamStatus.setText("In Progress");
                    oHolder.oExamProgress.setVisibility(View.VISIBLE);
                    JSONObject tmpJSONExamData = oJsonListingData.get(oHolder.oData.optString("strVariantGUID"));
                    // The "x/y" text and 20% stand until listing data exists for this GUID.
                    oHolder.txtExamProgress.setText("x/y");
                    oHolder.oExamProgress.setProgress(20);
                    if (tmpJSONExamData != null) {
                        int strTotalQuestions = tmpJSONExamData.optInt("strTotalQuestions");
                        int strAttemptedQuestions = tmpJSONExamData.optInt("strAttemptedQuestions");
                        oHolder.txtExamProgress.setText(strAttemptedQuestions + "/" + strTotalQuestions);
                        // Double division gives a percentage, e.g. 12 of 40 attempted gives 30; a
                        // zero total does not throw here.
                        oHolder.oExamProgress.setProgress((int) (strAttemptedQuestions * 100.0 / strTotalQuestions));
                    }
                    oHolder.oLED.setBackgroundColor(oHolder.oLED.getResources().getColor(R.color.exam_status_inprogress));
                    oHolder.btnFirst.setOnClickListener(m_objPlayExam);
                    break;
                }
                // Case 4 falls into the shared block, which then sets the second button's
                // visibility again from the sync status.
                case 4:
                    oHolder.btnSecond.setVisibility(View.GONE);
                    // falls through to the completed-state handling
                case 3:
                case 5: {
                    // Sync Score is offered only until the exam's sync status equals Synced.
                    if (oHolder.iSyncStatus() != Consts.ExamSyncStatus.Synced.value()) {
                        oHolder.btnSecond.setVisibility(View.VISIBLE);
                        oHolder.btnSecond.setText("Sync Score");
                        oHolder.btnSecond.setOnClickListener(m_objSyncScore);
                    } else {
                        oHolder.btnSecond.setVisibility(View.GONE);
                    }

                    oHolder.btnFirst.setVisibility(View.VISIBLE);
                    oHolder.btnFirst.setOnClickListener(m_objReport);
                    oHolder.btnFirst.setText("See Report");
                    oHolder.txtExamStatus.setText("Complete");
                    oHolder.oExamProgress.setVisibility(View.VISIBLE);
                    JSONObject tmpJSONExamData = oJsonListingData.get(oHolder.oData.optString("strVariantGUID"));
                    oHolder.txtExamProgress.setText("");
                    oHolder.oExamProgress.setProgress(20);
                    if (tmpJSONExamData != null) {
                        String strScore = tmpJSONExamData.optString("strScore");
                        oHolder.txtExamProgress.setText(strScore);
                        oHolder.oExamProgress.setProgress(0);
                        // A score such as "7.5/10" fills the bar to 75. Without a slash the bar
                        // stays at 0, and both parts must parse as numbers.
                        if (strScore.contains("/")) {
                            String[] strScoreArray = strScore.split("/");
                            oHolder.oExamProgress.setProgress((int) ((Double.parseDouble(strScoreArray[0]) * 100) / Double.parseDouble(strScoreArray[1])));
                        }
                    }
                    oHolder.oLED.setBackgroundColor(oHolder.oLED.getResources().getColor(R.color.exam_status_complete));
                    break;
                }
                default:
                    // An unknown status is reported and logged, and this row's buttons and
                    // listeners keep their earlier settings.
                    CCommon.TrackEventOnGoogle("Error", "Invalid iStatus", "TestCenterListAdaptor", oHolder.intStatus());
                    Log.e("Case Error ", "Invalid Value At of iStatus" + oHolder.intStatus() + " Exam Name " + oHolder.getExamName());
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Filter getFilter() {
        // Created once, so every call shares one filter object.
        if (filter == null) {
            filter = new MyCustomFilter();
        }
        return filter;
    }

    public void setListingData(String _strLisingData) {
        // A fresh map drops entries from earlier calls before the new array is parsed.
        oJsonListingData = new HashMap<>();
        appendListingData(_strLisingData);
    }

    public void appendListingData(String _strLisingData) {
        // Null or empty input leaves the map unchanged; malformed JSON is printed and adds
        // nothing.
        if (_strLisingData != null && _strLisingData.length() > 0) {
            try {
                JSONArray oJsonListingArray = new JSONArray(_strLisingData);
                JSONObject tJobje;
                for (int i = 0; i < oJsonListingArray.length(); i++) {
                    tJobje = oJsonListingArray.optJSONObject(i);
                    // A later entry with the same GUID replaces the earlier one.
                    oJsonListingData.put(tJobje.optString("strVariantGUID"), tJobje);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject getExamListingData(String strVariantGUID) {
        return oJsonListingData.get(strVariantGUID);
    }

    public void setM_objPlayExam(View.OnClickListener _objPlayExam) {
        this.m_objPlayExam = _objPlayExam;
    }

    public void setM_objReport(View.OnClickListener _objReport) {
        this.m_objReport = _objReport;
    }

    public void setM_ObjSyncScore(View.OnClickListener _objSyncScore) {
        this.m_objSyncScore = _objSyncScore;
    }


    class MyCustomFilter extends Filter {
        /**
         * These values match the cases runSecondFilter checks against id.
         */
        public final int PurchasedFilter = 1;
        public final int CompletedFilter = 2;
        public final int AllFilter = 0;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Android runs this off the UI thread and hands the result to publishResults on the UI
            // thread.
            FilterResults result = new FilterResults();
            // Name matching is a lowercase substring test, e.g. "chem" matches "Chemistry Mock 1".
            if (constraint != null && constraint.toString().length() > 0) {
                constraint = constraint.toString().toLowerCase();
                LinkedHashMap<String, ArrayList<JSONObject>> filtered = new LinkedHashMap<>();
                for (Map.Entry<String, ArrayList<JSONObject>> oMapSet : oFilterDataMap.entrySet()) {
                    String key = oMapSet.getKey();
                    ArrayList<JSONObject> oJList = oMapSet.getValue();
                    for (JSONObject oJSObj : oJList) {
                        if (oJSObj.optString("strExamName").toLowerCase().contains(constraint)) {
                            // Groups are created only when a match is found, so categories with no
                            // match drop out.
                            if (filtered.get(key) == null) {
                                filtered.put(key, new ArrayList<JSONObject>());
                            }
                            filtered.get(key).add(oJSObj);
                        }
                    }
                }
                // count is the number of groups, not exams.
                result.count = filtered.size();
                result.values = filtered;
            } else if (oFilterDataMap != null) {
                result.count = oFilterDataMap.size();
                result.values = oFilterDataMap;
            }

            if (oFilterDataMap != null) {
                // Mode filtering narrows whatever the name stage produced, and it is skipped when
                // there is no source.
                runSecondFilter(result);
            }

            return result;
        }


        private void runSecondFilter(FilterResults result) {
            switch (id) {
                case 1:
                    LinkedHashMap<String, ArrayList<JSONObject>> filtered = new LinkedHashMap<>();
                    for (Map.Entry<String, ArrayList<JSONObject>> oMapSet : ((LinkedHashMap<String, ArrayList<JSONObject>>) result.values).entrySet()) {
                        String key = oMapSet.getKey();
                        ArrayList<JSONObject> oJList = oMapSet.getValue();
                        for (JSONObject oJSObj : oJList) {
                            // optString turns a JSON boolean true into "true", so a boolean or a
                            // "true" string both pass.
                            if (oJSObj.optString("bFree").equalsIgnoreCase("true") || oJSObj.optString("bPurchased").equalsIgnoreCase("true")) {
                                if (filtered.get(key) == null) {
                                    filtered.put(key, new ArrayList<JSONObject>());
                                }
                                filtered.get(key).add(oJSObj);
                            }
                        }
                    }
                    result.count = filtered.size();
                    result.values = filtered;
                    break;
                case 2:
                    LinkedHashMap<String, ArrayList<JSONObject>> filtered1 = new LinkedHashMap<>();
                    for (Map.Entry<String, ArrayList<JSONObject>> oMapSet : ((LinkedHashMap<String, ArrayList<JSONObject>>) result.values).entrySet()) {
                        String key = oMapSet.getKey();
                        ArrayList<JSONObject> oJList = oMapSet.getValue();
                        for (JSONObject oJSObj : oJList) {
                            int intStatus = oJSObj.optInt("intStatus");
                            // Only the Launched and Completed status values from Consts are kept.
                            if (intStatus == Consts.ExamStatus.Launched.value() || intStatus == Consts.ExamStatus.Completed.value()) {
                                if (filtered1.get(key) == null) {
                                    filtered1.put(key, new ArrayList<JSONObject>());
                                }
                                filtered1.get(key).add(oJSObj);
                            }
                        }
                    }

                    for (ArrayList<JSONObject> oJList : filtered1.values()) {
                        // Sorting ascending by status is stable, so exams with equal status keep
                        // their order; only the new lists are sorted, never the source.
                        Collections.sort(oJList, new Comparator<JSONObject>() {
                            @Override
                            public int compare(JSONObject lhs, JSONObject rhs) {
                                int lhsintStatus = lhs.optInt("intStatus", 0);
                                int rhsintStatus = rhs.optInt("intStatus", 0);
                                return lhsintStatus - rhsintStatus;
                            }
                        });
                    }

                    result.count = filtered1.size();
                    result.values = filtered1;
                    break;
            }
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A null values field, from an empty constraint with no source, is stored as is and
            // reads as zero groups.
            oAddDataMap = (LinkedHashMap<String, ArrayList<JSONObject>>) results.values;
            notifyDataSetChanged();
        }
    }
}
