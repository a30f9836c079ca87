/*
 * Tests daily tip notifications and push messages, from app launch through the tap on the
 * notification. A daily test sets the local hour with localHour and opens the grid, which
 * schedules job 1. runJob then creates that job's service and waits until it reports itself
 * finished. Push tests pass an intent to GcmServiceReceiver through deliver and wait for it to
 * stop itself. notification finds a posted notification by title, and tap sends its content intent
 * and builds the screen it started. The default time zone is restored after each test, and
 * restarted holds the backend started again by the test that stops it.
 */
package com.jallatro.service;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.jallatro.common.Consts;
import com.jallatro.dailytestprep.DailyTestPrep;
import com.jallatro.dailytestprep.TODActivity;
import com.jallatro.integratedtfmobileapp.Device;
import com.jallatro.integratedtfmobileapp.JallatroApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Daily Test Prep notifications (the job the grid schedules) and push messages, from the app's start.
 * The job's hour rule reads Calendar.getInstance(), so a test sets the device's time zone to put the local hour
 * where it needs it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    /**
     * Captured once at class load, before any test changes the default, so restoreZone puts back
     * the zone the run began with.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * Set only by the test that stops the backend; from then on backend() returns it.
     */
    private static BackendServer restarted;

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void dailyNotificationShowsTheTipAndItsTapOpensIt() throws Exception {
        // At noon local time the job posts the tip; the test at hour 3 shows it posts nothing.
        localHour(12);
        openGrid();
        // Job 1 must be run by the JobScheduler-based service.
        JobInfo job = scheduler().getPendingJob(1);
        assertEquals(BackgroundDTPServiceLolipop.class.getName(), job.getService().getClassName());
        runJob(job);

        Notification tip = notification("JallaTro: Tip of the day ");
        assertTrue(text(tip).length() > 0);
        assertNotNull(manager().getNotificationChannel(tip.getChannelId()));
        // The content intent must be immutable.
        assertTrue(shadowOf(tip.contentIntent).isImmutable());

        // Tapping opens DailyTestPrep, which starts the tip screen itself; the loop waits for that
        // second start before following it.
        final Activity opened = Device.follow(tap(tip));
        assertTrue(opened instanceof DailyTestPrep);
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return shadowOf(opened).peekNextStartedActivity() != null;
            }
        });
        Activity todScreen = Device.follow(opened);
        assertTrue(todScreen instanceof TODActivity);
        String shown = ((TextView) todScreen.findViewById(R.id.strTODText)).getText().toString();
        // Compared trimmed, so only whitespace around the text may differ.
        assertEquals(text(tip).trim(), shown.trim());
    }

    @Test
    public void pushMessageShowsItsNotificationAcksAndItsTapOpensTheURL() throws Exception {
        Device.launch();
        // The acknowledgement extras make the app post ackPOSTDATA to the backend, and the lk of
        // the first bL entry is the URL the tap opens.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "/topics/all")
                .putExtra("acknowledgement", "true")
                .putExtra("acknowledgementData", "{\"key\":\"n-17\",\"ackPOSTDATA\":\"ack-n-17\"}")
                .putExtra("type", "true")
                .putExtra("customnotification", "{\"title\":\"New mock test\",\"body\":\"Try it today\","
                        + "\"multiLine\":\"false\",\"bL\":[{\"lk\":\"http://127.0.0.1:8765/remote/mock\"}]}");
        deliver(push);

        Notification shown = notification("New mock test");
        assertEquals("Try it today", text(shown));
        assertNotNull(manager().getNotificationChannel(shown.getChannelId()));
        assertTrue(backend().getPushAcks().contains("ack-n-17"));

        Activity opener = tap(shown);
        assertTrue(opener instanceof OpenURLNotification);
        Intent browser = shadowOf(opener).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:8765/remote/mock", browser.getDataString());
    }

    @Test
    public void noDailyNotificationOutsideItsHours() throws Exception {
        localHour(3);
        openGrid();
        runJob(scheduler().getPendingJob(1));

        // At hour 3 the job runs but posts no notification at all.
        assertTrue(shadowOf(manager()).getAllNotifications().isEmpty());
    }

    @Test
    public void anOlderDailyNotificationStillOpensItsOwnItem() throws Exception {
        localHour(12);
        openGrid();
        JobInfo job = scheduler().getPendingJob(1);
        // Runs twice; the notification found first by this title must still carry startItem 2.
        runJob(job);
        runJob(job);

        notification("JallaTro: Tip of the day ").contentIntent.send();
        assertEquals(2, shadowOf(app()).getNextStartedActivity().getIntExtra("startItem", -1));
    }

    /** Through the jobdispatcher service: with no server the tip can't come, and the next item shows instead. */
    @Test
    public void aTipThatCannotBeFetchedDoesNotHoldBackTheNextItem() throws Exception {
        localHour(12);
        Device.launch();
        Device.backend().stop();
        try {
            // An ACTION_EXECUTE intent with a tag, given through startCommand, runs the
            // jobdispatcher service without any scheduler.
            Intent execute = new Intent("com.firebase.jobdispatcher.ACTION_EXECUTE").putExtra("tag", "my-tag");
            Robolectric.buildService(BackgroundDTPService.class, execute).create().startCommand(0, 1);
            Device.loopUntil(new Device.Condition() {
                public boolean holds() {
                    return !shadowOf(manager()).getAllNotifications().isEmpty();
                }
            });
            // With the tip unreachable, the first notification posted is the question of the day.
            assertEquals("JallaTro: Question of the day ", title(shadowOf(manager()).getAllNotifications().get(0)));
        } finally {
            // Restarted whether or not the test passed; backend() hands this server to the tests
            // that follow.
            restarted = BackendServer.start();
        }
    }

    @Test
    public void pushWithoutAcknowledgementOrLinkShowsAndItsTapOpensTheApp() throws Exception {
        Device.launch();
        deliver(new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("type", "true")
                .putExtra("customnotification", "{\"title\":\"Results are out\",\"body\":\"See your rank\"}"));

        Notification shown = notification("Results are out");
        // With no acknowledgement extras no ack is posted, and with no link the opener starts the
        // main screen.
        assertTrue(backend().getPushAcks().isEmpty());
        Activity opener = tap(shown);
        assertEquals(JallatroApp.class.getName(), shadowOf(opener).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forcedStartForAnotherScreenDoesNotRelaunchTheApp() throws Exception {
        Device.launch();
        // A forced start for the TC screen must not start JallatroApp again.
        Intent forced = new Intent(app(), JallatroApp.class)
                .putExtra("bForceStart", true)
                .putExtra("iCallingApp", Consts.ActivityNames.TC.value());
        // The splash accessor is static. Keeping the first launch's view lets the loop tell when
        // the new instance has put up its own splash and hidden it.
        final View firstSplash = JallatroApp.getSplashScreen_2();
        JallatroApp again = Robolectric.buildActivity(JallatroApp.class, forced).setup().get();
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                View splash = JallatroApp.getSplashScreen_2();
                return splash != firstSplash && splash.getVisibility() == View.GONE;
            }
        });
        // Drains every start of the new instance; an intent with no component passes, and none may
        // name JallatroApp.
        for (Intent next = shadowOf(again).getNextStartedActivity(); next != null; next = shadowOf(again).getNextStartedActivity()) {
            assertTrue(next.getComponent() == null || !JallatroApp.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    // Opens the Daily Test Prep grid from the main screen, which schedules the daily job.
    private static void openGrid() throws Exception {
        JallatroApp app = Device.launch();
        app.findViewById(R.id.btnMBA).performClick();
        Device.follow(app);
    }

    // The backend stand-in, started again if a test stopped it.
    private static BackendServer backend() throws Exception {
        return restarted != null ? restarted : Device.backend();
    }

    // Puts the local hour of the device (the default time zone) at the given hour.
    private static void localHour(int hour) {
        // The offset is the wanted hour minus the UTC hour. At 20 UTC with hour 12 it is -8,
        // giving GMT-08:00. At 23 UTC with hour 3 it is -20, which is moved to +4, giving
        // GMT+04:00. %+03d always prints a sign and two digits.
        int offset = hour - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        if (offset < -12) {
            offset += 24;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static JobScheduler scheduler() {
        return (JobScheduler) app().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    private static NotificationManager manager() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // Runs the scheduled job once, as the JobScheduler would, until it reports itself finished.
    private static void runJob(JobInfo job) throws Exception {
        // Takes the service class the JobInfo names, so any scheduled service can be run;
        // onStartJob receives null parameters.
        Class<? extends JobService> type = Class.forName(job.getService().getClassName()).asSubclass(JobService.class);
        final JobService service = Robolectric.buildService(type).create().get();
        service.onStartJob(null);
        // Waits for jobFinished, since the job may finish after onStartJob returns.
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return shadowOf(service).getIsJobFinished();
            }
        });
    }

    // Hands the message to the push service's receiver, as the push service does, until it has handled it.
    private static void deliver(Intent push) throws Exception {
        // startCommand passes flags 0 and start id 1 along with the push intent; the loop then
        // waits for the receiver to stop itself.
        final GcmServiceReceiver receiver = Robolectric.buildService(GcmServiceReceiver.class, push).create()
                .startCommand(0, 1).get();
        Device.loopUntil(new Device.Condition() {
            public boolean holds() {
                return shadowOf(receiver).isStoppedBySelf();
            }
        });
    }

    private static Notification notification(String title) {
        // Returns the first match for the exact title, trailing space included. A miss fails with
        // the number of notifications seen.
        List<Notification> all = shadowOf(manager()).getAllNotifications();
        for (Notification n : all) {
            if (title.equals(title(n))) {
                return n;
            }
        }
        throw new AssertionError("no notification \"" + title + "\" among " + all.size());
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into "null", which no title a test asks for equals.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    // Taps the notification and creates the screen it starts, as the platform would.
    private static Activity tap(Notification n) throws Exception {
        // The activity built comes from the intent the content intent started. When that activity
        // is the main screen, this waits until it starts its next screen, so callers can read that
        // start.
        n.contentIntent.send();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertNotNull(next);
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity opened = Robolectric.buildActivity(screen, next).setup().get();
        if (opened instanceof JallatroApp) {
            Device.loopUntil(new Device.Condition() {
                public boolean holds() {
                    return shadowOf(opened).peekNextStartedActivity() != null;
                }
            });
        }
        return opened;
    }
}
