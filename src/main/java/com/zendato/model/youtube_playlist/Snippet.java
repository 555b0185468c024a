/*
 * Gson fills these fields by name from a playlist item's snippet object; thumbnails and resourceId
 * are nested objects, and any field missing from the JSON stays null.
 */
package com.zendato.model.youtube_playlist;

public class Snippet {
    private String publishedAt;
    private String title;
    private String description;
    private Thumbnails thumbnails;
    private ResourceId resourceId;

    public String getPublishedAt() {
        return publishedAt;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public Thumbnails getThumbnails() {
        return thumbnails;
    }

    public ResourceId getResourceId() {
        return resourceId;
    }
}
