// Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer (never published as an
// artifact): a VIEW intent on the video's web page, which a YouTube app or a browser opens.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class YouTubeStandalonePlayer {
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId, int timeMillis,
                                           boolean autoplay, boolean lightboxMode) {
        // developerKey, autoplay and lightboxMode are ignored, unlike the real player.
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + Uri.encode(videoId)
                + (timeMillis > 0 ? "&t=" + timeMillis / 1000 : "")));
    }
}
