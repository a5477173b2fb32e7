/*
 * A single shared instance holds at most one MediaPlayer. Each playNotice stops and frees the
 * current player before it starts the next cue, and both methods are synchronized, so only one
 * thread at a time changes the player.
 */
package com.brinevik.mbank.sdk.sensetime.interactive.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.brinevik.mbank.app.R;
import com.brinevik.mobile.component.logging.Logs;

/**
 * Plays the voice cue of a motion (1 blink, 2 mouth, 3 nod, 4 yaw), stopping the one before.
 */
public class MediaController {
    private static final MediaController INSTANCE = new MediaController();
    private MediaPlayer player;

    public static MediaController getInstance() {
        return INSTANCE;
    }

    public synchronized void playNotice(Context context, int motionType) {
        int res = motionType == 1 ? R.raw.common_notice_blink
                : motionType == 2 ? R.raw.common_notice_mouth
                : motionType == 3 ? R.raw.common_notice_nod
                : motionType == 4 ? R.raw.common_notice_yaw : 0;
        // The release comes before the type check, so an unknown motion type (res 0) still
        // silences the previous cue.
        release();
        if (res == 0) {
            return;
        }
        try {
            player = MediaPlayer.create(context, res);
            // MediaPlayer.create returns null when it cannot prepare the resource; then nothing
            // plays and player stays null.
            if (player != null) {
                player.start();
            }
        } catch (Exception e) {
            Logs.e("MediaController", "playNotice " + e.getMessage());
        }
    }

    public synchronized void release() {
        if (player != null) {
            try {
                player.stop();
                player.release();
            } catch (Exception e) {
                Logs.e("MediaController", "release " + e.getMessage());
            }
            // Cleared even when stop or release threw, so the next call never touches the old
            // player.
            player = null;
        }
    }
}
