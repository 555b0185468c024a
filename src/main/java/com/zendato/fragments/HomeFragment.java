/*
 * Shows a paged list of videos from one YouTube playlist and lets the user play, share or save
 * each one. onCreateView finds the views, builds the adapter and starts the first request, then
 * wires the clicks. Each Retrofit response appends its page to the shared list and stores the
 * token for the next page. A tap on a row, or on the floating button, stores the chosen index in
 * position. If an interstitial is loaded it is shown first, and its close callback opens the
 * player. Saving goes through DatabaseHelper into the PlayList table, tagged by tab.
 */
package com.zendato.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zendato.R;
import com.zendato.activity.PlayerActivity;
import com.zendato.adapter.VideoListAdapter;
import com.zendato.database.DatabaseHelper;
import com.zendato.interfaces.ApiClient;
import com.zendato.interfaces.ApiInterface;
import com.zendato.interfaces.OnItemClickListener;
import com.zendato.model.CustomPlayListItem;
import com.zendato.model.youtube_playlist.Item;
import com.zendato.model.youtube_playlist.VideoListRes;
import com.zendato.utils.AppConfig;
import com.zendato.utils.DividerItemDecoration;
import com.zendato.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class HomeFragment extends Fragment implements OnItemClickListener {

    private View rootView;

    private static final String TAG = HomeFragment.class.getSimpleName();
    ApiInterface apiService;
    private Context context;
    /**
     * Backs the adapter directly, so every page is appended here and followed by a notify call;
     * gotoNext and the menu actions index into it by adapter position.
     */
    private ArrayList<Item> list = new ArrayList<>();
    private SuperRecyclerView mRecycler;
    /**
     * Starts empty, so the first request sends an empty pageToken; each response replaces it, and
     * null marks the last page.
     */
    private String nextPageToken = "";
    private VideoListAdapter adapter;
    /**
     * Holds only the most recent error dialog, so the next request can dismiss it before it
     * starts.
     */
    private Dialog dialog;
    private FloatingActionButton fab;
    /**
     * Lets the ad close callback know which row was chosen, because gotoNext runs later and cannot
     * take the index as an argument.
     */
    private int position;
    InterstitialAd mInterstitialAd;
    DatabaseHelper databaseHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the helpers called from onCreateView, which runs after onAttach, so the field
        // is set by then.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // The order matters: the recycler must be found before generalTasks configures it, and the
        // adapter must exist before eventsOfControls gives it the click listener.
        castingOfControls(rootView);
        generalTasks();
        eventsOfControls();

        return rootView;
    }

    private void castingOfControls(View rootView) {

        mRecycler = rootView.findViewById(R.id.list);
        // The button is looked up in the hosting activity's layout, not in this fragment's view.
        fab = getActivity().findViewById(R.id.fab);
    }

    private void eventsOfControls() {
        adapter.setOnItemClickListener(this);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no page loaded yet the tap does nothing; otherwise the first video is the
                // one played.
                if (list.size() > 0) {
                    position = 0;
                    // When the ad is shown, navigation waits for onAdClosed; when it is not
                    // loaded, the player opens at once.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        gotoNext();
                    }
                }

            }
        });
    }

    private void generalTasks() {
        apiService = ApiClient.getClient().create(ApiInterface.class);

        adapter = new VideoListAdapter(context, list);

        mRecycler.setLayoutManager(new LinearLayoutManager(context));
        mRecycler.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(context, R.drawable.divider), false, false));
        // Asks for the next page as the user nears the end of the list; the 2 sets how close to
        // the end that happens. Offline, it only shows a message and stops the progress spinner.
        mRecycler.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                if (Util.isNetworkConnected(context)) {
                    makePlayListServiceCall();
                } else {
                    Snackbar.make(rootView, getString(R.string.error_no_internet), Snackbar.LENGTH_LONG).show();
                    mRecycler.hideMoreProgress();
                }
            }
        }, 2);
        mRecycler.setAdapter(adapter);

        // The first page loads here; offline, the error dialog's refresh button is the way to
        // retry.
        if (Util.isNetworkConnected(context)) {
            makePlayListServiceCall();
        } else {
            showErrorDialog(context, getString(R.string.error_no_internet));
        }



        databaseHelper = new DatabaseHelper(getActivity());

        // Created after the list setup, but before any click can reach the checks that use it.
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id_home));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new ad is requested as soon as one closes, so that a later tap can show it.
                requestNewInterstitial();
                gotoNext();
            }
        });
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        // Every request is built with the configured test device added.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AppConfig.TEST_DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void makePlayListServiceCall() {

        // A refresh from the error dialog reaches here, so the dialog closes as the new request
        // starts.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        Map<String, String> params = new HashMap<String, String>();

        params.put("part", "snippet");
        params.put("playlistId", AppConfig.YOUTUBE_PLAYLIST_ID);
        // Each page holds at most 20 items.
        params.put("maxResults", "20");
        params.put("pageToken", nextPageToken);
        params.put("key", AppConfig.YOUTUBE_API_KEY);

        Call<VideoListRes> call = apiService.makePlayListRequest(params);
        call.enqueue(new Callback<VideoListRes>() {
            @Override
            public void onResponse(Call<VideoListRes> call, Response<VideoListRes> response) {
                // error responses carry no body
                if (response.body() == null) {
                    Log.e(TAG, response.toString());
                    onFailure(call, new HttpException(response));
                    return;
                }
                Log.d(TAG, response.body().getEtag());

                // Must be stored before the list grows, because gotoNext passes it on to the
                // player.
                nextPageToken = response.body().getNextPageToken();

                list.addAll(response.body().getItems());

                adapter.notifyDataSetChanged();

                // On the last page, paging is switched off so that scrolling to the end no longer
                // fires requests.
                if (nextPageToken == null) {
                    mRecycler.removeMoreListener();
                    mRecycler.hideMoreProgress();
                }
            }

            @Override
            public void onFailure(Call<VideoListRes> call, Throwable t) {
                Log.e(TAG, t.toString());
                // Stops the load-more spinner so a failed page does not leave it running.
                mRecycler.hideMoreProgress();
                // Refresh asks for the same page again. A fragment that has left its activity
                // shows nothing.
                if (isAdded()) {
                    showErrorDialog(context, getString(R.string.error_load_failed));
                }
            }
        });

    }

    @Override
    public void onItemClick(View view, final int position) {
        // A tap on the row's image button opens the action menu, and a tap anywhere else on the
        // row plays the video. The menu callback uses the final position captured here.
        if (view instanceof ImageButton) {
            PopupMenu popupMenu = new PopupMenu(context, view, Gravity.RIGHT);
            popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_watchLater:
                            // Adding to watch later or favorites uses the same insert; only the
                            // tab tag differs.
                            insertData(AppConfig.TABTAG.WATCHLATER, position);
                            break;

                        case R.id.action_favorite:
                            insertData(AppConfig.TABTAG.FAV, position);
                            break;

                        case R.id.action_share:
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            // The shared text is the configured share URL with the video id
                            // appended.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, AppConfig.SHARE_URL + list.get(position).getSnippet().getResourceId().getVideoId());
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.lblShare)));
                            break;
                    }
                    return true;
                }
            });
            popupMenu.show();
        } else {
            // Stored in the field so that the player can still be opened from onAdClosed after the
            // ad.
            this.position = position;
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            } else {
                gotoNext();
            }
        }
    }

    private void gotoNext() {
        Intent intent = new Intent(context, PlayerActivity.class);
        // Only a missing thumbnails object is handled; without it the player gets an empty image
        // URL.
        if (list.get(position).getSnippet().getThumbnails() != null) {
            intent.putExtra("imgUrl", list.get(position).getSnippet().getThumbnails().getMedium().getUrl());
        } else {
            intent.putExtra("imgUrl", "");
        }
        intent.putExtra("description", list.get(position).getSnippet().getDescription());
        intent.putExtra("title", list.get(position).getSnippet().getTitle());
        intent.putExtra("videoId", list.get(position).getSnippet().getResourceId().getVideoId());
        // Passed so the player can continue paging the playlist from the place this list stopped.
        intent.putExtra("nextPageToken", nextPageToken);
        intent.putExtra("isFromHome", true);

        // Sends every loaded video except the chosen one. For example, with five items and
        // position 2, the player receives items 0, 1, 3 and 4 in that order.
        ArrayList<CustomPlayListItem> nextPageListItem = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (i != position) {
                CustomPlayListItem item = new CustomPlayListItem();
                item.setTitle(list.get(i).getSnippet().getTitle());
                item.setDescription(list.get(i).getSnippet().getDescription());
                if (list.get(i).getSnippet().getThumbnails() != null) {
                    item.setThumbnail(list.get(i).getSnippet().getThumbnails().getMedium().getUrl());
                }
                item.setVideoId(list.get(i).getSnippet().getResourceId().getVideoId());
                item.setDate(list.get(i).getSnippet().getPublishedAt());
                nextPageListItem.add(item);
            }
        }

        intent.putExtra("data", nextPageListItem);
        startActivity(intent);
    }

    private void insertData(int tabTag, int position) {
        // Matches on both tab and video id, so a video can be saved under watch later and
        // favorites at the same time.
        String wheres = "tab_tag = ?  and videoId = ?";
        ArrayList arg = new ArrayList<>();
        arg.add(tabTag);
        arg.add(list.get(position).getSnippet().getResourceId().getVideoId());

        Cursor cursor = databaseHelper.getWhere("PlayList", null, wheres, arg, null);

        // A null cursor is taken to mean no match, and only then is a row inserted; a cursor that
        // is returned is closed without being read.
        if (cursor == null) {
            Map<String, Object> map = new HashMap<>();
            map.put("title", list.get(position).getSnippet().getTitle());
            map.put("description", list.get(position).getSnippet().getDescription());
            map.put("videoId", list.get(position).getSnippet().getResourceId().getVideoId());
            if (list.get(position).getSnippet().getThumbnails() != null) {
                map.put("thumbnail", list.get(position).getSnippet().getThumbnails().getMedium().getUrl());
            }
            map.put("date", list.get(position).getSnippet().getPublishedAt());
            map.put("tab_tag", tabTag);
            // Every row saved from this screen gets the same serial tag.
            map.put("serial_tag", AppConfig.SERIALTAG.TARAKMEHTA);

            databaseHelper.insert("PlayList", map);
        } else {
            cursor.close();
        }

        // The confirmation shows whether or not a row was actually inserted.
        if (tabTag == AppConfig.TABTAG.WATCHLATER) {
            Toast.makeText(context, getString(R.string.lblAddedWatchLater), Toast.LENGTH_LONG).show();
        } else if(tabTag == AppConfig.TABTAG.FAV) {
            Toast.makeText(context, getString(R.string.lblAddedFavorite), Toast.LENGTH_LONG).show();
        }

    }

    private void showErrorDialog(Context context, String errorMsg) {
        // Replaces the field, so a later request dismisses this dialog and not an older one.
        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(R.layout.error_layout);

        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        txtMsg.setText(errorMsg);

        ImageButton btnRefresh = dialog.findViewById(R.id.btnRefresh);
        ImageButton btnClose = dialog.findViewById(R.id.btnClose);

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry runs after 500 ms and only if the device is online; otherwise nothing
                // happens and the dialog stays open.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Util.isNetworkConnected(context)) {
                            makePlayListServiceCall();
                        }
                    }
                }, 500);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the whole process, not just this screen.
                System.exit(0);
            }
        });

        dialog.setCancelable(true);
        // The dialog covers the full window.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
    }


}
