// Stand-in for the Tencent player SDK's live stream player (a player and renderer that can't run
// on a JVM): it keeps what it is told, logs each call with its arguments and answers 0, success.
package com.tencent.live2.impl;

import android.content.Context;
import android.util.Log;

import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class V2TXLivePlayerImpl implements V2TXLivePlayer {
    private static final String TAG = "V2TXLivePlayer";
    private TXCloudVideoView view;
    private V2TXLiveDef.V2TXLiveRotation rotation = V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0;
    private V2TXLiveDef.V2TXLiveFillMode fillMode = V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFill;
    private float minCache;
    private float maxCache;
    private String url;
    private boolean playing;
    private boolean audioPaused;
    private int volume = 100;

    public V2TXLivePlayerImpl(Context context) {
    }

    /**
     * In this stub each call only stores its argument, logs it with the state under the tag the
     * tests read, and answers 0. The SDK's player plays and draws the stream and can answer error
     * codes.
     */
    private int done(String call) {
        Log.i(TAG, call + " -> url=" + url + " playing=" + playing + " audioPaused=" + audioPaused
                + " volume=" + volume + " rotation=" + rotation + " fillMode=" + fillMode
                + " cache=" + minCache + "/" + maxCache + " view=" + (view != null));
        return 0;
    }

    @Override
    public int setRenderView(TXCloudVideoView view) {
        this.view = view;
        return done("setRenderView");
    }

    @Override
    public int setRenderRotation(V2TXLiveDef.V2TXLiveRotation rotation) {
        this.rotation = rotation;
        return done("setRenderRotation " + rotation);
    }

    @Override
    public int setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode mode) {
        this.fillMode = mode;
        return done("setRenderFillMode " + mode);
    }

    @Override
    public int setCacheParams(float minTime, float maxTime) {
        this.minCache = minTime;
        this.maxCache = maxTime;
        return done("setCacheParams " + minTime + " " + maxTime);
    }

    @Override
    public int startPlay(String url) {
        this.url = url;
        this.playing = true;
        this.audioPaused = false;
        return done("startPlay " + url);
    }

    @Override
    public int stopPlay() {
        this.playing = false;
        return done("stopPlay");
    }

    @Override
    public int isPlaying() {
        return playing ? 1 : 0;
    }

    @Override
    public int pauseAudio() {
        this.audioPaused = true;
        return done("pauseAudio");
    }

    @Override
    public int resumeAudio() {
        this.audioPaused = false;
        return done("resumeAudio");
    }

    @Override
    public int setPlayoutVolume(int volume) {
        this.volume = volume;
        return done("setPlayoutVolume " + volume);
    }
}
