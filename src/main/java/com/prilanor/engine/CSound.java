/*
 * Loads one wav file from assets into the activity's shared SoundPool and plays it by its id. The
 * first sound built creates the pool with activity.soundChannels as its stream limit, so that
 * value must be set before any sound is made.
 */
package com.prilanor.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;

import java.io.IOException;

/**
 * A sound from assets/<name>.wav, played through the activity's SoundPool.
 */
public class CSound {
    private final GameActivity activity;
    private int soundId;

    public CSound(Context context, String name) {
        activity = (GameActivity) context;
        if (activity.soundPool == null) {
            activity.soundPool = new SoundPool.Builder().setMaxStreams(activity.soundChannels).build();
        }
        try (AssetFileDescriptor fd = context.getAssets().openFd(name + ".wav")) {
            // On an IOException the error is printed and soundId stays 0.
            soundId = activity.soundPool.load(fd, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void play() {
        if (!activity.noSound) {
            // Plays at full volume on both sides, priority 1, with no loop and at normal rate.
            // noSound is checked on every play, so changing it also affects sounds that are
            // already loaded.
            activity.soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }
}
