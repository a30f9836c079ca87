/*
 * Tests the Word List screens under a fixed screen size, with a SearchManager shadow that reads
 * searchables from the manifest. Most tests go through openWordList. It opens the MBA grid with
 * DtpScreens.openGrid, taps the Word List tile, builds the started WordListActivity with
 * Device.follow, and waits until that activity reports its loading as completed. From there a test
 * taps a tile, follows the started screen and polls with Device.loopUntil or DtpScreens.until. The
 * latter adds the screen text to a failure. Tests that need the server gone wrap their steps in
 * backendDown and backendUp with try/finally. Because backendUp keeps the new server, a later
 * backendDown stops that server.
 */
package com.jallatro.dailytestprep;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.examfunda.apex.R;
import com.jallatro.common.CNamePairDB;
import com.jallatro.dailytestprep.Modal.WordModal;
import com.jallatro.integratedtfmobileapp.Device;
import com.jallatro.integratedtfmobileapp.JallatroApp;
import com.utils.CDateUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import java.time.Duration;

import static com.jallatro.dailytestprep.DtpScreens.backendDown;
import static com.jallatro.dailytestprep.DtpScreens.backendUp;
import static com.jallatro.dailytestprep.DtpScreens.openGrid;
import static com.jallatro.dailytestprep.DtpScreens.screenText;
import static com.jallatro.dailytestprep.DtpScreens.tapTile;
import static com.jallatro.dailytestprep.DtpScreens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Word List (MBA, then the Word List tile): the word database imported once from the bucket, then
 * A to Z, search, bookmarks, flash cards and the daily word list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp", shadows = WordListTest.SearchablesFromManifest.class)
public class WordListTest {

    @Test
    public void wordDatabaseIsImportedOnceThenBrowsedAToZ() throws Exception {
        DailyTestPrep grid = launchGrid();
        final WordListActivity words = openWordList(grid);
        // The shared-preference flag is set once the word database has been imported.
        assertTrue(CNamePairDB.getBoolFromSharedPref(words, "isWordListLoaded", false));

        tapTile(words, "A-Z Words");
        final Activity atoz = Device.follow(words);
        // Rows appear asynchronously, so the test polls for the first A word.
        Device.loopUntil(() -> rowOf(atoz, "Abate") != null);
        // Tapping C replaces the shown rows with C words, which is why Abate is absent afterwards.
        tapLetter(atoz, "C");
        Device.loopUntil(() -> rowOf(atoz, "Candid") != null);
        assertTrue(rowOf(atoz, "Abate") == null);

        // The second visit takes the imported words: with the bucket gone it still opens.
        backendDown();
        try {
            // The grid starts a second WordListActivity, and openWordList waits for its loading
            // flag, which has to complete without the stopped bucket.
            tapTile(grid, "Word List");
            WordListActivity again = openWordList(grid);
            tapTile(again, "A-Z Words");
            assertTrue(Device.follow(again) instanceof ATOZActivityListView);
        } finally {
            backendUp();
        }
    }

    @Test
    public void withoutTheBucketTheWordListSaysItCouldNotLoad() throws Exception {
        DailyTestPrep grid = launchGrid();
        // The backend is stopped before the WordListActivity started by launchGrid is built, so
        // its import fails.
        backendDown();
        try {
            // The loading flag is not waited on here; only the error message is.
            WordListActivity words = (WordListActivity) Device.follow(grid);
            Device.loopUntil(() -> screenText(words).contains(words.getString(R.string.msg_error_word_list)));
            assertEquals(View.VISIBLE, words.findViewById(R.id.fab).getVisibility());
            // getNextStartedActivity removes each intent it returns, so the loop empties the
            // queue.
            while (shadowOf(words).getNextStartedActivity() != null) {
                // the screens started before the tap
            }
            tapTile(words, "A-Z Words");
            // With the list not loaded, tapping A-Z Words starts no screen.
            assertEquals(null, shadowOf(words).getNextStartedActivity());
        } finally {
            backendUp();
        }
    }

    @Test
    public void searchFindsWordsByTheirStartOrSaysNone() throws Exception {
        WordListActivity words = openWordList();
        SearchView search = words.findViewById(R.id.objSearchView);

        // Submitting the query starts the search screen; the SearchView depends on the
        // SearchableInfo that SearchablesFromManifest supplies.
        search.setQuery("di", true);
        Activity found = Device.follow(words);
        assertTrue(found instanceof SearchWordActivity);
        String text = screenText(found);
        // The screen text is the failure message; "di" must list Diligent, a word that starts with
        // it.
        assertTrue(text, text.contains("Search Word di") && text.contains("Diligent"));

        search.setQuery("xyz", true);
        // The second query is sent from the same list and starts another search screen.
        Activity none = Device.follow(words);
        Device.loopUntil(() -> screenText(none).contains("Cannot find word like xyz"));
    }

