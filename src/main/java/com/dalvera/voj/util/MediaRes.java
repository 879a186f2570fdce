/*
 * Queue entry for MediaUtil that pairs a raw resource id with the MediaPlayer playing it. The
 * player stays null until the entry is started or created as a looping sound.
 */
package com.dalvera.voj.util;

import android.media.MediaPlayer;

class MediaRes {
    private int resId;
    private MediaPlayer mediaPlayer;

    int getResId() {
        return resId;
    }

    void setResId(int resId) {
        this.resId = resId;
    }

    MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    void setMediaPlayer(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

}
