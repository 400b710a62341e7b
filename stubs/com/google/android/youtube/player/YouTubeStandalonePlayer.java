// Plain stand-in for the YouTube standalone player (com.google.android.youtube.player): the video
// intent just views the video's watch URL.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class YouTubeStandalonePlayer {

    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
            int timeMillis, boolean autoplay, boolean lightboxMode) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + Uri.encode(videoId)));
    }

    public static YouTubeInitializationResult getReturnedInitializationResult(Intent intent) {
        return YouTubeInitializationResult.UNKNOWN_ERROR;
    }
}
