/*
 * Builds TxPlayer and TxVideo with the page instance and a null parent and data, as a host does.
 * hosted asks for the view, which is when each component sets up its player. Each test then sets
 * props or calls JS methods or lifecycle hooks. It compares the calls that the player logged under
 * its tag, which told reads and clears, and the answers the callbacks gave. The live component
 * answers the player's codes. The on-demand one answers 1 for pause, resume and volume and 0 for
 * stop and recovery. Both answer -99 to a play before any url.
 */
package com.plugin;

import static java.util.Arrays.asList;
import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.tencent.rtmp.ui.TXCloudVideoView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** TxPlayer and TxVideo, each created as a host creates it; the stand-in players log what they are told. */
@RunWith(RobolectricTestRunner.class)
public class TxComponentsTest {
    /**
     * The tags under which each player logs its calls.
     */
    private static final String LIVE = "V2TXLivePlayer";
    private static final String VOD = "TXVodPlayer";
    private static final String LIVE_URL = "rtmp://127.0.0.1/live/demo";
    private static final String VOD_URL = "http://127.0.0.1/demo.mp4";
    private final List<Object> answers = new ArrayList<>();
    private UniSDKInstance page;

    @Before
    public void setUp() {
        page = new UniSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
    }

    /**
     * getHostView builds the view on the first call, so the players' setup calls appear in the
     * first told.
     */
    private static <T extends UniComponent<?>> T hosted(T component) {
        assertTrue(component.getHostView() instanceof TXCloudVideoView);
        return component;
    }

    /** What the player was told since the last call, without the state that it logs. */
    private static List<String> told(String player) {
        // Each log line is the call, then " -> ", then the player's state, so "stopPlay -> url=...
        // playing=false ..." gives "stopPlay".
        List<String> calls = ShadowLog.getLogsForTag(player).stream()
                .map(log -> log.msg.split(" -> ")[0]).collect(toList());
        // ShadowLog.clear drops the logs of every tag, so each told covers only the calls since
        // the last told of either player.
        ShadowLog.clear();
        return calls;
    }

    @Test
    public void playsALiveStream() {
        TxPlayer live = hosted(new TxPlayer(page, null, null));
        assertEquals(asList("setRenderFillMode V2TXLiveFillModeFill", "setCacheParams 1.0 1.0", "setRenderView"), told(LIVE));
        // The volume waits for the stream: setUrl starts play, since autoPlay is on by default,
        // and then applies 50.
        live.setVolume(50);
        live.setUrl(LIVE_URL);
        assertEquals(asList("startPlay " + LIVE_URL, "setPlayoutVolume 50"), told(LIVE));

        live.pauseAudio(null, answers::add);
        live.resumeAudio(null, answers::add);
        live.setPlayoutVolume(JSON.parseObject("{volume:80}"), answers::add);
        live.stop(null, answers::add);
        // recovery stops the stream just as stop does.
        live.recovery(null, answers::add);
        assertEquals(asList("pauseAudio", "resumeAudio", "setPlayoutVolume 80", "stopPlay", "stopPlay"), told(LIVE));
        assertEquals(asList(0, 0, 0, 0, 0), answers);
    }

    @Test
    public void setsRotationAndFillModeByValue() {
        TxPlayer live = hosted(new TxPlayer(page, null, null));
        told(LIVE);
        // 45 is not one of the rotations the component maps, and it logs nothing. For fill mode, 1
        // gives Fit and the other values tried give Fill.
        for (int value : new int[] {0, 90, 180, 270, 45}) {
            live.setRotation(value);
        }
        for (int value : new int[] {1, 0, 2}) {
            live.setFillMode(value);
        }
        assertEquals(asList("setRenderRotation V2TXLiveRotation0", "setRenderRotation V2TXLiveRotation90",
                "setRenderRotation V2TXLiveRotation180", "setRenderRotation V2TXLiveRotation270",
                "setRenderFillMode V2TXLiveFillModeFit", "setRenderFillMode V2TXLiveFillModeFill",
                "setRenderFillMode V2TXLiveFillModeFill"), told(LIVE));
    }

