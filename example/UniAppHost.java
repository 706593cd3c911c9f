/*
 * Reads the plugin list from package.json and builds each entry by reflection, as a uni-app host
 * would, then stores it under its declared name in plugins, which run, call and set share. Modules
 * get the page instance through their field, and every other entry is built as a component and
 * asked for its view at once. run then drives the screen recorder through start, consent, service,
 * stop and screenshot, and the two players through props, JS methods and lifecycle, in that order.
 * call and set find methods by their annotations, and each answer is printed to standard output.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Environment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.plugin.EasyService;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the uni-app host on a Robolectric Activity, the page. It creates the classes
 * that package.json lists, by name, and calls them by the names that a page uses, printing each
 * answer. The system's part, the screen-capture consent, is played here too.
 * Run: mvn -B -q test -Dtest=UniAppHost
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {
    /**
     * Keyed by the name in package.json. A name missing here gives a null target, so call or set
     * fails with NullPointerException.
     */
    private final Map<String, Object> plugins = new HashMap<>();

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // startRecord answers an error when storage is not mounted, as EasyScreenRecorderTest
        // shows, so this is set before anything runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniSDKInstance instance = new UniSDKInstance(activity);

        String descriptor = new String(Files.readAllBytes(Paths.get("package.json")), StandardCharsets.UTF_8);
        for (Object item : JSON.parseObject(descriptor).getJSONObject("_dp_nativeplugin")
                .getJSONObject("android").getJSONArray("plugins")) {
            JSONObject plugin = (JSONObject) item;
            Class<?> type = Class.forName(plugin.getString("class"));
            // Any type other than "module", including a missing one, is built as a component.
            if ("module".equals(plugin.getString("type"))) {
                UniModule module = (UniModule) type.getDeclaredConstructor().newInstance();
                // Set before any call, since the module reaches its Context through this instance.
                module.mUniSDKInstance = instance;
                plugins.put(plugin.getString("name"), module);
            } else {
                UniComponent<?> component = (UniComponent<?>) type
                        .getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                        .newInstance(instance, null, null);
                // The base class builds the view lazily on the first getHostView, and the players
                // are set up then, so this must happen before any prop arrives.
                component.getHostView();
                plugins.put(plugin.getString("name"), component);
            }
        }

        call("EasyScreenRecorder", "startRecord", "{fileName:'demo'}");
        // The system's consent screen says yes, and the host hands the result to the module.
        Binder projection = new Binder();
        // AIDL's asInterface finds this local interface under the descriptor, so reading the
        // projection from the result needs no system service.
        projection.attachInterface(new IMediaProjection.Default(), "android.media.projection.IMediaProjection");
        Intent consent = new Intent();
        consent.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection);
        ((UniModule) plugins.get("EasyScreenRecorder")).onActivityResult(100, Activity.RESULT_OK, consent);
        // Robolectric only records the service start, so the service is built here and given
        // onStartCommand with flags 0 and start id 1.
        Intent service = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(EasyService.class, service).create().startCommand(0, 1);
        call("EasyScreenRecorder", "stopRecord", null);
        call("EasyScreenRecorder", "screenShot", "{fileName:'shot'}");

        set("tx-player", "autoPlay", 1);
        set("tx-player", "volume", 50);
        set("tx-player", "url", "rtmp://127.0.0.1/live/demo");
        // With autoPlay on, setting url has already started the stream and then applied the
        // volume, as TxComponentsTest shows.
        call("tx-player", "pauseAudio", null);
        call("tx-player", "resumeAudio", null);
        call("tx-player", "setPlayoutVolume", "{volume:80}");
        UniComponent<?> player = (UniComponent<?>) plugins.get("tx-player");
        player.onActivityPause();
        player.onActivityResume();
        call("tx-player", "stop", null);

        set("tx-video", "url", "http://127.0.0.1/demo.mp4");
        // tx-video plays its url without an autoPlay prop, as TxComponentsTest shows, so
        // pauseAudio here mutes a playing video.
        call("tx-video", "pauseAudio", null);
        call("tx-video", "stop", null);
    }

    /**
     * Invokes each public method that has this name and carries UniJSMethod, passing the parsed
     * options (or null for none) and a printing callback. A name with no such method does nothing.
     */
    private void call(String plugin, String name, String args) throws Exception {
        Object target = plugins.get(plugin);
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                UniJSCallback callback = answer -> System.out.println("answer " + plugin + "." + name + ": " + answer);
                method.invoke(target, args == null ? null : JSON.parseObject(args), callback);
            }
        }
    }

    /**
     * Finds setters by the prop name in UniComponentProp, not by the method name. Reflection
     * unboxes an Integer for an int parameter.
     */
    private void set(String plugin, String prop, Object value) throws Exception {
        Object target = plugins.get(plugin);
        for (Method method : target.getClass().getMethods()) {
            UniComponentProp annotation = method.getAnnotation(UniComponentProp.class);
            if (annotation != null && annotation.name().equals(prop)) {
                method.invoke(target, value);
            }
        }
    }
}
