/*
 * Extracts title, description, thumbnail URL and video ID from the snippet object of one JSON
 * item.
 */
package com.jallatro.dailytestprep.Modal;

import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeVideoModal {

    String videoId;
    String title;
    String thumbnailsUrl;
    String description;

    public YouTubeVideoModal(JSONObject items) throws JSONException {
        JSONObject snippet = items.optJSONObject("snippet");
        // With no snippet all four fields stay null; title and description use getString, so a
        // missing key throws JSONException.
        if(snippet!=null) {
            this.title = snippet.getString("title");
            this.description = snippet.getString("description");

            // Prefers the medium thumbnail, falls back to default, and stores an empty string when
            // neither exists or there is no thumbnails object.
            if(snippet.optJSONObject("thumbnails")!=null){
                if(snippet.optJSONObject("thumbnails").optJSONObject("medium")!=null) {
                    this.thumbnailsUrl = snippet.optJSONObject("thumbnails").optJSONObject("medium").optString("url");
                }else if(snippet.optJSONObject("thumbnails").optJSONObject("default")!=null){
                    this.thumbnailsUrl = snippet.optJSONObject("thumbnails").optJSONObject("default").optString("url");
                }else thumbnailsUrl = "";
            }else thumbnailsUrl="";

            // A snippet without resourceId aborts construction with a RuntimeException rather than
            // a JSONException.
            if(snippet.optJSONObject("resourceId")==null){
                throw new RuntimeException("resourceId For Video Not Found");
            }
            this.videoId = snippet.optJSONObject("resourceId").optString("videoId");
        }
    }


    public String getTitle(){
        return title;
    }

    public String getThumbnailURL(){
        return thumbnailsUrl;
    }

    public String getVideoId(){
        return videoId;
    }

    public String getDescription() {
        return description;
    }
}
