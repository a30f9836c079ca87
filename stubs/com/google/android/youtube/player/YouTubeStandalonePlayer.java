// Stand-in for the YouTube player API's standalone player: the intent it makes opens the video's
// watch page (ACTION_VIEW on https://www.youtube.com/watch?v=<id>) in whatever app handles it.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeStandalonePlayer {

    static final String WATCH_URL = "https://www.youtube.com/watch";

    private YouTubeStandalonePlayer() {
    }

    /** The developer key is not needed to open a watch page. */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(WATCH_URL).buildUpon().appendQueryParameter("v", videoId).build());
    }
}
