/*
 * Binds a list of CLessonExamItem rows, each a lesson or an exam, into one shared row layout. For
 * each row it decides the first button's label and whether a report button, an availability
 * message, a lock or free badge and exam progress appear. It bases this on CLessonManager queries
 * (whether the content is stored, whether its re-download date check passes, what availability
 * code it returns) together with the item's free and purchased flags. The constructor fills the
 * static button titles from resources. SetListeners has to run before rows are first inflated
 * because listeners are attached only then, and add does not notify the view.
 */
package com.brinotix.panels.tree;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.brinotix.engine.CLessonManager;
import com.brinotix.engine.data.CExamData;
import com.jallatro.common.CError;
import com.utils.CStringUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class CConceptsAndExamsAdapter extends BaseAdapter
{

    /**
     * Static titles are overwritten from the parent's resources by every constructor call; getView
     * later compares the first button's text with TITLE_DOWNLOAD to find rows that offer a
     * download.
     */
    public static String TITLE_START;
    public static String TITLE_REPORT;
    public static String TITLE_CONTINUE;
    public static String TITLE_DOWNLOAD;
    public static String TITLE_REDOWNLOAD;
    public static String TITLE_UPDATE = "Content Update";
    /**
     * Click handlers for the report button and the first action button, assigned through
     * SetListeners.
     */
    public View.OnClickListener m_obtnReportsListener;
    public View.OnClickListener m_obtnFirstButtonClickListener;
    private LayoutInflater mInflater;
    private String TAG = "CConceptsAndExams";
    private ArrayList<CLessonExamItem> m_arrList;
    private Activity _oParent;

    public CConceptsAndExamsAdapter(Activity oParent)
    {
        _oParent = oParent;
        TITLE_START = _oParent.getResources().getString(R.string.btn_label_start);
        TITLE_REPORT = _oParent.getResources().getString(R.string.btn_label_report);
        TITLE_CONTINUE = _oParent.getResources().getString(R.string.btn_label_continue);
        TITLE_DOWNLOAD = _oParent.getResources().getString(R.string.btn_label_download);
        // Unlike the other titles, the re-download label is a fixed string rather than a resource.
        TITLE_REDOWNLOAD = "Re-download";
        LayoutInflater oInflator = (LayoutInflater) _oParent.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater = oInflator;
        m_arrList = new ArrayList<CLessonExamItem>();
    }

    /**
     * The first listener goes to btnFirst and the second to btnSecond; only rows inflated after
     * this call receive them.
     */
    public void SetListeners(View.OnClickListener oFirst, View.OnClickListener oSecond)
    {
        m_obtnFirstButtonClickListener = oFirst;
        m_obtnReportsListener = oSecond;
    }

    /**
     * Appends without notifyDataSetChanged, so the list view shows the new item only after the
     * caller notifies it or resets the adapter.
     */
    public void add(CLessonExamItem oItem)
    {
        m_arrList.add(oItem);
    }


    @Override
    public int getCount()
    {
        return m_arrList.size();
    }

    @Override
    public Object getItem(int position)
    {
        Log.d(TAG, "Get item " + position);
        return m_arrList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        // One view type, so every recycled row is a lesson_exam_list_item that carries a
        // ViewHolder as its plain tag.
        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder oHolder;

        CLessonExamItem oItem = m_arrList.get(position);

        Resources oResources = _oParent.getResources();

        if (convertView == null)
        {
            int iResource;

            iResource = R.layout.lesson_exam_list_item;

            convertView = mInflater.inflate(iResource, null, false);

            TextView txtLabel = (TextView) convertView.findViewById(R.id.txtLabel);
            txtLabel.setText(oItem.strTitle);

            // create default layoutparams
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            oHolder = new ViewHolder();
            oHolder.txtLabel = txtLabel;
            oHolder.oBuyStatus = convertView.findViewById(R.id.imgBuyStatus);

            oHolder.btnFirst = convertView.findViewById(R.id.btnFirst);
            // A keyed tag holding the row on its own button lets a click listener, which receives
            // only the button, reach the row; the button's plain tag is later set to the item.
            oHolder.btnFirst.setTag(R.string.key_tag_parent, convertView);
            oHolder.btnSecond = convertView.findViewById(R.id.btnSecond);
            oHolder.oIdlePadding1 = convertView.findViewById(R.id.idlePadding1);
            oHolder.oIdlePadding2 = convertView.findViewById(R.id.idlePadding2);
            oHolder.txtAvailability = convertView.findViewById(R.id.txtAvailability);

            // Listeners are read at inflation; a row inflated before SetListeners keeps a null
            // listener, even when it is recycled.
            oHolder.btnFirst.setOnClickListener(m_obtnFirstButtonClickListener);
            oHolder.btnSecond.setOnClickListener(m_obtnReportsListener);

            oHolder.oDownloadProgressLayer = convertView.findViewById(R.id.oProgressLayer);
            oHolder.oAvailabilityLayer = convertView.findViewById(R.id.oAvailabilityLayer);
            oHolder.oButtonsLayer = convertView.findViewById(R.id.oButtonsLayer);
            oHolder.oOptionsLayer = convertView.findViewById(R.id.oOptionsLayer);
            oHolder.oExamStatisticsLayer = convertView.findViewById(R.id.oExamStatisticsLayer);
            oHolder.oLED = convertView.findViewById(R.id.oLED);

            oHolder.oExamProgress = convertView.findViewById(R.id.oExamCompletionStatus);
            oHolder.txtExamProgress = convertView.findViewById(R.id.txtScore);
            oHolder.txtExamStatus = convertView.findViewById(R.id.txtStatus);

            oHolder.oProgress = convertView.findViewById(R.id.oProgress);
            oHolder.txtProgress = convertView.findViewById(R.id.txtProgress);

            // The plain tag holds the holder; the keyed tags use separate resource ids and don't
            // overwrite it.
            convertView.setTag(oHolder);

        }
        else
        {
            oHolder = (ViewHolder) convertView.getTag();
        }

        // Recycled rows move between items, so the item's downloader is pointed at whichever view
        // shows it now.
        if (oItem.oDownloader != null)
        {
            //then set the download object to point back to this item
            oItem.oDownloader.SetTag(convertView);
        }

        // Stores the item under key_tag_data so code that holds the row view can get its item
        // back.
        convertView.setTag(R.string.key_tag_data, oItem);

        oHolder.txtLabel.setText(oItem.strTitle);

        // Defaults to no message, an empty label and no report; each branch below sets either a
        // title or a message, never both.
        String strAvailableMessage = null;
        String strTitle = "";
        int iTextColor;
        int iBackgroundColor = 0;
        Boolean bShowReportButton = false;

        //Get status of exam
        if (oItem.bIsLesson)
        {
            //Check if Downloaded -> show 'START' option
            if (CLessonManager.CheckLessonExist(oItem.strGUID) && CLessonManager.CheckReDownloadDate(oItem.oData, CLessonManager.GetLesson(oItem.strGUID)) == false)
            {
                // A stored lesson gets START only when CheckReDownloadDate returns false; a stored
                // lesson for which it returns true falls through to the availability check, just
                // like a lesson that is not stored.
                strTitle = TITLE_START;
            }
            else
            {
                // Lessons pass true as the second argument. The returned code is compared with
                // resource integers, and any code not listed gets the fixed unknown-error text,
                // which also marks the row not ready.
                CError oError = CLessonManager.CheckLessonExamAvailableAndLaunchable(oItem.strGUID, true, null, false);
                if (oError.iReturnValue == oResources.getInteger(R.integer.LESSON_EXAM_READY))
                {
                    //Show Download if ready
                    strTitle = TITLE_DOWNLOAD;
                }
                else if (oError.iReturnValue == oResources.getInteger(R.integer.LESSON_EXAM_DATA_EXPIRED))
                {
                    //Show expired message
                    strAvailableMessage = oResources.getString(R.string.error_availability_expired_on) + oError.oReturnData;
                }
                else if (oError.iReturnValue == oResources.getInteger(R.integer.LESSON_EXAM_NOT_AVAILABLE_YET))
                {
                    //Show Availability message
                    strAvailableMessage = oResources.getString(R.string.error_availability_available_on) + oError.oReturnData;
                }
                else if (oError.iReturnValue == oResources.getInteger(R.integer.LESSON_EXAM_DATA_NOT_AVAILABLE_YET))
                {
                    //show not available yet message
                    strAvailableMessage = oResources.getString(R.string.error_availability_not_available);
                }
                else
                {
                    strAvailableMessage = "unknown error!!!";
                }
            }
        }
        else
        {
            // Stored exams always end up with START or CONTINUE and never DOWNLOAD, whatever their
            // re-download state.
            if (CLessonManager.CheckExamExist(oItem.strGUID))
            {
                //Show 'START' option if not started
                //Show 'CONTINUE' option if started
                //show 'COMPLETE/REPORT' if completed

                CExamData oExam = CLessonManager.GetExamMetaData(oItem.strGUID);
                String strStatus;

                // Missing metadata and a true re-download check both count as Not Seen, which
                // gives START and no report.
                if (oExam != null && CLessonManager.CheckReDownloadDate(oItem.oData, CLessonManager.GetExam(oItem.strGUID)) == false)
                {
                    strStatus = CLessonManager.GetExamStatusString(oExam.getExamStatus());
                }
                else
                {
                    strStatus = "Not Seen";
                }

                // Only the exact strings In Progress and Complete change the outcome; Complete
                // keeps START as the label but enables the report.
                if ("In Progress".equals(strStatus))
                {
                    strTitle = TITLE_CONTINUE;
                }
                else
                {
                    strTitle = TITLE_START;
                }

                if ("Complete".equals(strStatus))
                {
                    bShowReportButton = true;
                }
            }
            else
            {
                //Check availability and expiry
                CError oError = CLessonManager.CheckLessonExamAvailableAndLaunchable(oItem.strGUID, false, null, false);

                // Same code-to-message mapping as the lesson branch, with false as the lesson
                // flag; for example, an expired code yields the expired-on text followed by the
                // returned data.
                if (oError.iReturnValue == oResources.getInteger(R.integer.LESSON_EXAM_READY))
                {
                    //Show Download if ready
                    strTitle = TITLE_DOWNLOAD;
                }
                else if (oError.iReturnValue == oResources.getInteger(R.integer.LESSON_EXAM_DATA_EXPIRED))
                {
                    //Show expired message
                    strAvailableMessage = oResources.getString(R.string.error_availability_expired_on) + oError.oReturnData;
                }
                else if (oError.iReturnValue == oResources.getInteger(R.integer.LESSON_EXAM_NOT_AVAILABLE_YET))
                {
                    //Show Availability message
                    strAvailableMessage = oResources.getString(R.string.error_availability_available_on) + oError.oReturnData;
                }
                else if (oError.iReturnValue == oResources.getInteger(R.integer.LESSON_EXAM_DATA_NOT_AVAILABLE_YET))
                {
                    //show not available yet message
                    strAvailableMessage = oResources.getString(R.string.error_availability_not_available);
                }
                else
                {
                    strAvailableMessage = "unknown error!!!";
                }
            }
        }

        //Data is ready if payment cleared and there is no availability message
        Boolean bDataReady = CStringUtils.IsBlank(strAvailableMessage);
        // Payment clears when the item is free or bought. Data ready also requires payment, and
        // the report requires both data ready and a Complete status. For example, a bought,
        // completed exam shows START plus the report button, while an unbought one loses both.
        Boolean bPaymentCleared = oItem.bFree || oItem.bPurchased;

        bDataReady = bDataReady & bPaymentCleared;

        //Report is shown only when data ready and exam completed
        bShowReportButton = bShowReportButton & bDataReady;

        // Unpaid rows hide the action button entirely; paid rows get the chosen title, and the
        // item becomes the button's plain tag for the first listener.
        if (bPaymentCleared == true)
        {
            oHolder.btnFirst.setText(strTitle);
            oHolder.btnFirst.setTag(oItem);
            oHolder.btnFirst.setVisibility(View.VISIBLE);
        }
        else
        {
            oHolder.btnFirst.setVisibility(View.GONE);
        }

        iTextColor = Color.parseColor("#ffffff");

        // Ready rows hide the availability layer; the re-download check at the end can show it
        // again.
        if (bDataReady)
        {
            //Hide availability
            oHolder.oAvailabilityLayer.setVisibility(View.GONE);

            //Show Report button if completed
            if (bShowReportButton)
            {
                // The report button carries the item as its tag for the reports listener.
                oHolder.btnSecond.setTag(oItem);
                oHolder.btnSecond.setVisibility(View.VISIBLE);
            }
            else
            {
                oHolder.btnSecond.setVisibility(View.GONE);
            }

            if (oItem.bIsLesson)
            {
                //hide progress layout
                oHolder.oExamStatisticsLayer.setVisibility(View.GONE);
            }
            else
            {
                //Exam progress
                CExamData oExamData = CLessonManager.GetExamMetaData(oItem.strGUID);
                String strExamProgress = "";

                // Metadata is fetched again here; when it is present, the statistics layer and
                // status text are shown whatever the status is.
                if (oExamData != null)
                {
                    //set progress and status and colortext colorbar
                    oHolder.oExamStatisticsLayer.setVisibility(View.VISIBLE);
                    Log.d(TAG, "Exam status is " + oExamData.getExamStatus());

                    // Status 2 fills the bar with attempted out of total questions, so 7 of 20
                    // shows 7/20. Status 3 hides the bar and shows a score such as Score: 45/60.
                    // Any other status uses the not-started colour and shows no progress text.
                    if (oExamData.getExamStatus() == 2)
                    {
                        oHolder.oExamProgress.setMax(oExamData.getTotalQuestions());
                        oHolder.oExamProgress.setProgress(oExamData.getAttemtedQuestions());
                        strExamProgress = oExamData.getAttemtedQuestions() + "/" + oExamData.getTotalQuestions();
                        oHolder.oExamProgress.setVisibility(View.VISIBLE);
                        oHolder.txtExamProgress.setVisibility(View.VISIBLE);
                        iBackgroundColor = oResources.getColor(R.color.exam_status_inprogress);
                    }
                    else
                    {
                        oHolder.oExamProgress.setVisibility(View.GONE);

                        if (oExamData.getExamStatus() == 3)
                        {
                            strExamProgress = "Score: " + oExamData.getScoredMarks() + "/" + oExamData.getTotalMarks();
                            iBackgroundColor = oResources.getColor(R.color.exam_status_complete);
                            oHolder.txtExamProgress.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            iBackgroundColor = oResources.getColor(R.color.exam_status_not_started);
                            oHolder.txtExamProgress.setVisibility(View.GONE);
                        }
                    }

                    Log.d(TAG, "LED Color is " + iBackgroundColor);
                    String strExamStatus = CLessonManager.GetExamStatusString(oExamData.getExamStatus());
                    oHolder.txtExamStatus.setText(strExamStatus);
                    oHolder.txtExamProgress.setText(strExamProgress);
                }
                else
                {
                    // not yet started
                    oHolder.oExamProgress.setVisibility(View.GONE);
                    oHolder.txtExamProgress.setVisibility(View.GONE);
                    iBackgroundColor = oResources.getColor(R.color.exam_status_not_started);

                    // Without metadata, a row offering DOWNLOAD hides the statistics, while any
                    // other title shows the not-started text.
                    if (strTitle.equals(TITLE_DOWNLOAD) == false)
                    {
                        String strExamStatus = oResources.getString(R.string.str_not_started);
                        oHolder.txtExamStatus.setText(strExamStatus);
                        oHolder.oExamStatisticsLayer.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        oHolder.oExamStatisticsLayer.setVisibility(View.GONE);
                    }
                }

                // The LED colour is set only for exam rows; lesson rows leave whatever colour the
                // recycled view already had.
                oHolder.oLED.setBackgroundColor(iBackgroundColor);
            }
        }
        else
        {
            //Show availability if payment cleared
            if (bPaymentCleared)
            {
                // Only paid rows show the message; unpaid rows hide the layer.
                oHolder.txtAvailability.setText(strAvailableMessage);
                oHolder.oAvailabilityLayer.setVisibility(View.VISIBLE);
            }
            else
            {
                //hide availability message
                oHolder.oAvailabilityLayer.setVisibility(View.GONE);
            }

            // Statistics are always hidden when data is not ready.
            oHolder.oExamStatisticsLayer.setVisibility(View.GONE);
        }

        //Show status Image if -> Free or not Purchased.
        Boolean bShowStatusImage = false;
        if (bPaymentCleared)
        {
            //Show options if data ready
            if (bDataReady)
            {
                //Show options if data ready
                oHolder.oOptionsLayer.setVisibility(View.VISIBLE);
            }
            else
            {
                //hide options if data not ready
                oHolder.oOptionsLayer.setVisibility(View.GONE);
            }

            // Paid rows drop the idle padding views, which unpaid rows show alongside the lock
            // image.
            oHolder.oIdlePadding1.setVisibility(View.GONE);
            oHolder.oIdlePadding2.setVisibility(View.GONE);
        }
        else
        {
            oHolder.oBuyStatus.setImageResource(R.drawable.lock);
            bShowStatusImage = true;
            oHolder.oOptionsLayer.setVisibility(View.GONE);
            oHolder.oIdlePadding1.setVisibility(View.VISIBLE);
            oHolder.oIdlePadding2.setVisibility(View.VISIBLE);
        }

        // Hidden on every bind, including a recycled row that was showing it.
        oHolder.oDownloadProgressLayer.setVisibility(View.GONE);

        // A free item always clears payment, so it never gets the lock first; this just sets the
        // free image.
        if (oItem.bFree)
        {
            bShowStatusImage = true;
            oHolder.oBuyStatus.setImageResource(R.drawable.free);
        }

        if (bShowStatusImage)
        {
            oHolder.oBuyStatus.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the badge's layout space, unlike GONE.
            oHolder.oBuyStatus.setVisibility(View.INVISIBLE);
        }

        //Offer re-download with an update message when the cached content is outdated
        if (bPaymentCleared && oHolder.btnFirst.getText().toString().equalsIgnoreCase(TITLE_DOWNLOAD))
        {
            if (oItem.bIsLesson)
            {
                //CHECK RE-DOWNLOAD DATE AND SHOW REDOWNLOAD WITH MESSAGE
                if (CLessonManager.CheckReDownloadDate(oItem.oData, CLessonManager.GetLesson(oItem.strGUID)) == true)
                {
                    oHolder.btnFirst.setText(TITLE_REDOWNLOAD);
                    oHolder.txtAvailability.setVisibility(View.VISIBLE);
                    oHolder.txtAvailability.setText(TITLE_UPDATE);
                    oHolder.oAvailabilityLayer.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                // Exam rows get here only from the branch for exams that are not stored, since
                // stored exams always get START or CONTINUE.
                if (CLessonManager.CheckReDownloadDate(oItem.oData, CLessonManager.GetExam(oItem.strGUID)) == true)
                {
                    oHolder.btnFirst.setText(TITLE_REDOWNLOAD);
                    oHolder.txtAvailability.setVisibility(View.VISIBLE);
                    oHolder.txtAvailability.setText(TITLE_UPDATE);
                    oHolder.oAvailabilityLayer.setVisibility(View.VISIBLE);
                }
            }
        }


        return convertView;
    }


    /**
     * Per-row view cache, built once at inflation and kept as the row's plain tag so that binding
     * needs no further findViewById calls.
     */
    public static class ViewHolder
    {
        TextView txtLabel;

        ImageView oBuyStatus;

        public Button btnFirst;
        public View oLED;
        public TextView txtExamStatus;
        public TextView txtExamProgress;
        public ProgressBar oExamProgress;
        public Button btnSecond;
        public View oButtonsLayer;
        public View oOptionsLayer;
        public TextView txtAvailability;
        public View oDownloadProgressLayer;
        public View oIdlePadding1;
        public View oIdlePadding2;
        public View oAvailabilityLayer;
        public JSONObject oData;
        public View oExamStatisticsLayer;
        public TextView txtProgress;
        public ProgressBar oProgress;

    }
}