    @Test
    public void aBookmarkedWordIsListedUntilItIsUnbookmarked() throws Exception {
        WordListActivity words = openWordList();
        tapTile(words, "A-Z Words");
        final Activity atoz = Device.follow(words);
        Device.loopUntil(() -> rowOf(atoz, "Abate") != null);
        TextView star = rowOf(atoz, "Abate").findViewById(R.id.bookMarkButton);
        star.performClick();
        Device.loopUntil(() -> true);
        // After the tap, the row's button shows the filled-star string.
        assertEquals(atoz.getString(R.string.fa_star), rowOf(atoz, "Abate").<TextView>findViewById(R.id.bookMarkButton).getText().toString());

        tapTile(words, "Bookmarks");
        final Activity marks = Device.follow(words);
        Device.loopUntil(() -> rowOf(marks, "Abate") != null);
        // Its button makes flash cards of the bookmarked words.
        marks.findViewById(R.id.fab).performClick();
        final Activity cards = Device.follow(marks);
        // With one bookmarked word, the flash cards count "1 of 1".
        until(cards, () -> screenText(cards).contains("Bookmarks\nShow meaning") && screenText(cards).contains("1 of 1"));
        // The row on the Bookmarks screen is tapped again to remove the bookmark before the list
        // is reopened.
        rowOf(marks, "Abate").findViewById(R.id.bookMarkButton).performClick();

        tapTile(words, "Bookmarks");
        // Reopening Bookmarks builds a fresh screen, which now shows the empty message and no row.
        final Activity empty = Device.follow(words);
        Device.loopUntil(() -> screenText(empty).contains("No Bookmark Found"));
        assertTrue(rowOf(empty, "Abate") == null);
    }

    @Test
    public void flashCardsPageThroughTheWordsAndReportAMissingOne() throws Exception {
        WordListActivity words = openWordList();
        tapTile(words, "Flash Cards");
        final FlashCardsActivity cards = (FlashCardsActivity) Device.follow(words);
        // The counter starts on the first card, which shows Abate.
        Device.loopUntil(() -> screenText(cards).contains("1 of 193"));
        assertTrue(screenText(cards).contains("Abate"));

        // One swipe advances one card, to "2 of" and Benevolent; the left arrow then steps back to
        // the first card.
        swipeLeft(cards.mpager);
        Device.loopUntil(() -> screenText(cards).contains("2 of 193"));
        assertTrue(screenText(cards).contains("Benevolent"));
        cards.findViewById(R.id.arrowLeft).performClick();
        Device.loopUntil(() -> screenText(cards).contains("1 of 193"));

        // The sample list holds the first 8 words of the sequence: the 9th card has none.
        for (int i = 0; i < 8; i++) {
            // Starting from card 1, eight swipes reach card 9.
            swipeLeft(cards.mpager);
        }
        Device.loopUntil(() -> screenText(cards).contains("Cannot find the given word"));
    }

    @Test
    public void dailyWordListShowsTheDaysWordsFromTheServer() throws Exception {
        WordListActivity words = openWordList();
        tapTile(words, "Daily Word List");
        final Activity daily = Device.follow(words);
        final ExpandableListView list = daily.findViewById(R.id.oList);
        // The adapter is polled until the server's three groups have arrived.
        Device.loopUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
        // The date label is compared with today's date formatted by the same helper, so the test
        // does not depend on the calendar date.
        assertEquals(CDateUtils.StringfyTOD_DDMMMYYYY_FORMAT(CDateUtils.getToday()),
                ((TextView) daily.findViewById(R.id.dateView)).getText().toString());
        // The first group's word, read from the adapter, must be visible on screen.
        assertTrue(screenText(daily).contains(((WordModal) list.getExpandableListAdapter().getGroup(0)).strWord));

        backendDown();
        try {
            // The left arrow asks for another day's list from the stopped server, which shows the
            // download error.
            daily.findViewById(R.id.arrowLeft).performClick();
            Device.loopUntil(() -> screenText(daily).contains(daily.getString(R.string.error_dwl_download)));
        } finally {
            backendUp();
        }
    }

    @Test
    public void theWordsOfTheDayNotificationOpensTheDailyWordList() throws Exception {
        JallatroApp app = Device.launch();
        // What a tapped "Today's Words" notification starts (CNotificationUI).
        Intent tapped = new Intent(app, JallatroApp.class).putExtra("startItem", 0).putExtra("bForceStart", true);
        // The second JallatroApp is built with this intent, so its extras are present when it is
        // created.
        final JallatroApp again = Robolectric.buildActivity(JallatroApp.class, tapped).setup().get();
        // Waits until this screen starts the grid, then until the grid in turn starts the Word
        // List by itself.
        Device.loopUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        final DailyTestPrep grid = (DailyTestPrep) Device.follow(again);
        Device.loopUntil(() -> shadowOf(grid).peekNextStartedActivity() != null);
        final WordListActivity words = (WordListActivity) Device.follow(grid);
        // started empties the intent queue on each poll and succeeds once DailyWordList is among
        // the intents.
        until(words, () -> started(words, DailyWordList.class));

        // Later the user taps Word List on the grid: the list stays on its tiles.
        tapTile(grid, "Word List");
        WordListActivity byHand = openWordList(grid);
        // A Word List opened by hand records no DailyWordList start.
        assertFalse(started(byHand, DailyWordList.class));
    }

