/*
 * Retrofit service with one GET that fetches playlist items as VideoListRes and one POST to a
 * caller-given absolute URL.
 */
package com.zendato.interfaces;

import com.zendato.model.youtube_playlist.VideoListRes;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface ApiInterface {

    /**
     * The path is relative to the Retrofit base URL, and each map entry becomes a query parameter.
     */
    @GET("playlistItems")
    Call<VideoListRes> makePlayListRequest(@QueryMap Map<String, String> map);

    @POST
    Call<ResponseBody> makePostRequest(@Url String url, @Body RequestBody query);

}
