/*
 * Plays short raw sounds through one shared SoundPool that is created on first use and plays one
 * stream at a time on the system stream. The first request for a resource starts loading it and
 * records it as a LoadSound. The load-complete listener then marks the entry loaded and plays it.
 * Later requests find the entry already loaded and play it straight away.
 */
package com.dalvera.voj.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.List;

public class SoundUtil {

    private static SoundPool soundPool;
    private static List<LoadSound> loadedSounds;

    public static void play(final Context context, int resId) {
        if(soundPool == null) {
            soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 1);
        }

        if(loadedSounds == null) {
            loadedSounds = new ArrayList<>();
        }

        // Once a sound finishes loading, mark its entry as loaded and play it.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
                for (LoadSound loadSound : loadedSounds) {
                    if (loadSound.getSoundId() == soundId) {
                        loadSound.setLoaded(true);
                        float volume = 1;
                        // Plays at full volume with priority 1, no repeat and normal rate.
                        soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
                    }
                }
            }
        });
        // A resource is loaded only once; repeated calls reuse its recorded sound id.
        if(!containsKey(resId)) {
            int soundId = soundPool.load(context, resId, 1);
            loadedSounds.add(new LoadSound(resId, soundId));
        }

        // On a first call the entry is not loaded yet, so this branch is skipped and the load
        // listener does the playing.
        if(isLoaded(resId)) {
            int soundId = getSoundId(resId);
            // getSoundId returns 0 when there is no match, and this check skips that case.
            if(soundId > 0) {
                soundPool.play(soundId, 1, 1, 1, 0, 1.0f);
            }
        }
    }

    private static int getSoundId(int resId) {
        for (LoadSound loadSound : loadedSounds) {
            if(loadSound.getResId() == resId) {
                return loadSound.getSoundId();
            }
        }

        return 0;
    }

    /**
     * Scans the whole list and returns true if any entry has this resource.
     */
    private static boolean containsKey(int resId) {
        boolean containsKey = false;
        for (LoadSound loadSound : loadedSounds) {
            if(loadSound.getResId() == resId) {
                containsKey = true;
            }
        }

        return containsKey;
    }

    /**
     * True only when an entry for this resource exists and its load has completed.
     */
    private static boolean isLoaded(int resId) {
        boolean isLoaded = false;
        for (LoadSound loadSound : loadedSounds) {
            if(loadSound.getResId() == resId && loadSound.isLoaded()) {
                isLoaded = true;
            }
        }
        return isLoaded;
    }

}
