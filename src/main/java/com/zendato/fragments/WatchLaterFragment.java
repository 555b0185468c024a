/*
 * Lists the videos saved under the watch later tab and lets the user play, favorite, share or
 * remove each one. onCreateView finds the views and builds the adapter, then getPlayList fills the
 * shared list from the PlayList table. A row tap stores its index in position and may show an
 * interstitial; the player opens either when the ad closes or at once. The menu actions read and
 * change the same list and database rows, and they switch between the list and an empty-state view
 * when nothing is left.
 */
package com.zendato.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zendato.R;
import com.zendato.activity.PlayerActivity;
import com.zendato.adapter.PlayListAdapter;
import com.zendato.database.DatabaseHelper;
import com.zendato.interfaces.OnItemClickListener;
import com.zendato.model.CustomPlayListItem;
import com.zendato.utils.AppConfig;
import com.zendato.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WatchLaterFragment extends Fragment implements OnItemClickListener {
    private View rootView;

    DatabaseHelper databaseHelper;
    private Context context;
    /**
     * Holds rows read from the database, so each item carries its row id, which the remove action
     * needs.
     */
    private ArrayList<CustomPlayListItem> list = new ArrayList<>();
    private SuperRecyclerView mRecycler;
    private PlayListAdapter adapter;
    private RelativeLayout relNoDataFound;
    /**
     * Holds the tapped index until gotoNext runs, which can be after an interstitial closes.
     */
    private int position;
    InterstitialAd mInterstitialAd;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This layout has to supply both the list and the relNoDataFound view that
        // castingOfControls looks up.
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);

        castingOfControls(rootView);
        generalTasks();
        eventsOfControls();

        return rootView;
    }

    private void castingOfControls(View rootView) {
        mRecycler = rootView.findViewById(R.id.list);
        relNoDataFound = rootView.findViewById(R.id.relNoDataFound);
    }

    private void eventsOfControls() {
        adapter.setOnItemClickListener(this);

    }

    private void generalTasks() {
        adapter = new PlayListAdapter(context, list);

        mRecycler.setLayoutManager(new LinearLayoutManager(context));
        mRecycler.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(context, R.drawable.divider), false, true));
        mRecycler.setAdapter(adapter);


        // Runs before the ad is set up; it reads from the database straight away, so the list is
        // filled before this method returns.
        getPlayList();

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id_watchlater));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                gotoNext();
            }
        });
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AppConfig.TEST_DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void getPlayList() {
        // databaseHelper is first created here, and insertData and the remove action depend on it
        // being set.
        databaseHelper = new DatabaseHelper(context);
        String where = "tab_tag = ? ";
        ArrayList args = new ArrayList<>();
        args.add(AppConfig.TABTAG.WATCHLATER);

        Cursor cursor = databaseHelper.getWhere("PlayList", null, where, args, null);

        // A null cursor is taken as no saved rows. A non-null cursor is read at once in a
        // do-while, so it is expected to be already positioned on its first row.
        if (cursor != null) {
            // Clearing the list is needed only when data is found; with no rows the list is hidden
            // and stays unchanged.
            list.clear();

            mRecycler.setVisibility(View.VISIBLE);
            relNoDataFound.setVisibility(View.GONE);

            do {
                CustomPlayListItem item = new CustomPlayListItem();
                item.setId(cursor.getInt(cursor.getColumnIndex("id")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                item.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                item.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
                item.setVideoId(cursor.getString(cursor.getColumnIndex("videoId")));
                item.setDate(cursor.getString(cursor.getColumnIndex("date")));
                item.setTabTag(cursor.getString(cursor.getColumnIndex("tab_tag")));
                item.setSerialTag(cursor.getString(cursor.getColumnIndex("serial_tag")));

                list.add(item);

            } while (cursor.moveToNext());

            cursor.close();

            adapter.notifyDataSetChanged();
        } else {
            // With nothing saved, the empty-state view takes the list's place.
            mRecycler.setVisibility(View.GONE);
            relNoDataFound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View view, final int position) {
        // An image button tap opens the menu, and any other row tap plays the video, as on the
        // home list.
        if (view instanceof ImageButton) {
            PopupMenu popupMenu = new PopupMenu(context, view, Gravity.RIGHT);
            popupMenu.getMenuInflater().inflate(R.menu.menu_watch_later, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_favorite:
                            // Only favorites can be added from here; adding to watch later again
                            // would match the existing row.
                            insertData(AppConfig.TABTAG.FAV, position);
                            break;

                        case R.id.action_remove_watchLater:
                            // Deletes by the row id rather than by video id, so only this saved
                            // entry goes and a favorites row for the same video stays.
                            String where = "id = ? ";
                            ArrayList args = new ArrayList<>();
                            args.add(list.get(position).getId());
                            databaseHelper.delete("PlayList", where, args);

                            // The list entry is removed after the database delete, and the adapter
                            // is told about that single removal so the other rows stay in place.
                            list.remove(position);
                            adapter.notifyItemRemoved(position);
                            Toast.makeText(context, getString(R.string.lblRemoveVideo), Toast.LENGTH_LONG).show();
                            // Once the last item is removed, the empty-state view comes back, just
                            // as getPlayList shows it when no rows are found.
                            if (list.size() == 0) {
                                mRecycler.setVisibility(View.GONE);
                                relNoDataFound.setVisibility(View.VISIBLE);
                            }
                            break;

                        case R.id.action_share:
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.SHARE_URL + list.get(position).getVideoId());
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.lblShare)));
                            break;
                    }
                    return true;
                }
            });
            popupMenu.show();
        } else {
            // Stored so the ad close callback knows which video to open.
            this.position = position;
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                gotoNext();
            }
        }

    }

    /**
     * Passes only the chosen video's fields; unlike the home screen, it sends no list of other
     * videos and no page token.
     */
    private void gotoNext() {
        Intent intent = new Intent(context, PlayerActivity.class);
        if (list.get(position).getThumbnail() != null) {
            intent.putExtra("imgUrl", list.get(position).getThumbnail());
        } else {
            intent.putExtra("imgUrl", "");
        }
        intent.putExtra("description", list.get(position).getDescription());
        intent.putExtra("title", list.get(position).getTitle());
        intent.putExtra("videoId", list.get(position).getVideoId());
        startActivity(intent);
    }

    private void insertData(int tabTag, int position) {
        String wheres = "tab_tag = ?  and videoId = ?";
        ArrayList arg = new ArrayList<>();
        arg.add(tabTag);
        arg.add(list.get(position).getVideoId());

        // A null cursor counts as no existing match, so a duplicate row for the same tab is never
        // inserted; a cursor that is returned is just closed.
        Cursor cursor = databaseHelper.getWhere("PlayList", null, wheres, arg, null);

        if (cursor == null) {
            Map<String, Object> map = new HashMap<>();
            map.put("title", list.get(position).getTitle());
            map.put("description", list.get(position).getDescription());
            map.put("videoId", list.get(position).getVideoId());
            if (list.get(position).getThumbnail() != null) {
                map.put("thumbnail", list.get(position).getThumbnail());
            }
            map.put("date", list.get(position).getDate());
            map.put("tab_tag", tabTag);
            map.put("serial_tag", AppConfig.SERIALTAG.TARAKMEHTA);

            databaseHelper.insert("PlayList", map);
        } else {
            cursor.close();
        }

        // The message is shown even when the video was already saved under that tab.
        if (tabTag == AppConfig.TABTAG.WATCHLATER) {
            Toast.makeText(context, getString(R.string.lblAddedWatchLater), Toast.LENGTH_LONG).show();
        } else if(tabTag == AppConfig.TABTAG.FAV) {
            Toast.makeText(context, getString(R.string.lblAddedFavorite), Toast.LENGTH_LONG).show();
        }

    }

}