    // ---------------------------------------------------------------------------------------

    /**
     * A finger drawn from right to left across the view, then the time for the page to settle
     * while the display draws its frames (Robolectric draws none by itself).
     */
    private static void swipeLeft(View view) {
        // Every event shares t as its down time, while event times advance in steps of 10 ms.
        long t = SystemClock.uptimeMillis();
        // The swipe runs along the vertical middle from 80% to 10% of the width; for a width of
        // 400, that is from 320 to 40.
        float y = view.getHeight() / 2f, from = view.getWidth() * 0.8f, to = view.getWidth() * 0.1f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, each covering a tenth of the distance; for a width of 400, i = 5 gives
            // 320 + (40 − 320) * 5 / 10 = 180.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 10, y, 0));
        }
        // The up event comes at t + 110, 10 ms after the last move.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, to, y, 0));
        Bitmap frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 3; i++) {
            // Each pass advances the main looper's clock by 400 ms, then draws the root view into
            // the bitmap: 1200 ms over three passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            view.getRootView().draw(new Canvas(frame));
        }
        // Runs any work that became due after the last frame.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the screen has started the other since this was last asked. */
    private static boolean started(Activity screen, Class<? extends Activity> other) {
        // Each read removes an intent from the queue; a match returns at once and leaves any later
        // intents queued.
        for (Intent next = shadowOf(screen).getNextStartedActivity(); next != null; next = shadowOf(screen).getNextStartedActivity()) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(other.getName())) {
                return true;
            }
        }
        // Returns false once the queue is empty and no intent named the other class.
        return false;
    }

    /** The app started, MBA tapped, and the Daily Prep grid's Word List tile tapped. */
    private static DailyTestPrep launchGrid() throws Exception {
        DailyTestPrep grid = openGrid(R.id.btnMBA);
        // Only the tap happens here; callers build the started WordListActivity with
        // Device.follow.
        tapTile(grid, "Word List");
        return grid;
    }


    private static WordListActivity openWordList() throws Exception {
        return openWordList(launchGrid());
    }

    private static WordListActivity openWordList(DailyTestPrep grid) throws Exception {
        final WordListActivity words = (WordListActivity) Device.follow(grid);
        // Polls the activity's own flag until loading has completed.
        Device.loopUntil(() -> words.isLoadingWordListCompleted);
        return words;
    }


    private static void tapLetter(Activity atoz, String letter) {
        // Only letters currently laid out as children of the alphabet strip are searched.
        RecyclerView letters = atoz.findViewById(R.id.oListAlphabet);
        for (int i = 0; i < letters.getChildCount(); i++) {
            if (letter.equals(((TextView) letters.getChildAt(i)).getText().toString())) {
                letters.getChildAt(i).performClick();
                return;
            }
        }
        // Reached when no visible letter has the given text.
        throw new AssertionError("no letter " + letter);
    }

    /** The shown row of the word in the screen's word list, or null. */
    private static ViewGroup rowOf(Activity screen, String word) {
        // Only rows currently laid out are searched, so a word scrolled out of view yields null.
        ExpandableListView list = screen.findViewById(R.id.oList);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView strWord = list.getChildAt(i).findViewById(R.id.strWord);
            // A row without the word text view is skipped rather than failing.
            if (strWord != null && word.equals(strWord.getText().toString())) {
                return (ViewGroup) list.getChildAt(i);
            }
        }
        return null;
    }


    /**
     * What the platform's search service answers for an activity: the searchable of the activity
     * its manifest names as android.app.default_searchable (Robolectric's answers null).
     */
    @Implements(SearchManager.class)
    public static class SearchablesFromManifest {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            PackageManager pm = context.getPackageManager();
            // Reads the class name from the activity's meta-data; an activity without meta-data
            // has a null bundle, which makes this call fail.
            String target = pm.getActivityInfo(component, PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable");
            // Resolves the named class in the application's package.
            ComponentName searchActivity = new ComponentName(context, target);
            ActivityInfo info = pm.getActivityInfo(searchActivity, PackageManager.GET_META_DATA);
            // Parses the searchable XML through SearchableInfo's hidden static factory, which is
            // reached by reflection.
            return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                    ClassParameter.from(Context.class, context),
                    ClassParameter.from(XmlPullParser.class, info.loadXmlMetaData(pm, "android.app.searchable")),
                    ClassParameter.from(ComponentName.class, searchActivity));
        }
    }
}
