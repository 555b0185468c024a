/*
 * Opens PlayerActivity with Intents shaped like those sent from Home or Watch Later, and checks
 * playback, the text panel, the queue list, paging, failures and the row menu. Player and ad calls
 * are read from TestSupport.standInLog, which keeps growing, so a test notes its size before an
 * action and looks only at the entries after it. open starts the activity, runs pending
 * main-thread work and lays out the queue, so its rows can be clicked.
 */
package com.zendato;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendato.activity.PlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private PlayerActivity player;

    private RecyclerView open(Intent intent) throws Exception {
        TestSupport.server();
        player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        // Runs the work already posted to the main looper before the queue is inspected.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView queue = TestSupport.recycler(player.findViewById(R.id.list));
        TestSupport.layout(queue);
        return queue;
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private List<String> logSince(int start) {
        List<String> log = TestSupport.standInLog();
        // subList is a view on the log, so it is read at once, before more entries are added.
        return log.subList(start, log.size());
    }

    @Test
    public void playsTheVideoShowsItsTextsAndTheArrowTogglesTheDescription() throws Exception {
        open(TestSupport.playerIntentFromHome(0));
        // Opening from Home row 0 loads that video at once.
        assertTrue(TestSupport.standInLog().contains("YouTubePlayer: loadVideo pTyGJMuHbEL"));
        assertEquals("Morning stretch, part 1", text(R.id.txtTitle));
        assertEquals("Episode 1 of the made-up test playlist: morning stretch, part 1.", text(R.id.txtDesc));

        ImageButton arrow = player.findViewById(R.id.btnArrow);
        View description = player.findViewById(R.id.txtDesc);
        // The description starts hidden; each arrow tap flips its visibility and swaps the up and
        // down icons.
        assertEquals(View.GONE, description.getVisibility());
        arrow.performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals(R.drawable.ic_arrow_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        arrow.performClick();
        assertEquals(View.GONE, description.getVisibility());
        assertEquals(R.drawable.ic_arrow_down, shadowOf(arrow.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aTappedQueueRowPlaysAfterAnAdThatPausesPlaybackAndLeavesWithTheRowsAbove() throws Exception {
        RecyclerView queue = open(TestSupport.playerIntentFromHome(0));
        int start = TestSupport.standInLog().size();

        queue.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Tapping queue position 2 loads that video, pauses it for the ad, shows the ad, then
        // resumes, in exactly this order.
        assertEquals(Arrays.asList("YouTubePlayer: loadVideo YvMIHa_2o76", "YouTubePlayer: pause",
                "InterstitialAd: show", "YouTubePlayer: play"), logSince(start));
        assertEquals("Street food tour, part 1", text(R.id.txtTitle));
        // The tapped row leaves the queue together with the 2 rows above it: 19 - 3 = 16.
        assertEquals(16, queue.getAdapter().getItemCount());
    }

    @Test
    public void aVideoEndingPlaysTheHeadOfTheQueueOnlyWithAutoPlayOn() throws Exception {
        RecyclerView queue = open(TestSupport.playerIntentFromHome(0));
        int start = TestSupport.standInLog().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // With auto play off, 30 seconds of idling produce no player calls and the queue keeps all
        // 19 rows.
        assertEquals(0, logSince(start).size());
        assertEquals(19, queue.getAdapter().getItemCount());

        queue.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        player.findViewById(R.id.switchAuto).performClick();
        start = TestSupport.standInLog().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // Tapping position 0 removed only that row, leaving 18. With auto play on, the end of the
        // video loads the new head, GcFRl1SPnXN, and removing it leaves 17.
        assertEquals("YouTubePlayer: loadVideo GcFRl1SPnXN", logSince(start).get(0));
        assertEquals("Guitar chords, part 1", text(R.id.txtTitle));
        assertEquals(17, queue.getAdapter().getItemCount());
    }

    @Test
    public void openedFromWatchLaterItFetchesTheQueuePageByPage() throws Exception {
        // Without a data extra, the player fetches the queue itself, 20 items per page, and
        // reaches 45 after three requests.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("videoId", "pTyGJMuHbEL").putExtra("title", "Morning stretch, part 1");
        RecyclerView queue = open(intent);
        TestSupport.waitForRows(queue, 20);
        TestSupport.scrollToEnd(queue);
        TestSupport.waitForRows(queue, 40);
        TestSupport.scrollToEnd(queue);
        TestSupport.waitForRows(queue, 45);
    }

    @Test
    public void offlineItShowsTheErrorDialogAndRefreshLoadsOnceOnline() throws Exception {
        Intent intent = TestSupport.playerIntentFromHome(0);
        TestSupport.setOnline(false);
        RecyclerView queue = open(intent);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Opened offline, the player shows the dialog and the queue stays empty.
        assertEquals(0, queue.getAdapter().getItemCount());

        TestSupport.setOnline(true);
        dialog.findViewById(R.id.btnRefresh).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(dialog.isShowing());
        // The queue is filled with the Intent's 19 items, and the video is loaded, only after the
        // refresh succeeds online.
        assertEquals(19, queue.getAdapter().getItemCount());
        assertTrue(TestSupport.standInLog().contains("YouTubePlayer: loadVideo pTyGJMuHbEL"));
    }

    @Test
    public void anErrorAnswerOrADroppedConnectionHidesTheSpinnerAndSaysSo() throws Exception {
        // The server answers token T99 with an error, so the first load-more fails and the
        // snackbar shows the load-failed text.
        RecyclerView queue = open(TestSupport.playerIntentFromHome(0).putExtra("nextPageToken", "T99"));
        TestSupport.scrollToEnd(queue);
        TestSupport.waitForSpinnerHidden(queue);
        TextView snackbar = player.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(player.getString(R.string.error_load_failed), snackbar.getText().toString());

        TestSupport.server().drop = true;
        // Scrolling back to the top and laying out again lets the next scroll to the end start
        // another load-more.
        queue.scrollToPosition(0);
        TestSupport.layout(queue);
        TestSupport.scrollToEnd(queue);
        TestSupport.waitForSpinnerHidden(queue);
        TestSupport.server().drop = false;
        // Neither failure added rows, so the queue still holds the Intent's 19 items.
        assertEquals(19, queue.getAdapter().getItemCount());
    }

    @Test
    public void queueMenuSavesAndSharesTheQueuedVideo() throws Exception {
        RecyclerView queue = open(TestSupport.playerIntentFromHome(0));
        TestSupport.chooseFromRowMenu(queue, 0, R.id.action_watchLater);
        TestSupport.chooseFromRowMenu(queue, 0, R.id.action_favorite);
        // Queue row 0 is the video after the one playing, Home row 1; it is saved to both tabs in
        // the order chosen.
        assertEquals(Arrays.asList("1 31IeL2HPcHy", "0 31IeL2HPcHy"), TestSupport.savedRows());
        TestSupport.chooseFromRowMenu(queue, 0, R.id.action_share);
        assertEquals("https://youtu.be/31IeL2HPcHy", TestSupport.sharedText(player));
    }
}
