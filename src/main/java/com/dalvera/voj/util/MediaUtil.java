/*
 * Keeps one static list holding both one-shot sounds and looping background sounds. play inserts
 * one-shot sounds ahead of the looping entries and starts playback only when the new entry lands
 * at index 0. Each one-shot player's completion callback releases it, drops entry 0 and starts the
 * next one-shot entry, so the queued sounds play one after another. playInfinite appends a looping
 * player that starts at once, and stopInfinite stops it and takes it out of the list. All volumes
 * follow the system stream's current level.
 */
package com.dalvera.voj.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.dalvera.voj.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays raw sounds one after another from a shared static list. Entry 0 is the sound currently
 * playing; looping sounds from playInfinite stay behind the queued ones.
 */
public class MediaUtil {

    private static List<MediaRes> mediaResList;
    private static List<MediaPlayer> mediaPlayers;

    /**
     * Queues the alert chime and then the given sound, so they play back to back in that order.
     */
    public static void alert(Context context, int resId) {
        play(context, R.raw.alert);
        play(context, resId);
    }

    public static void play(final Context context, int resId) {
        if(mediaResList == null) {
            mediaResList = new ArrayList<>();
        }

        MediaRes mediaRes = new MediaRes();
        mediaRes.setResId(resId);
        // Queued sounds go ahead of the looping entries of playInfinite, so a looping sound never
        // holds the queue.
        int index = 0;
        while (index < mediaResList.size() && !isLooping(mediaResList.get(index))) {
            index++;
        }
        // For example, with [A playing, B queued, L looping], the scan stops at 2 and C is
        // inserted there, giving [A, B, C, L]. With [L] alone, C lands at 0 and starts at once.
        mediaResList.add(index, mediaRes);

        // A non-zero index means a one-shot sound is already playing, and its completion callback
        // will reach this entry later.
        if (index == 0) {
            start(context);
        }
    }

    private static void start(final Context context) {
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            MediaRes mediaRes = mediaResList.get(0);
            // The float cast keeps the ratio from being integer division. For example, level 5 of
            // 7 gives about 0.71 instead of 0.
            final float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) / audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);

            MediaPlayer mediaPlayer = MediaPlayer.create(context, mediaRes.getResId());

            mediaPlayer.setVolume(volume, volume);

            mediaRes.setMediaPlayer(mediaPlayer);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                    // Entry 0 is the sound that just finished, because only the head entry is ever
                    // started here.
                    mediaResList.remove(0);

                    // A looping head entry is not started again because playInfinite already
                    // started it.
                    if(mediaResList.size() > 0 && !isLooping(mediaResList.get(0))) {
                        start(context);
                    }
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    mediaPlayer.start();
                }
            });

        } catch(Exception e) {
            // Any exception is printed here rather than thrown to the caller of play.
            e.printStackTrace();
        }
    }

    public static void playInfinite(Context context, int resId) {
        if(mediaResList == null) {
            mediaResList = new ArrayList<>();
        }

        // Any entry with the same resource, whether queued or looping, makes the call a no-op, so
        // the same loop cannot be added twice.
        for (MediaRes mediaRes : mediaResList) {
            if (mediaRes.getResId() == resId) {
                return;
            }
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        final float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) / audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);

        // Start new one
        MediaPlayer mediaPlayer;
        mediaPlayer = MediaPlayer.create(context, resId);
        mediaPlayer.setVolume(volume, volume);
        mediaPlayer.setLooping(true);

        MediaRes mediaRes = new MediaRes();
        mediaRes.setMediaPlayer(mediaPlayer);
        mediaRes.setResId(resId);
        // Appended at the end, behind every queued one-shot entry, which is the order play relies
        // on.
        mediaResList.add(mediaRes);

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.reset();
                mediaPlayer.start();
            }
        });
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
            }
        });
    }

    /**
     * An entry whose player is still null counts as a queued one-shot sound.
     */
    private static boolean isLooping(MediaRes mediaRes) {
        return mediaRes.getMediaPlayer() != null && mediaRes.getMediaPlayer().isLooping();
    }

    public static void stopInfinite(int resId) {
        if(mediaResList != null) {
            for (MediaRes mediaRes : mediaResList) {
                if (mediaRes.getResId() == resId) {
                    MediaPlayer mediaPlayer = mediaRes.getMediaPlayer();
                    mediaPlayer.stop();
                    mediaPlayer.release();

                    mediaResList.remove(mediaRes);
                    // Leaving the loop right after the removal keeps the for-each from stepping
                    // over a list it has just modified.
                    break;
                }
            }
        }
    }
}
