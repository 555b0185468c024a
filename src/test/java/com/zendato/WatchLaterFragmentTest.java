/*
 * Robolectric tests of MainActivity's Watch Later tab, which is tab 1. Each test seeds the
 * PlayList table through DatabaseHelper and then starts the activity. It then uses TestSupport's
 * menu helpers on the rows and checks the toast, the saved rows, the shared text, the player
 * Intent and the placeholder view.
 */
package com.zendato;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zendato.activity.MainActivity;
import com.zendato.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WatchLaterFragmentTest {
    /**
     * Set by start(). The share and player checks read the activities it started.
     */
    private MainActivity activity;

    /**
     * Rows with tab_tag 1 are the ones the tab lists. The first test saves three rows, and only
     * its two tab 1 rows appear.
     */
    private void save(int tabTag, String videoId) {
        Map<String, Object> map = new HashMap<>();
        map.put("title", "Title " + videoId);
        map.put("description", "About " + videoId);
        map.put("videoId", videoId);
        map.put("tab_tag", tabTag);
        map.put("serial_tag", 0);
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insert("PlayList", map);
    }

    private RecyclerView start() throws Exception {
        // Rows must be saved before this call. The tab's count is checked right after setup, with
        // no waiting.
        TestSupport.server();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = TestSupport.tabList(activity, 1);
        // Unlike home(), this does not wait for rows. The list shows saved rows, so one layout
        // gives them view holders.
        TestSupport.layout(list);
        return list;
    }

    @Test
    public void listsTheWatchLaterRowsToFavoriteShareAndOpenInThePlayer() throws Exception {
        save(1, "aaaaaaaaaaa");
        save(0, "bbbbbbbbbbb");
        save(1, "ccccccccccc");
        RecyclerView list = start();
        assertEquals(2, list.getAdapter().getItemCount());

        TestSupport.chooseFromRowMenu(list, 0, R.id.action_favorite);
        // Choosing Favorite twice on row 0 leaves a single new "0 aaaaaaaaaaa" row at the end of
        // the table, so the repeat adds nothing. The existing "0 bbbbbbbbbbb" row does not count
        // as a favorite of this video.
        TestSupport.chooseFromRowMenu(list, 0, R.id.action_favorite);
        assertEquals("Added to Favorite", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1 aaaaaaaaaaa", "0 bbbbbbbbbbb", "1 ccccccccccc", "0 aaaaaaaaaaa"), TestSupport.savedRows());
        // Row 1 is ccccccccccc, the second tab 1 row, and its share text is the youtu.be link.
        TestSupport.chooseFromRowMenu(list, 1, R.id.action_share);
        assertEquals("https://youtu.be/ccccccccccc", TestSupport.sharedText(activity));

        // The tap shows the interstitial, which the ad stub logs as "show", and starts the player
        // with this row's data.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Arrays.asList("InterstitialAd: show"), TestSupport.standInLog());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("ccccccccccc", intent.getStringExtra("videoId"));
        assertEquals("Title ccccccccccc", intent.getStringExtra("title"));
        // Saved rows carry no image URL, so imgUrl is empty, and isFromHome stays false for this
        // tab.
        assertEquals("", intent.getStringExtra("imgUrl"));
        assertFalse(intent.getBooleanExtra("isFromHome", false));
    }

    @Test
    public void removeDeletesByRowIdAndShowsThePlaceholderAfterTheLast() throws Exception {
        save(1, "aaaaaaaaaaa");
        // The same video is saved on both tabs. Removal must delete the tab 1 row by its row id
        // and leave the tab 0 copy.
        save(0, "aaaaaaaaaaa");
        save(1, "ccccccccccc");
        RecyclerView list = start();
        View placeholder = activity.findViewById(R.id.relNoDataFound);

        TestSupport.chooseFromRowMenu(list, 0, R.id.action_remove_watchLater);
        assertEquals("Removed from Watch Later", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("0 aaaaaaaaaaa", "1 ccccccccccc"), TestSupport.savedRows());
        // One Watch Later row remains, so the placeholder stays hidden.
        assertEquals(View.GONE, placeholder.getVisibility());

        // Lays out again so that the row which moved to position 0 has a view holder for the menu.
        TestSupport.layout(list);
        TestSupport.chooseFromRowMenu(list, 0, R.id.action_remove_watchLater);
        assertEquals(Arrays.asList("0 aaaaaaaaaaa"), TestSupport.savedRows());
        // Once the last row is gone, the placeholder shows and the SuperRecyclerView around the
        // list is hidden.
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(View.GONE, ((View) list.getParent()).getVisibility());
    }
}
