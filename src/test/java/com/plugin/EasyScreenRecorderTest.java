/*
 * Tests EasyScreenRecorder from the host's side. openPage gives a fresh activity and module, and
 * record plays the whole path from startRecord through the consent result to the start of
 * EasyService. The tests then check the collected answers, the shadow MediaRecorder's state,
 * output path and video size, and the count of displays. Two MediaRecorder shadows, applied per
 * test through Config, make start or stop throw, so the error answers and the cleanup after them
 * can be checked.
 */
package com.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Environment;
import android.view.Display;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaRecorder;

@RunWith(RobolectricTestRunner.class)
public class EasyScreenRecorderTest {
    /**
     * Each callback answer is appended in order, and last() reads the newest. JUnit builds a new
     * test object per test, so the list starts empty each time.
     */
    private final List<Object> answers = new ArrayList<>();
    private Activity activity;
    private EasyScreenRecorder module;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        openPage();
    }

    /**
     * Also called again after the screen qualifiers change, so that a new activity and module see
     * the new screen.
     */
    private void openPage() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module = new EasyScreenRecorder();
        module.mUniSDKInstance = new UniSDKInstance(activity);
    }

    private static JSONObject named(String fileName) {
        JSONObject options = new JSONObject();
        options.put("fileName", fileName);
        return options;
    }

    private JSONObject last() {
        return (JSONObject) answers.get(answers.size() - 1);
    }

    private String externalFile(String name) {
        return activity.getExternalFilesDir("").getAbsolutePath() + File.separator + name;
    }

    /** The page asks (with no options for a null name), the consent screen says yes, and EasyService runs. */
    private MediaRecorder record(String fileName) {
        module.startRecord(fileName == null ? null : named(fileName), answers::add);
        // getNextStartedActivityForResult takes the request off Robolectric's queue, so each
        // record consumes its own consent request.
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        Binder projection = new Binder();
        // AIDL's asInterface finds this local interface under the descriptor, so the module gets a
        // projection without a system service.
        projection.attachInterface(new IMediaProjection.Default(), "android.media.projection.IMediaProjection");
        Intent consent = new Intent();
        consent.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection);
        module.onActivityResult(100, Activity.RESULT_OK, consent);
        Intent service = shadowOf(activity).getNextStartedService();
        // Robolectric only records the started service, so it is built and started here. The tests
        // expect the recording to be running by the time this returns.
        Robolectric.buildService(EasyService.class, service).create().startCommand(0, 1);
        // This is a static field of EasyScreenRecorder, so it holds the latest recording,
        // whichever module started it.
        return EasyScreenRecorder.mediaRecorder;
    }

    /**
     * The tests expect one more display while a recording runs, so this count shows whether the
     * recording's display was released.
     */
    private int displays() {
        return activity.getSystemService(DisplayManager.class).getDisplays().length;
    }

    @Test
    public void recordsTheScreenThenStops() {
        int before = displays();
        ShadowMediaRecorder recorder = shadowOf(record("demo"));

        // The newest answer after record has resp 1 for a started recording.
        assertEquals(1, last().getIntValue("resp"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // The output path is the external files folder plus the fileName and ".mp4", so demo gives
        // demo.mp4.
        assertEquals(externalFile("demo.mp4"), recorder.getOutputPath());
        assertEquals(before + 1, displays());
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.throwable != null));

        module.stopRecord(null, answers::add);
        assertEquals(1, last().getIntValue("resp"));
        // The stop answer carries the video's path and an empty image string.
        assertEquals(externalFile("demo.mp4"), last().getString("video"));
        assertEquals("", last().getString("image"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(before, displays());
        assertEquals(EasyService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());

        // A second recording on the same module, with null options, shows that a stop leaves the
        // module ready to record again.
        recorder = shadowOf(record(null));
        module.stopRecord(null, answers::add);
        assertEquals(1, last().getIntValue("resp"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(before, displays());
    }

    /** A device whose encoder can't start, as while another app holds the microphone. */
    @Implements(MediaRecorder.class)
    public static class RecorderThatCannotStart extends ShadowMediaRecorder {
        /**
         * Throws on start, so the module's handling of a failed start is exercised.
         */
        @Implementation
        protected void start() {
            throw new IllegalStateException("start failed.");
        }
    }

    @Test
    @Config(shadows = RecorderThatCannotStart.class)
    public void answersARecordingThatCannotStart() {
        int before = displays();
        record("busy");
        // The exception's message comes back as msg with resp -1, and the display and the service
        // are released as after a stop.
        assertEquals(-1, last().getIntValue("resp"));
        assertEquals("start failed.", last().getString("msg"));
        assertEquals(before, displays());
        assertEquals(EasyService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());

        // After the failed start the module asks for consent again rather than answering that it
        // is recording. The cancel below leaves it idle.
        module.startRecord(named("again"), answers::add);
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        module.onActivityResult(100, Activity.RESULT_CANCELED, null);
    }

    /** A device whose recording got no frames yet, as when it stops right after the start. */
    @Implements(MediaRecorder.class)
    public static class RecorderWithNoFrames extends ShadowMediaRecorder {
        /**
         * Throws on stop, so the test can check that the recorder and the display are still
         * released.
         */
        @Implementation
        protected void stop() {
            throw new RuntimeException("stop failed.");
        }
    }

    @Test
    @Config(shadows = RecorderWithNoFrames.class)
    public void answersAStopThatGotNoFrames() {
        int before = displays();
        ShadowMediaRecorder recorder = shadowOf(record("short"));
        module.stopRecord(null, answers::add);
        assertEquals(-1, last().getIntValue("resp"));
        assertEquals("stop failed.", last().getString("msg"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(before, displays());
    }

    @Test
    public void sizesTheVideoToTheScreen() {
        // qualifiers, then the video's width and height
        Object[][] screens = {
                {"w360dp-h800dp-port-xxhdpi", 576, 1280}, // 1080x2400 at 480 dpi: 720x1280, width cut
                {"w800dp-h360dp-land-xxhdpi", 1280, 576}, // 2400x1080 at 480 dpi: 1280x720, height cut
                {"w400dp-h800dp-port-mdpi", 400, 800}, // 160 dpi: the screen's own size
        };
        // The expected sizes fit inside 720x1280 (1280x720 in landscape) and keep the screen's
        // aspect. At 480 dpi the 360x800 dp screen is 1080x2400 px: 2400 scales to 1280, and the
        // width becomes 1080 × 1280 / 2400 = 576. The 400x800 px mdpi screen already fits, so it
        // is kept as it is.
        for (Object[] screen : screens) {
            RuntimeEnvironment.setQualifiers((String) screen[0]);
            openPage();
            ShadowMediaRecorder recorder = shadowOf(record("size"));
            assertEquals(screen[0] + " width", screen[1], recorder.getVideoWidth());
            assertEquals(screen[0] + " height", screen[2], recorder.getVideoHeight());
            // Stopped before the next screen, so that each record starts from an idle module.
            module.stopRecord(null, answers::add);
        }
    }

    @Test
    public void answersEachErrorOfTheRecording() {
        module.stopRecord(null, answers::add);
        assertEquals(-1, last().getIntValue("resp"));
        assertEquals("失败，未开始录制", last().getString("msg"));

        module.startRecord(named("refused"), answers::add);
        // A cancelled consent answers -1 with a message.
        module.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertEquals(-1, last().getIntValue("resp"));
        assertEquals("用户取消了录屏", last().getString("msg"));
        // Takes the request left by the start above, so the next assertion sees the new one.
        shadowOf(activity).getNextStartedActivityForResult();
        module.startRecord(named("again"), answers::add);
        assertEquals(100, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        module.onActivityResult(100, Activity.RESULT_CANCELED, null);

        record("twice");
        // Another request's result, while recording, is not this module's.
        module.onActivityResult(7, Activity.RESULT_OK, null);
        // A start while recording answers resp 1 with a message rather than an error.
        module.startRecord(named("twice"), answers::add);
        assertEquals(1, last().getIntValue("resp"));
        assertEquals("正在录制中，请勿重复操作", last().getString("msg"));
        module.stopRecord(null, answers::add);

        // With storage unmounted, startRecord answers -1.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        module.startRecord(named("unmounted"), answers::add);
        assertEquals(-1, last().getIntValue("resp"));
        assertEquals("系统存储未挂载", last().getString("msg"));
    }

    @Test
    public void screenShotWritesThePageAsJpeg() throws Exception {
        module.screenShot(named("shot"), answers::add);
        assertEquals(1, last().getIntValue("resp"));
        assertEquals(externalFile("shot.jpg"), last().getString("filePath"));
        byte[] jpeg = Files.readAllBytes(new File(externalFile("shot.jpg")).toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        // Null options save as image.jpg, and a successful answer has no msg.
        module.screenShot(null, answers::add);
        assertEquals(externalFile("image.jpg"), last().getString("filePath"));
        assertNull(last().getString("msg"));
    }
}
