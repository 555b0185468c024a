/*
 * Plays a YouTube video and lists further playlist videos below it, either passed in through the
 * intent or fetched page by page from the YouTube Data API. onCreate finds the views first, then
 * generalTasks sets up the adapter, paging listener, data load and interstitial ad.
 * eventsOfControls wires clicks last, because it needs the adapter. The list field is both the
 * adapter's data and the play queue, and picking an item or auto-advancing at video end removes
 * played items from its front. After the player initializes, an interstitial is shown before each
 * later video load, and row menus can save a video to a local table or share its link.
 */
package com.zendato.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zendato.R;
import com.zendato.adapter.PlayListAdapter;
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
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

public class PlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, OnItemClickListener {
    private final static String TAG = PlayerActivity.class.getSimpleName();
    private YouTubePlayerView youTubePlayerView;
    private TextView txtTitle, txtDesc;
    private ImageButton btnArrow;
    private SuperRecyclerView mRecycler;
    private Dialog dialog;
    private Context context;
    private PlayListAdapter adapter;
    /**
     * Whether the description text is shown; the arrow button toggles it.
     */
    private boolean isExpand = false;
    /**
     * Static, so every instance of this activity shares the current video id; the player loads it
     * when it first initializes.
     */
    private static String VIDEO_ID;
    ApiInterface apiService;
    private YouTubePlayer player;
    /**
     * Queue of upcoming videos, passed by reference to the adapter, so each change here needs a
     * following adapter notify call to show on screen.
     */
    private ArrayList<CustomPlayListItem> list = new ArrayList<>();
    private SwitchCompat switchAuto;
    /**
     * Paging token sent with each playlist request: the empty start value asks for the first page,
     * and a null reply marks the last page and stops paging.
     */
    private String nextPageToken = "";
    private LinearLayout rootView;
    DatabaseHelper databaseHelper;
    InterstitialAd mInterstitialAd;
    /**
     * True until the first video starts loading, so no interstitial is shown for the opening
     * video.
     */
    private boolean isFirstTime = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        context = PlayerActivity.this;
        // Order matters: generalTasks uses the views found here, and it creates the adapter that
        // eventsOfControls registers the click listener on.
        castingOfControls();
        generalTasks();
        eventsOfControls();
    }

    private void castingOfControls() {
        youTubePlayerView = findViewById(R.id.youtube_player_view);
        txtTitle = findViewById(R.id.txtTitle);
        txtDesc = findViewById(R.id.txtDesc);
        btnArrow = findViewById(R.id.btnArrow);
        mRecycler = findViewById(R.id.list);
        switchAuto = findViewById(R.id.switchAuto);
        rootView = findViewById(R.id.lnrMain);
    }

    private void eventsOfControls() {
        adapter.setOnItemClickListener(this);

        btnArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isExpand = !isExpand;
                if (isExpand) {
                    btnArrow.setImageResource(R.drawable.ic_arrow_up);
                    txtDesc.setVisibility(View.VISIBLE);
                } else {
                    btnArrow.setImageResource(R.drawable.ic_arrow_down);
                    txtDesc.setVisibility(View.GONE);
                }
            }
        });
    }

    private void generalTasks() {
        // The intent carries the starting video and its texts; a nextPageToken extra lets paging
        // continue from where the caller's list ended.
        VIDEO_ID = getIntent().getStringExtra("videoId");
        txtTitle.setText(getIntent().getStringExtra("title"));
        txtDesc.setText(getIntent().getStringExtra("description"));
        if (getIntent().getStringExtra("nextPageToken") != null) {
            nextPageToken = getIntent().getStringExtra("nextPageToken");
        }

        apiService = ApiClient.getClient().create(ApiInterface.class);
        adapter = new PlayListAdapter(context, list);
        mRecycler.setLayoutManager(new LinearLayoutManager(context));

        mRecycler.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(context, R.drawable.divider), false, false));
        // Infinite scroll: the trailing 2 sets how close to the end scrolling must get before
        // onMoreAsked fires, and each call fetches the page named by the current token.
        mRecycler.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                if (Util.isNetworkConnected(context)) {
                    makePlayListServiceCall();
                } else {
                    Snackbar.make(rootView, getString(R.string.error_no_internet), Snackbar.LENGTH_LONG).show();
                    // With no request in flight, nothing else would hide the progress spinner.
                    mRecycler.hideMoreProgress();
                }
            }
        }, 2);

        mRecycler.setAdapter(adapter);



        // Offline at start, a full-screen error dialog is shown instead, and its refresh button
        // retries loadData.
        if (Util.isNetworkConnected(context)) {
            loadData();
        } else {
            showErrorDialog(context, getString(R.string.error_no_internet));
        }
        databaseHelper = new DatabaseHelper(context);
        //initialise interstitial ad
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id_player));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Preload the next ad so isLoaded can be true by the time the following video
                // starts loading.
                requestNewInterstitial();
                // resume playback shortly after the ad is closed
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        player.play();
                    }
                }, 100);
            }
        });
        requestNewInterstitial();

    }

    private void requestNewInterstitial() {
        //Add test device id to test interstitial ad.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("9B46BA1C9BE1AB1AC86D1B153FC554D6")
                .build();
        // Loading is asynchronous; until it completes, isLoaded is false and onLoading lets the
        // video play without an ad.
        mInterstitialAd.loadAd(adRequest);
    }

    private void loadData() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // Initialization is asynchronous and reports back to onInitializationSuccess or
        // onInitializationFailure on this activity.
        youTubePlayerView.initialize(AppConfig.YOUTUBE_API_KEY, this);
        // From the home screen the queue arrives ready-made as a serialized list in the data
        // extra, so no request is made; otherwise the first page is fetched using the current
        // token.
        if (getIntent().getBooleanExtra("isFromHome", false)) {
            list.addAll((ArrayList<CustomPlayListItem>) getIntent().getSerializableExtra("data"));
            adapter.notifyDataSetChanged();

        } else {
            makePlayListServiceCall();
        }

    }

    /**
     * Requests up to 20 playlist items for the page named by nextPageToken and appends them to the
     * queue; on success the token advances, so the next call gets the following page.
     */
    private void makePlayListServiceCall() {
        Map<String, String> params = new HashMap<>();
        params.put("part", "snippet");
        params.put("playlistId", AppConfig.YOUTUBE_PLAYLIST_ID);
        params.put("maxResults", "20");
        params.put("pageToken", nextPageToken);
        params.put("key", AppConfig.YOUTUBE_API_KEY);
        Call<VideoListRes> call = apiService.makePlayListRequest(params);
        call.enqueue(new Callback<VideoListRes>() {
            @Override
            public void onResponse(Call<VideoListRes> call, Response<VideoListRes> response) {
                // error responses carry no body
                if (response.body() == null) {
                    onFailure(call, new HttpException(response));
                    return;
                }
                Log.d(TAG, response.body().getEtag());
                // A null token here means this was the last page; that is checked after the items
                // are appended below.
                nextPageToken = response.body().getNextPageToken();
                List<Item> arr = response.body().getItems();
                for (int i = 0; i < arr.size(); i++) {
                    CustomPlayListItem item = new CustomPlayListItem();
                    item.setTitle(arr.get(i).getSnippet().getTitle());
                    item.setDescription(arr.get(i).getSnippet().getDescription());
                    // When thumbnails are missing the item's thumbnail stays unset, and insertData
                    // then leaves out the thumbnail column.
                    if (arr.get(i).getSnippet().getThumbnails() != null)
                        item.setThumbnail(arr.get(i).getSnippet().getThumbnails().getMedium().getUrl());
                    item.setVideoId(arr.get(i).getSnippet().getResourceId().getVideoId());
                    item.setDate(arr.get(i).getSnippet().getPublishedAt());
                    list.add(item);
                }
                adapter.notifyDataSetChanged();

                if (nextPageToken == null) {
                    // No more pages: detaching the more listener stops scrolling to the end from
                    // sending further requests.
                    mRecycler.removeMoreListener();
                    mRecycler.hideMoreProgress();
                }
            }

            @Override
            public void onFailure(Call<VideoListRes> call, Throwable t) {
                // Log error here since request failed
                Log.e(TAG, t.toString());
                // Scrolling to the end asks for the same page again.
                Snackbar.make(rootView, getString(R.string.error_load_failed), Snackbar.LENGTH_LONG).show();
                mRecycler.hideMoreProgress();
            }
        });
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider,
                                        YouTubeInitializationResult result) {
        Toast.makeText(this, "Failed to initialize.", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean wasRestored) {
        if (null != player) {
            // Kept so list clicks and the ad-closed handler can control playback; until this runs,
            // player is null and onItemClick shows an error toast.
            PlayerActivity.this.player = player;
            // A restored player resumes its previous video by itself, so only a fresh start loads
            // VIDEO_ID.
            if (!wasRestored) {
                player.loadVideo(VIDEO_ID);
            }

            player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {

                @Override
                public void onLoading() {
                    // show an interstitial before every video except the first
                    if (!isFirstTime) {
                        // With no ad loaded yet the video just plays; pausing first keeps it from
                        // playing behind the ad.
                        if (mInterstitialAd.isLoaded()) {
                            player.pause();
                            mInterstitialAd.show();
                        }
                    } else
                        isFirstTime = false;
                }

                @Override
                public void onLoaded(String arg0) {

                }

                @Override
                public void onAdStarted() {

                }

                @Override
                public void onError(YouTubePlayer.ErrorReason arg0) {

                }

                @Override
                public void onVideoEnded() {
                    // Auto-play takes the head of the queue: with three queued items, the end of
                    // the current video plays item 0 and leaves two.
                    if (list.size() > 0 && switchAuto.isChecked()) {
                        player.loadVideo(list.get(0).getVideoId());
                        txtTitle.setText(list.get(0).getTitle());
                        txtDesc.setText(list.get(0).getDescription());
                        list.remove(0);
                        adapter.notifyItemRangeRemoved(0, 1);
                    }
                }

                @Override
                public void onVideoStarted() {

                }
            });

            player.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {

                @Override
                public void onStopped() {

                }

                @Override
                public void onSeekTo(int arg0) {

                }

                @Override
                public void onPlaying() {

                }

                @Override
                public void onPaused() {

                }

                @Override
                public void onBuffering(boolean arg0) {

                }
            });

        }
    }

    @Override
    public void onItemClick(View view, final int position) {
        // A click on the row's ImageButton opens the options menu; any other clicked view plays
        // that row.
        if (view instanceof ImageButton) {
            PopupMenu popupMenu = new PopupMenu(context, view, Gravity.RIGHT);
            popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_favorite:
                            insertData(AppConfig.TABTAG.FAV, position);
                            break;
                        case R.id.action_watchLater:
                            insertData(AppConfig.TABTAG.WATCHLATER, position);
                            break;
                        case R.id.action_share:
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            // The shared text is the configured share URL with the video id
                            // appended.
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
            if (player != null) {
                // Updating VIDEO_ID keeps the shared current id in step with what the player
                // shows.
                VIDEO_ID = list.get(position).getVideoId();
                player.loadVideo(list.get(position).getVideoId());
                txtTitle.setText(list.get(position).getTitle());
                txtDesc.setText(list.get(position).getDescription());
                // drop the chosen item and everything before it from the queue
                for (int j = position; j >= 0; j--) {
                    // Removing from the highest index down keeps lower indices valid: clicking
                    // position 2 removes indices 2, 1, then 0, and the rest of the queue shifts to
                    // the front.
                    list.remove(j);
                }
                adapter.notifyDataSetChanged();
            } else {
                Toast.makeText(context, getString(R.string.msg_youtube_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    // tabTag: 0 = favorite, 1 = watch later
    private void insertData(int tabTag, int position) {
        // Looks for a row with the same tab tag and video id; a new row is written only when
        // getWhere returns null.
        String wheres = "tab_tag = ?  and videoId = ?";
        ArrayList<Object> arg = new ArrayList<>();
        arg.add(tabTag);
        arg.add(list.get(position).getVideoId());
        Cursor cursor = databaseHelper.getWhere("PlayList", null, wheres, arg, null);
        if (cursor == null) {
            Map<String, Object> map = new HashMap<>();
            map.put("title", list.get(position).getTitle());
            map.put("description", list.get(position).getDescription());
            map.put("videoId", list.get(position).getVideoId());
            if (list.get(position).getThumbnail() != null)
                map.put("thumbnail", list.get(position).getThumbnail());
            map.put("date", list.get(position).getDate());
            map.put("tab_tag", tabTag);
            map.put("serial_tag", AppConfig.SERIALTAG.TARAKMEHTA);
            databaseHelper.insert("PlayList", map);
        } else cursor.close();

        if (tabTag == AppConfig.TABTAG.WATCHLATER)
            Toast.makeText(context, getString(R.string.lblAddedWatchLater), Toast.LENGTH_LONG).show();
        else if (tabTag == AppConfig.TABTAG.FAV)
            Toast.makeText(context, getString(R.string.lblAddedFavorite), Toast.LENGTH_LONG).show();
    }

    /**
     * Full-screen error dialog; loadData dismisses it once loading starts.
     */
    private void showErrorDialog(final Context context, String errorMsg) {
        dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(R.layout.error_layout);
        TextView txtMsg = dialog.findViewById(R.id.txtMsg);
        txtMsg.setText(errorMsg);
        ImageButton btnRefresh = dialog.findViewById(R.id.btnRefresh);
        ImageButton btnClose = dialog.findViewById(R.id.btnClose);

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh waits half a second, then retries only if connected; otherwise the
                // dialog stays up.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Util.isNetworkConnected(context)) {
                            loadData();
                        }
                    }
                }, 500);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close ends the whole process rather than just finishing the activity.
                System.exit(0);
            }
        });
        // A back press can dismiss the dialog without reloading anything.
        dialog.setCancelable(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();

    }
}
