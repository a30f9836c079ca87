/*
 * Lists either news or announcements in a RecyclerView, chosen by the "isNews" intent extra.
 * loadData logs an analytics event and runs NewsAnnouncementBL in one of four load modes. The BL
 * shares objList and the adapter with this activity and fills them. Tapping a row opens
 * ArticleView for the record's GUID, or opens the external URL of an announcement whose GUID is
 * "-1". refresh receives the BL's result: network loads record timing events, and with
 * autoStartDWL the first row is clicked once automatically. The sync button reloads through the
 * network branch.
 */
package com.jallatro.dailytestprep;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.examfunda.apex.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.orm.SugarRecord;
import com.renvovia.JallaTroApp.Analytics;
import com.jallatro.common.CCommon;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.dailytestprep.Controller.NewsAnnouncementBL;
import com.jallatro.dailytestprep.Modal.AnnouncementModal;
import com.jallatro.dailytestprep.Modal.NewsModal;
import com.jallatro.dailytestprep.Modal.STRINGS;
import com.jallatro.dailytestprep.View.DividerItemDecoration;
import com.jallatro.dailytestprep.View.NewsAnnouncementRecyclerViewAdaptor;
import com.utils.CDateUtils;

import java.util.ArrayList;

public class NewsAnnouncementActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private NewsAnnouncementRecyclerViewAdaptor mAdapter;
    private ArrayList<SugarRecord> objList;
    /**
     * When true, the initial load passes isStart false and the first row is opened after the first
     * refresh.
     */
    private boolean autoStartDWL;

    public NewsAnnouncementActivity() {
        super();
        this.isNews = false;
    }

    private boolean isNews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_announcement);

        isNews = getIntent().getBooleanExtra("isNews", false);

        setTitle(getIntent().getStringExtra("strTitle"));
        recyclerView = (RecyclerView) findViewById(R.id.oList);

        mAdapter = new NewsAnnouncementRecyclerViewAdaptor();
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration(this, R.drawable.recycler_view_divider));

        // The same list instance is handed to the adapter here and to the BL in loadData, so
        // records the BL adds become the adapter's data.
        objList = new ArrayList<SugarRecord>();
        mAdapter.setDataSet(objList);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickForList(v);
            }
        });

        btnSync.setOnClickListener(this);

        autoStartDWL = getIntent().getBooleanExtra("autoStartDWL", false);

        // Startup call: view is null and isStart is the inverse of autoStartDWL.
        loadData(null, !autoStartDWL);

        createEventActivityStart();
    }

    /**
     * With a null view and cached records, loads from network when isStart and the internet check
     * pass, else from disk; with a non-null view (a click) or an empty table, loads from network
     * only if checkAndShowInternetManditory returns true. Example: autoStartDWL true with cached
     * news gives isStart false, so LOAD_NEWS_DISK.
     */
    private void loadData(View view, boolean isStart) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = new Bundle();
        bundle.putString(Analytics.Param.on_date, CDateUtils.StringfyISO_8601_DATE_Format(CDateUtils.getToday()));
        mFirebaseAnalytics.logEvent(isNews ? Analytics.Event.view_news : Analytics.Event.view_announcement, bundle);

        NewsAnnouncementBL bl = new NewsAnnouncementBL(this);
        bl.setList(objList);
        bl.setAdaptor(mAdapter);
        if (isNews) {
            if (NewsModal.count(NewsModal.class) != 0 && view == null) {
                if (isStart && super.checkInternetManditory()) {
                    bl.execute(NewsAnnouncementBL.LOAD_NEWS_NETWORK);
                } else {
                    bl.execute(NewsAnnouncementBL.LOAD_NEWS_DISK);
                }
            } else {
                if (super.checkAndShowInternetManditory())
                    bl.execute(NewsAnnouncementBL.LOAD_NEWS_NETWORK);
            }
        } else {
            if (AnnouncementModal.count(AnnouncementModal.class) != 0 && view == null) {
                if (isStart && super.checkInternetManditory()) {
                    bl.execute(NewsAnnouncementBL.LOAD_ANNOUNCEMENT_NETWORK);
                } else {
                    bl.execute(NewsAnnouncementBL.LOAD_ANNOUNCEMENT_DISK);
                }
            } else {
                if (super.checkAndShowInternetManditory())
                    bl.execute(NewsAnnouncementBL.LOAD_ANNOUNCEMENT_NETWORK);
            }
        }
    }

    private void onClickForList(View v) {
        // The layout position indexes objList directly, so the list must stay in the adapter's
        // display order.
        int itemPosition = recyclerView.getChildLayoutPosition(v);
        SugarRecord modal = objList.get(itemPosition);
        String GUID = null;
        if (modal instanceof NewsModal) {
            Intent intent = new Intent(this, ArticleView.class);
            intent.putExtra("strTitle", objTitleView.getText());
            intent.putExtra("GUID", ((NewsModal) modal).strGUID);
            GUID = ((NewsModal) modal).strGUID;
            startActivity(intent);
        } else if (modal instanceof AnnouncementModal) {

            // A GUID of "-1" marks an announcement that points to a URL rather than an article;
            // GUID stays null, so no article event is sent, and a failure to open is only logged
            // to Crashlytics.
            if (((AnnouncementModal) modal).strGUID.equalsIgnoreCase("-1")) {
                if (((AnnouncementModal) modal).strURL != null) {
                    try {
                        CCommon.OpenURL(((AnnouncementModal) modal).strURL.trim(), getBaseContext());
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            } else {
                Intent intent = new Intent(this, ArticleView.class);
                intent.putExtra("strTitle", objTitleView.getText());
                intent.putExtra("GUID", ((AnnouncementModal) modal).strGUID);
                GUID = ((AnnouncementModal) modal).strGUID;
                startActivity(intent);
            }
        }

        // The view event is recorded only when an ArticleView was started.
        if(GUID!=null){
            createEvent("Article","View", GUID,1);
        }

    }

    @Override
    public void refresh(Message objMessage) {
        if (objMessage != null) {
            if (objMessage.arg1 == NewsAnnouncementBL.LOAD_NEWS_NETWORK || objMessage.arg1 == NewsAnnouncementBL.LOAD_ANNOUNCEMENT_NETWORK) {
                // For network loads obj carries the load time as a Long, narrowed to int, and arg2
                // carries the downloaded object count.
                super.createEvent(STRINGS.strCategoryNetwork, String.format(STRINGS.strActionDownloadSomething, getToolbarTitle()), STRINGS.strLabelLoadTime, (int) ((long) ((Long) objMessage.obj)));
                super.createEventLoadTime(String.format(STRINGS.strDownloadObjectCount, getToolbarTitle()), objMessage.arg2);
            }
            if (autoStartDWL) {
                // Cleared first so the automatic open happens only for the first refresh.
                autoStartDWL = false;
                // Posted so the RecyclerView lays out the new rows before looking up position 0;
                // with no holder nothing happens, and a failing click is swallowed.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(0);
                        if (holder != null)
                            try {
                                holder.itemView.performClick();
                            } catch (Exception e) {

                            }
                    }
                });
            }
        } else {
            // A null message calls this class's onClick with btnBack, which reaches loadData with
            // a non-null view and so takes the network branch.
            onClick(btnBack);
        }
    }

    @Override
    public void onClick(View view) {
        // The only listener registered here is btnSync; passing its view forces loadData past the
        // cached-disk branch.
        loadData(view, false);
    }

    @Override
    public void refreshFailed(@NonNull Message objMessage) {
        //Not required
    }


}
