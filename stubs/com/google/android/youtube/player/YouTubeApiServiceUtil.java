// Stand-in for the YouTube player API's availability check: SUCCESS when some installed app can
// open a YouTube watch page (the intent YouTubeStandalonePlayer makes), else SERVICE_MISSING.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class YouTubeApiServiceUtil {

    private YouTubeApiServiceUtil() {
    }

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(YouTubeStandalonePlayer.WATCH_URL));
        return context.getPackageManager().resolveActivity(intent, 0) != null
                ? YouTubeInitializationResult.SUCCESS
                : YouTubeInitializationResult.SERVICE_MISSING;
    }
}