    @Test
    public void livePlaysOnlyWhenToldAndAnswersItsErrors() {
        TxPlayer live = hosted(new TxPlayer(page, null, null));
        told(LIVE);
        // play with no url answers -99, and with autoPlay 0 a url does not start the stream.
        live.play(null, answers::add);
        live.setAutoPlay(0);
        live.setUrl(LIVE_URL);
        assertEquals(asList(), told(LIVE));

        // audio 0 starts the stream and then pauses its audio.
        live.play(JSON.parseObject("{audio:0}"), answers::add);
        assertEquals(asList("startPlay " + LIVE_URL, "pauseAudio"), told(LIVE));
        live.setPlayoutVolume(null, answers::add);
        assertEquals(-99, answers.get(0));
        assertEquals(0, answers.get(1));
        // Null options make setPlayoutVolume answer with the NullPointerException itself rather
        // than a code.
        assertTrue(answers.get(2) instanceof NullPointerException);
    }

    @Test
    public void liveFollowsTheActivity() {
        TxPlayer live = hosted(new TxPlayer(page, null, null));
        live.setAutoPlay(0);
        live.setUrl(LIVE_URL);
        told(LIVE);
        // Pause stops even a stream that never started, and resume does not start one that was not
        // playing.
        live.onActivityPause();
        live.onActivityResume();
        assertEquals(asList("stopPlay"), told(LIVE));

        // A null callback is accepted.
        live.play(null, null);
        told(LIVE);
        live.onActivityPause();
        live.onActivityResume();
        live.onActivityDestroy();
        // The restart sets volume 30 when no volume prop has been given.
        assertEquals(asList("stopPlay", "startPlay " + LIVE_URL, "setPlayoutVolume 30", "stopPlay"), told(LIVE));
    }

    @Test
    public void playsAVideoInALoop() {
        TxVideo vod = hosted(new TxVideo(page, null, null));
        // Render mode 1 is set before the view, and setUrl then starts play, loops and unmutes.
        assertEquals(asList("setRenderMode 1", "setPlayerView"), told(VOD));
        vod.setUrl(VOD_URL);
        assertEquals(asList("startPlay " + VOD_URL, "setLoop true", "setMute false"), told(VOD));

        vod.pauseAudio(null, answers::add);
        vod.resumeAudio(null, answers::add);
        vod.setPlayoutVolume(JSON.parseObject("{volume:80}"), answers::add);
        vod.stop(null, answers::add);
        vod.recovery(null, answers::add);
        // Audio pause and resume map to setMute, and stop and recovery call stopPlay with false
        // for clearLastFrame.
        assertEquals(asList("setMute true", "setMute false", "setAudioPlayoutVolume 80", "stopPlay false",
                "stopPlay false"), told(VOD));
        assertEquals(asList(1, 1, 1, 0, 0), answers);
    }

    @Test
    public void turnsEveryRotationButZeroTo270() {
        TxVideo vod = hosted(new TxVideo(page, null, null));
        told(VOD);
        for (int value : new int[] {0, 90, 180}) {
            vod.setRotation(value);
        }
        // 0 keeps rotation 0, and 90 and 180 both give 270.
        assertEquals(asList("setRenderRotation 0", "setRenderRotation 270", "setRenderRotation 270"), told(VOD));
    }

    @Test
    public void videoPlaysOnlyWhenToldAndAnswersItsErrors() {
        TxVideo vod = hosted(new TxVideo(page, null, null));
        told(VOD);
        vod.play(null, answers::add);
        vod.setAutoPlay(0);
        // audio 0 makes a later play start muted, and play with audio 1 unmutes.
        vod.setAudio(0);
        vod.setUrl(VOD_URL);
        assertEquals(asList(), told(VOD));

        vod.play(null, answers::add);
        assertEquals(asList("startPlay " + VOD_URL, "setLoop true", "setMute true"), told(VOD));
        vod.play(JSON.parseObject("{audio:1}"), answers::add);
        assertEquals(asList("startPlay " + VOD_URL, "setLoop true", "setMute false"), told(VOD));
        vod.setPlayoutVolume(null, answers::add);
        assertEquals(asList(-99, 0, 0), answers.subList(0, 3));
        assertTrue(answers.get(3) instanceof NullPointerException);
    }

    @Test
    public void videoFollowsTheActivity() {
        TxVideo vod = hosted(new TxVideo(page, null, null));
        vod.setAutoPlay(0);
        vod.setUrl(VOD_URL);
        told(VOD);
        vod.onActivityPause();
        vod.onActivityResume();
        // As for the live stream, pause stops and resume replays only what was playing, adding the
        // loop and the unmute on restart.
        assertEquals(asList("stopPlay false"), told(VOD));

        vod.play(null, null);
        told(VOD);
        vod.onActivityPause();
        vod.onActivityResume();
        vod.onActivityDestroy();
        assertEquals(asList("stopPlay false", "startPlay " + VOD_URL, "setLoop true", "setMute false", "stopPlay false"),
                told(VOD));
    }
}
