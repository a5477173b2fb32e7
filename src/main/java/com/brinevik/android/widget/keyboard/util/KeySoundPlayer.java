/*
 * Loads the key-press sound from the app's assets into a SoundPool when load() is called. play()
 * plays it only after the pool has reported that loading finished.
 */
package com.brinevik.android.widget.keyboard.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

/**
 * 系统声音播放
 */
public class KeySoundPlayer {

    private Context context;

    private SoundPool soundPool = null;
    private int streamId;
    private boolean loaded = false;

    public KeySoundPlayer(Context context) {
        this.context = context;
    }

    /**
     * 加载播放器
     */
    public void load() {
        // The pool allows up to 10 streams, uses the system stream, and is given quality 5.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        try {
            AssetFileDescriptor file = context.getAssets().openFd("key_pressed_sound.mp3");
            // The sample id that load returns is not kept; play passes 1.
            soundPool.load(file, 1);
            // loaded becomes true for any completion status.
            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    loaded = true;
                }
            });
        } catch (IOException e) {
            // If opening the asset fails, loaded stays false, so play does nothing.
            e.printStackTrace();
        }
    }

    /**
     * 播放系统键盘声音
     */
    public void play() {
        // This skips playback before load() has run and before loading has completed; soundPool is
        // never touched while loaded is false.
        if (!loaded) {
            return;
        }
        // Plays at full left and right volume, with priority 0, no loop and normal rate.
        streamId = soundPool.play(1, 1, 1, 0, 0, 1);
    }

}
