// Stand-in for the Tencent player SDK's on-demand player (a player and renderer that can't run on
// a JVM): it keeps what it is told, logs each call with its arguments and answers 0, success.
package com.tencent.rtmp;

import android.content.Context;
import android.util.Log;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    private static final String TAG = "TXVodPlayer";
    private TXCloudVideoView view;
    private int renderMode;
    private int rotation;
    private String url;
    private boolean playing;
    private boolean loop;
    private boolean mute;
    private int volume = 100;

    public TXVodPlayer(Context context) {
    }

    private void done(String call) {
        Log.i(TAG, call + " -> url=" + url + " playing=" + playing + " loop=" + loop + " mute=" + mute
                + " volume=" + volume + " rotation=" + rotation + " renderMode=" + renderMode
                + " view=" + (view != null));
    }

    public void setPlayerView(TXCloudVideoView view) {
        this.view = view;
        done("setPlayerView");
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
        done("setRenderMode " + mode);
    }

    public void setRenderRotation(int rotation) {
        this.rotation = rotation;
        done("setRenderRotation " + rotation);
    }

    /**
     * This stub only stores the url and logs it, and answers 0 for any url. The SDK's player loads
     * and plays the video.
     */
    public int startPlay(String url) {
        this.url = url;
        this.playing = true;
        done("startPlay " + url);
        return 0;
    }

    public int stopPlay(boolean clearLastFrame) {
        this.playing = false;
        done("stopPlay " + clearLastFrame);
        return 0;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        done("setLoop " + loop);
    }

    public void setMute(boolean mute) {
        this.mute = mute;
        done("setMute " + mute);
    }

    public void setAudioPlayoutVolume(int volume) {
        this.volume = volume;
        done("setAudioPlayoutVolume " + volume);
    }
}
