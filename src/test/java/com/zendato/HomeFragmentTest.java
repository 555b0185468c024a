/*
 * Drives MainActivity's Home tab under Robolectric against the server from TestSupport.server,
 * covering paging, offline and failed loads, the row overflow menu and opening the player. The
 * expected numbers follow the server's data: 45 items served 20 per page, with page tokens T20 and
 * T40. Tests read server.queries to count and inspect requests, and they run the main looper
 * through TestSupport helpers, because Retrofit callbacks arrive there.
 */
package com.zendato;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendato.activity.MainActivity;
import com.zendato.activity.PlayerActivity;
import com.zendato.model.CustomPlayListItem;
import com.zendato.stub.PlaylistServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Test
    public void loadMoreAsksWithTheLastTokenUntilThePageWithoutOne() throws Exception {
        PlaylistServer server = TestSupport.server();
        RecyclerView list = TestSupport.tabList(TestSupport.home(), 0);
        // Counting the requests made during startup lets the indexes below point only at load-more
        // requests.
        int asked = server.queries.size();

        TestSupport.scrollToEnd(list);
        // The first page showed 20 rows, so reaching 40 means the second page arrived after a
        // request carrying token T20.
        TestSupport.waitForRows(list, 40);
        assertTrue(server.queries.get(asked).contains("pageToken=T20"));
        TestSupport.scrollToEnd(list);
        // The third page holds only 5 items, 40 + 5 = 45, and carries no further token.
        TestSupport.waitForRows(list, 45);
        assertTrue(server.queries.get(asked + 1).contains("pageToken=T40"));

        TestSupport.scrollToEnd(list);
        // Gives any stray request time to go out and its callback time to be posted, then runs the
        // main looper, so a fourth request would show up in the count.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly two load-more requests were made: once no token is left, scrolling to the end
        // requests nothing.
        assertEquals(asked + 2, server.queries.size());
        assertEquals(45, list.getAdapter().getItemCount());
    }

    @Test
    public void offlineStartShowsTheErrorDialogAndRefreshLoadsOnceOnline() throws Exception {
        TestSupport.server();
        // Set before the activity starts, so HomeFragment's first load already finds no network.
        TestSupport.setOnline(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_no_internet), ((TextView) dialog.findViewById(R.id.txtMsg)).getText().toString());

        dialog.findViewById(R.id.btnRefresh).performClick();
        // Still offline, so refresh keeps the dialog open; idling for 500 ms lets any posted work
        // run first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(dialog.isShowing());

        TestSupport.setOnline(true);
        dialog.findViewById(R.id.btnRefresh).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Back online, refresh closes the dialog and loads the first page of 20 rows.
        assertFalse(dialog.isShowing());
        TestSupport.waitForRows(TestSupport.tabList(activity, 0), 20);
    }

    @Test
    public void offlineLoadMoreShowsASnackbarAndHidesTheSpinner() throws Exception {
        PlaylistServer server = TestSupport.server();
        MainActivity activity = TestSupport.home();
        RecyclerView list = TestSupport.tabList(activity, 0);
        int asked = server.queries.size();

        TestSupport.setOnline(false);
        TestSupport.scrollToEnd(list);
        TextView snackbar = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.error_no_internet), snackbar.getText().toString());
        // The second child of the list's parent is the spinner: it is hidden again, and the
        // unchanged request count shows that nothing was sent.
        assertEquals(View.GONE, ((ViewGroup) list.getParent()).getChildAt(1).getVisibility());
        assertEquals(asked, server.queries.size());
    }

    @Test
    public void aDroppedConnectionShowsTheErrorDialogAndRefreshLoadsThePage() throws Exception {
        PlaylistServer server = TestSupport.server();
        MainActivity activity = TestSupport.home();
        RecyclerView list = TestSupport.tabList(activity, 0);

        // drop is set only for the request this scroll sends and is cleared once the spinner
        // hides, so the refresh that follows succeeds.
        server.drop = true;
        TestSupport.scrollToEnd(list);
        TestSupport.waitForSpinnerHidden(list);
        server.drop = false;
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.error_load_failed), ((TextView) dialog.findViewById(R.id.txtMsg)).getText().toString());

        dialog.findViewById(R.id.btnRefresh).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Refresh retries the page that failed, so the list grows from 20 to 40 rows.
        TestSupport.waitForRows(list, 40);
    }

    @Test
    public void rowMenuSavesAVideoOncePerTabAndSharesItsLink() throws Exception {
        MainActivity activity = TestSupport.home();
        RecyclerView list = TestSupport.tabList(activity, 0);

        TestSupport.chooseFromRowMenu(list, 1, R.id.action_watchLater);
        assertEquals("Added to Watch Later", ShadowToast.getTextOfLatestToast());
        TestSupport.chooseFromRowMenu(list, 1, R.id.action_watchLater);
        TestSupport.chooseFromRowMenu(list, 1, R.id.action_favorite);
        assertEquals("Added to Favorite", ShadowToast.getTextOfLatestToast());
        // Choosing Watch Later twice saves row 1 only once, and Favorite adds a second row for the
        // same video. Each entry reads tab tag, then videoId, so 1 is Watch Later and 0 is
        // Favorite.
        assertEquals(Arrays.asList("1 31IeL2HPcHy", "0 31IeL2HPcHy"), TestSupport.savedRows());

        TestSupport.chooseFromRowMenu(list, 1, R.id.action_share);
        // Share sends the youtu.be link built from the row's videoId.
        assertEquals("https://youtu.be/31IeL2HPcHy", TestSupport.sharedText(activity));
    }

    @Test
    public void aRowOrTheFabOpensThePlayerAfterTheAdWithTheOtherItemsAsQueue() throws Exception {
        MainActivity activity = TestSupport.home();
        TestSupport.tabList(activity, 0).findViewHolderForAdapterPosition(3).itemView.performClick();
        // The row tap logs exactly one ad show; the player Intent checked next is the one started
        // after it.
        assertEquals(Arrays.asList("InterstitialAd: show"), TestSupport.standInLog());

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("YvMIHa_2o76", intent.getStringExtra("videoId"));
        assertEquals("Street food tour, part 1", intent.getStringExtra("title"));
        assertEquals("Episode 4 of the made-up test playlist: street food tour, part 1.", intent.getStringExtra("description"));
        assertEquals("", intent.getStringExtra("imgUrl"));
        // The Intent carries the token for the page after the first, so the player can keep
        // loading the same playlist.
        assertEquals("T20", intent.getStringExtra("nextPageToken"));
        ArrayList<CustomPlayListItem> queue = (ArrayList<CustomPlayListItem>) intent.getSerializableExtra("data");
        // The queue is the first page of 20 minus the tapped row, which leaves 19. With row 3
        // removed, queue position 3 holds what was row 4, while position 2 is still row 2.
        assertEquals(19, queue.size());
        assertEquals("GcFRl1SPnXN", queue.get(2).getVideoId());
        assertEquals("umfXfKm_r5k", queue.get(3).getVideoId());

        activity.findViewById(R.id.fab).performClick();
        // The FAB opens the player on the list's first item, row 0.
        assertEquals("pTyGJMuHbEL", shadowOf(activity).getNextStartedActivity().getStringExtra("videoId"));
    }
}
