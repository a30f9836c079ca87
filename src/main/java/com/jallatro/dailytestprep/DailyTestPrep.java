/*
 * Shows a grid of tiles and opens the matching screen when one is tapped. onCreate builds a
 * RecyclerView grid whose column count comes from a resource, then fills the adapter with one of
 * two fixed tile sets chosen by the "iTabNameID" extra. For the daily-prep set it also schedules a
 * recurring background job. Each tile's numeric ID, not its position, picks the target activity in
 * onClick. An optional "startItem" extra makes the grid tap one tile automatically after layout,
 * and the screen opened that way is told to start its download automatically.
 */
package com.jallatro.dailytestprep;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.examfunda.apex.R;
import com.firebase.jobdispatcher.Driver;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Trigger;
import com.jallatro.common.UI.BaseActivity;
import com.jallatro.dailytestprep.Modal.DTPModal;
import com.jallatro.dailytestprep.View.DTPRecyclerViewAdaptor;
import com.jallatro.service.BackgroundDTPService;
import com.jallatro.service.BackgroundDTPServiceLolipop;

public class DailyTestPrep extends BaseActivity implements View.OnClickListener {
    private DTPRecyclerViewAdaptor mAdapter;
    RecyclerView recyclerView;
    /**
     * Adapter position of the tile to tap automatically, or -1 when none; onClick reads it to set
     * autoStartDWL.
     */
    private int startItem;

    /**
     * Values of the "iTabNameID" extra; a missing extra defaults to DTP, and any other value
     * leaves the grid empty.
     */
    public static final Integer DTP = 1, Free_Resources = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_daily_test_prep);
        recyclerView = ((RecyclerView) findViewById(R.id.oList));

        // The grid has no data to resync, so the base class's sync button is hidden.
        btnSync.setVisibility(View.GONE);

