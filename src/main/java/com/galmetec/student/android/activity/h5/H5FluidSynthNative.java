/*
 * Loads native-lib when the class is first used and exposes native calls to load or reload
 * soundfont files, play a key on a channel with a gain, and clean up.
 */
package com.galmetec.student.android.activity.h5;

public class H5FluidSynthNative {

    static {
        System.loadLibrary("native-lib");
    }

    public native void loadSoundfontFile(String soundfontFile);

    public native void loadSoundfontFile2(String soundfontFile);

    public native void reLoadSoundfontFile(String soundfontFile);

    public native void reLoadSoundfontFile2(String soundfontFile);

    public native void playSoundfont(int key, int channel, float gain);

    public native void clean();
}
