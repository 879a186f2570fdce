/*
 * Record used by SoundUtil to tie a raw resource to the id SoundPool returned for it. It also
 * keeps a flag saying whether that sound has finished loading and can be played directly.
 */
package com.dalvera.voj.util;

class LoadSound {
    private int resId; // R.raw. ...
    private int soundId; // SoundPool soundId
    private boolean loaded;

    LoadSound(int resId, int soundId) {
        this.resId = resId;
        this.soundId = soundId;
        // Starts out not loaded; only SoundUtil's load-complete listener sets it to true.
        this.loaded = false;
    }

    int getResId() {
        return resId;
    }

    void setResId(int resId) {
        this.resId = resId;
    }

    int getSoundId() {
        return soundId;
    }

    void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    boolean isLoaded() {
        return loaded;
    }

    void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

}