/* Map UI Elements */
        mAdapter = new DTPRecyclerViewAdaptor(this);
        mAdapter.setOnClickListener(this);

        // The column count comes from an integer resource and can differ per configuration;
        // onConfigurationChanged rebuilds the layout manager to pick it up again.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.DTP_View_Count));
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        int iTabNameID = getIntent().getIntExtra("iTabNameID", DTP);

        if (iTabNameID == Free_Resources) {
            objTitleView.setText(getString(R.string.title_free_resources));
            prepareDataFreeResources();
        } else if (iTabNameID == DTP) {
            this.setTitle(getString(R.string.title_daily_prep));
            prepareDataDTP();
            startDTPAutoNotification();
        }

        createEventActivityStart();
    }

    private void startDTPAutoNotification() {

        // On API 21 and later, JobScheduler runs the Lollipop service with job ID 1. Every 15 * 60
        // * 1000 = 900000 ms, and persisted so it survives reboot. Scheduling again with the same
        // ID replaces the earlier job, so each visit does not add another. A result of 0 or less
        // means failure.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler mJobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
            JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(getPackageName(), BackgroundDTPServiceLolipop.class.getName()));
            //Run the Job every 15 minutes
            builder.setPersisted(true).setPeriodic(15 * 60 * 1000L);
            if (mJobScheduler.schedule(builder.build()) <= 0)
                super.showSnackBarLong("Job Schedule Failed");
        } else {
            // Older devices use Firebase JobDispatcher through the Play services driver, as a
            // recurring job under a fixed tag that replaces any earlier one. A result other than
            // success shows the same failure message.
            Driver myDriver = new GooglePlayDriver(this);
            FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(myDriver);

            Job job = dispatcher.newJobBuilder()
                    // the JobService that will be called
                    .setService(BackgroundDTPService.class)
                    // uniquely identifies the job
                    .setTag("my-tag")
                    // overwrite an existing job with the same tag
                    .setReplaceCurrent(true)
                    // run within 900 seconds
                    .setTrigger(Trigger.executionWindow(00, 100 * 9))
                    .setLifetime(2)
                    .setRecurring(true)
                    .build();

            int result = dispatcher.schedule(job);
            if (result != FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS) {
                super.showSnackBarLong("Job Schedule Failed");
            }
        }
    }

    /**
     * Tile order sets adapter position; the IDs 11, 8 and 12 are what onClick dispatches on.
     */
    private void prepareDataFreeResources() {
        DTPModal newModal;

        newModal = new DTPModal();
        newModal.setColor(R.color.testcenter_color);
        newModal.setImageRef(R.drawable.exam_info);
        newModal.setTitle("Exam Info");
        newModal.setID(11);
        mAdapter.add(newModal);

        newModal = new DTPModal();
        newModal.setColor(R.color.pow_color);
        newModal.setImageRef(R.mipmap.video_player);
        newModal.setTitle("Videos");
        newModal.setID(8);
        mAdapter.add(newModal);

        newModal = new DTPModal();
        newModal.setColor(R.color.daily_prep_color);
        newModal.setImageRef(R.mipmap.calander_icon);
        newModal.setTitle("Exam Calendar");
        newModal.setID(12);
        mAdapter.add(newModal);

        mAdapter.notifyDataSetChanged();
    }


    /**
     * Adds eight tiles in fixed order, so positions 0 to 7 map to IDs 1, 2, 3, 4, 6, 7, 9 and 10.
     * The notify call below the last add redraws the grid once for all of them.
     */
    private void prepareDataDTP() {
        DTPModal newModal;

        newModal = new DTPModal();
        newModal.setColor(R.color.daily_prep_color);
        newModal.setImageRef(R.drawable.wordlist_icon);
        newModal.setTitle("Word List");
        newModal.setID(1);
        mAdapter.add(newModal);

        newModal = new DTPModal();
        newModal.setColor(R.color.testcenter_color);
        newModal.setImageRef(R.drawable.qod_icon);
        newModal.setTitle("Question of the Day");
        newModal.setID(2);
        mAdapter.add(newModal);

        newModal = new DTPModal();
        newModal.setColor(R.color.brinotix_color);
        newModal.setImageRef(R.drawable.tod_icon);
        newModal.setTitle("Tip of the Day");
        newModal.setID(3);
        mAdapter.add(newModal);

        newModal = new DTPModal();
        newModal.setColor(R.color.pow_color);
        newModal.setImageRef(R.drawable.pow_icon);
        newModal.setTitle("Puzzle of the Week");
        newModal.setID(4);
        mAdapter.add(newModal);

        newModal = new DTPModal();
        newModal.setColor(R.color.announcement_color);
        newModal.setImageRef(R.drawable.announcement_icon);
        newModal.setTitle("Announcements");
        newModal.setID(6);
        mAdapter.add(newModal);

        newModal = new DTPModal();
        newModal.setColor(R.color.news_color);
        newModal.setImageRef(R.drawable.rc_icon);
        newModal.setTitle("Daily RC Passage");
        newModal.setID(7);
        mAdapter.add(newModal);


        newModal = new DTPModal();
        newModal.setColor(R.color.cyan_900);
        newModal.setImageRef(R.drawable.alphabet_icon);
        newModal.setTitle("Spell Me");
        newModal.setID(9);
        mAdapter.add(newModal);

        newModal = new DTPModal();
        newModal.setColor(R.color.red_900);
        newModal.setImageRef(R.drawable.speed_maths);
        newModal.setTitle("Speed Maths");
        newModal.setID(10);
        mAdapter.add(newModal);

        mAdapter.notifyDataSetChanged();

        // startItem is a position, not an ID: for example, 5 opens the sixth tile, Daily RC
        // Passage, ID 7.
        startItem = getIntent().getIntExtra("startItem", -1);
        if (startItem != -1) {
            // Posting defers the tap until after the grid's layout pass, when view holders exist.
            // A position with no laid-out holder returns null and nothing is tapped.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        startItem = getIntent().getIntExtra("startItem", -1);
                        RecyclerView.ViewHolder objHolder = recyclerView.findViewHolderForAdapterPosition(startItem);
                        // Removing the extra keeps a later run of this setup, such as on
                        // recreation, from tapping the tile again.
                        getIntent().removeExtra("startItem");
                        // performClick calls onClick synchronously, so startItem is still at least
                        // 0 there and the opened screen gets autoStartDWL true.
                        if (objHolder != null)
                            objHolder.itemView.performClick();
                        // Later taps are the user's own, so they start nothing automatically.
                        startItem = -1;
                    } catch (Exception ex) {
                        Crashlytics.logException( ex );
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Maps the tapped view to its layout position and then to its tile; the tile's ID, not the
        // position, decides which activity opens.
        int itemPosition = recyclerView.getChildLayoutPosition(view);
        DTPModal modal = mAdapter.getItemAt(itemPosition);

        switch (modal.getID()) {
            case 1: {
                Intent intent = new Intent(this, WordListActivity.class);
                intent.putExtra("autoStartDWL", startItem >= 0);
                startActivity(intent);
                break;
            }

            // IDs 5 and 6 share one screen, and isNews tells it which feed to show.
            case 5:
            case 6: {
                Intent intent = new Intent(this, NewsAnnouncementActivity.class);
                intent.putExtra("isNews", modal.getID() == 5);
                intent.putExtra("autoStartDWL", startItem >= 0);
                intent.putExtra("strTitle", modal.getTitle());
                startActivity(intent);
                break;
            }

            // IDs 2 and 4 share one screen, and isPuzzle is true only for ID 4.
            case 2:
            case 4: {
                Intent intent = new Intent(this, POWActivity.class);
                intent.putExtra("isPuzzle", modal.getID() == 4);
                intent.putExtra("strTitle", modal.getTitle());
                startActivity(intent);
                break;
            }

            case 3: {
                Intent intent = new Intent(this, TODActivity.class);
                intent.putExtra("strTitle", modal.getTitle());
                startActivity(intent);
                break;
            }

            case 7: {
                Intent intent = new Intent(this, DailyRCPassage.class);
                intent.putExtra("strTitle", modal.getTitle());
                startActivity(intent);
                break;
            }

            case 8: {
                Intent intent = new Intent(this, YoutubeListActivity.class);
                intent.putExtra("strTitle", modal.getTitle());
                startActivity(intent);
                break;
            }

            case 9: {
                Intent intent = new Intent(this, BTSpellME.class);
                intent.putExtra("strTitle", modal.getTitle());
                startActivity(intent);
                break;
            }

            case 10: {
                Intent intent = new Intent(this, BTSpeedMaths.class);
                intent.putExtra("strTitle", modal.getTitle());
                startActivity(intent);
                break;
            }

            case 12 : //show exam calendar
            case 11 : //exam info
            {
                Intent intent = new Intent(this, ExamInfoActivity.class);
                intent.putExtra("strTitle", modal.getTitle());

                // Only the calendar tile sets the flag, so ID 11 opens the same screen in its
                // default mode.
                if( modal.getID() == 12 ) {
                    intent.putExtra("bIsCalendar", true);
                }

                startActivity(intent);
                break;
            }


        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // This runs only when the activity handles configuration changes itself. A new layout
        // manager is needed so the column count is re-read for the new configuration, such as
        // after rotation.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.DTP_View_Count));
        recyclerView.setLayoutManager(mLayoutManager);
    }
}
