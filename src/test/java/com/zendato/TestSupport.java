/*
 * Shared helpers for the app's Robolectric tests. They start one loopback PlaylistServer and
 * publish its address in the zendato.baseUrl system property, switch the emulated network on and
 * off, and drive the real activity's lists and popup menus. The waiting helpers alternate short
 * sleeps with idling the main looper. The sleep gives the server thread time to answer, and the
 * idle runs whatever that answer posted to the main thread. The static server and the saved
 * network outlive a single test, so every test in the JVM shares them.
 */
package com.zendato;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zendato.activity.MainActivity;
import com.zendato.database.DatabaseHelper;
import com.zendato.stub.PlaylistServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's tests share: the stand-in playlist server, waiting for its answers, the network
 * switch, and the views and popup menus that a user touches.
 */
public final class TestSupport {
    /**
     * Created on the first call to server() and kept for the whole JVM, so all tests share one
     * port, one queries list and one drop flag.
     */
    private static PlaylistServer server;
    /**
     * The active network as first seen, saved so that setOnline(true) can restore it after
     * setOnline(false) replaced it with null.
     */
    private static NetworkInfo network;

    /**
     * Starts the stand-in playlist server once and points ApiClient at it; it answers again if an
     * earlier test dropped its connections.
     */
    public static PlaylistServer server() throws IOException {
        if (server == null) {
            // Port 0 lets the system pick a free port, and baseUrl then reports the port it chose.
            server = new PlaylistServer(0);
            // Set only once, because the port never changes while the shared server lives.
            System.setProperty("zendato.baseUrl", server.baseUrl());
        }
        // A test that set drop to make requests fail leaves it set on the shared server, so every
        // call clears it.
        server.drop = false;
        return server;
    }

    /**
     * Runs the main looper until the list holds this many rows, while answers come in on other
     * threads.
     */
    public static void waitForRows(RecyclerView list, int rows) throws Exception {
        // Polls at most 200 times, 20 ms apart, which is about 4 seconds in all.
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() != rows; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails with the last count seen when the rounds run out without a match.
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    /**
     * Runs the main looper until the list's load-more spinner is hidden, as an answer does.
     */
    public static void waitForSpinnerHidden(RecyclerView list) throws Exception {
        // Child 1 of the list's parent is the SuperRecyclerView's load-more progress bar, which
        // that view adds second. So list must be the RecyclerView that recycler() returns.
        View spinner = ((ViewGroup) list.getParent()).getChildAt(1);
        for (int i = 0; i < 200 && spinner.getVisibility() != View.GONE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, spinner.getVisibility());
    }

    /**
     * Changes what ConnectivityManager reports as the active network: null when offline, and the
     * saved network when online.
     */
    public static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            // Taken on the first call only, before anything has been set to null, so later calls
            // that go back online get the real entry.
            network = manager.getActiveNetworkInfo();
        }
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    /**
     * The RecyclerView inside a SuperRecyclerView, laid out at once.
     */
    public static RecyclerView recycler(View superRecyclerView) {
        // Child 0 is the RecyclerView, because SuperRecyclerView adds it first.
        return (RecyclerView) ((ViewGroup) superRecyclerView).getChildAt(0);
    }

    /**
     * The Home (0) or Watch Later (1) tab's list in MainActivity.
     */
    public static RecyclerView tabList(FragmentActivity activity, int tab) {
        // Relies on the fragment manager listing the tab fragments in tab order, and on their
        // views already existing.
        return recycler(activity.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.list));
    }

    /**
     * Scrolls to the last row, as a user flinging to the end does.
     */
    public static void scrollToEnd(RecyclerView list) {
        // scrollToPosition only records the target. The layout that follows brings the last row
        // into view and dispatches onScrolled, which is what runs SuperRecyclerView's load-more
        // check. The list must hold at least one row.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
    }

    /**
     * Measures and lays out the whole window at its current size, so rows added since the last
     * pass get view holders. Without this, findViewHolderForAdapterPosition gives null for them.
     * The idle afterwards runs any work the layout posted.
     */
    public static void layout(View view) {
        view.getRootView().measure(View.MeasureSpec.makeMeasureSpec(view.getRootView().getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getRootView().getHeight(), View.MeasureSpec.EXACTLY));
        view.getRootView().layout(0, 0, view.getRootView().getWidth(), view.getRootView().getHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the row's overflow button, then the item with this id in the popup menu it opens.
     */
    public static void chooseFromRowMenu(RecyclerView list, int row, int itemId) {
        // The row must already be laid out, or findViewHolderForAdapterPosition gives null here.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btnMore).performClick();
        // Reads the newest popup window that Robolectric recorded, so the click must have opened
        // one. Its content is taken as a ListView whose entries are MenuItems.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                // Dispatches to the list's item-click listener as a tap would, and the idle then
                // runs whatever the app posts in response.
                menu.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when no entry has this id, so a wrong or absent item fails the test rather than
        // passing silently.
        fail("no menu item " + itemId);
    }

    /**
     * MainActivity started as the launcher starts it, with its first Home page loaded and shown.
     */
    public static MainActivity home() throws Exception {
        // Called first so that the base URL property is set and drop is cleared before the
        // activity exists.
        server();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = tabList(activity, 0);
        // The test fails unless the first Home page delivers exactly 20 rows.
        waitForRows(list, 20);
        // Gives the loaded rows view holders that the callers can click.
        layout(list);
        return activity;
    }

    /**
     * The Intent with which a tap on this Home row starts the player.
     */
    public static Intent playerIntentFromHome(int row) throws Exception {
        MainActivity activity = home();
        tabList(activity, 0).findViewHolderForAdapterPosition(row).itemView.performClick();
        // Robolectric records the started Intent instead of launching the player, and
        // getNextStartedActivity takes it off that record.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The text that the activity last offered to share, through a chooser for ACTION_SEND.
     */
    public static String sharedText(Activity activity) {
        // This consumes the next started activity. Call it once per share, before anything else
        // starts an activity.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /**
     * The PlayList table's rows as "tab_tag videoId", oldest first.
     */
    public static List<String> savedRows() {
        // Uses the app's own DatabaseHelper, so it reads what the app wrote. ORDER BY id gives the
        // rows in insertion order.
        Cursor cursor = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT tab_tag, videoId FROM PlayList ORDER BY id", null);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            // tab_tag is read as an int. For example, tab 1 and video aaaaaaaaaaa give "1
            // aaaaaaaaaaa".
            rows.add(cursor.getInt(0) + " " + cursor.getString(1));
        }
        cursor.close();
        return rows;
    }

    /**
     * What the stand-in player and ad logged, as "tag: message", in order.
     */
    public static List<String> standInLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Keeps only the two tags that the player and ad stubs log under, so other logging by
            // the app cannot disturb the comparisons.
            if (item.tag.equals("YouTubePlayer") || item.tag.equals("InterstitialAd")) {
                lines.add(item.tag + ": " + item.msg);
            }
        }
        return lines;
    }
}
