/*
 * Holds one saved or queued video as plain fields with getters and setters. The two tags have
 * setters but no getters, so they can be written into this class but not read back through it.
 */
package com.zendato.model;

import java.io.Serializable;

/**
 * A video as the player queue and the PlayList table hold it. Lists of these travel in the player
 * Intent, hence Serializable.
 */
public class CustomPlayListItem implements Serializable {
    private int id;
    private String title;
    private String description;
    private String thumbnail;
    private String videoId;
    private String date;
    /**
     * Kept as a String, like every value DatabaseHelper.insert writes as text, although the
     * table's column is INTEGER.
     */
    private String tabTag;
    private String serialTag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTabTag(String tabTag) {
        this.tabTag = tabTag;
    }

    public void setSerialTag(String serialTag) {
        this.serialTag = serialTag;
    }
}
