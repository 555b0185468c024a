/*
 * Starts MainActivity once and checks the tab titles, the FAB, the empty view shown before data
 * arrives, the first playlist request and the first row's title.
 */
package com.zendato;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zendato.activity.MainActivity;
import com.zendato.stub.PlaylistServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The app as its users start it: MainActivity, with the stand-in playlist server running.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsHomeListFromThePlaylistApiWatchLaterTabAndFab() throws Exception {
        PlaylistServer server = TestSupport.server();
        // Counting first means the request checked below belongs to this start, even if earlier
        // requests are still recorded.
        int before = server.queries.size();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("Watch Later", tabs.getTabAt(1).getText().toString());
        assertNotNull(activity.findViewById(R.id.fab));
        // relNoDataFound is visible straight after setup, before the first page has come back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relNoDataFound).getVisibility());

        RecyclerView list = TestSupport.tabList(activity, 0);
        TestSupport.waitForRows(list, 20);
        // Lays out the list so view holders exist for findViewHolderForAdapterPosition.
        TestSupport.layout(list);
        // Compared as sets of parts split on &, so the order of query parameters does not matter;
        // pageToken is empty for the first page, and maxResults sets the page size of 20.
        assertEquals(new HashSet<>(Arrays.asList("part=snippet", "playlistId=PL6Rtnh6YJK7ZqX8KOkCNfVIoMB7Cf-xu5",
                "maxResults=20", "pageToken=", "key=YOUR_YOUTUBE_API_KEY")),
                new HashSet<>(Arrays.asList(server.queries.get(before).split("&"))));
        assertEquals("Morning stretch, part 1",
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtTitle)).getText().toString());
    }
}
