/*
 * Embeds a live-stream player as a uni-app native component. initComponentHostView builds a
 * TXCloudVideoView and binds one V2TXLivePlayer to it, and the props and JS-callable methods all
 * act on that player. The url, audio and volume fields are shared by setUrl, play and
 * onActivityResume, so values passed to play stay in effect for later play(null, null) calls.
 * Pausing the activity records whether the stream was playing and then stops it, and resume plays
 * again only in that case. Every entry point catches and logs its exceptions, so a null player is
 * logged as an error and does not crash the host.
 */
package com.plugin;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.impl.V2TXLivePlayerImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tool.Strings;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

public class TxPlayer extends UniComponent<TXCloudVideoView> {

    private String TAG = "TxPlayer";
    private TXCloudVideoView view = null;
    private V2TXLivePlayer player = null;
    /**
     * Empty until setUrl or play supplies one; while it is null or empty, play will not start and
     * reports -99.
     */
    private String url = "";
    /**
     * 1 makes a non-empty url start playback as soon as it is set; any other value leaves starting
     * to an explicit play call.
     */
    private int autoPlay = 1;

    /**
     * 0 makes play pause audio right after starting; any other value makes play apply the stored
     * volume instead.
     */
    private int audio = 1;

    /**
     * Applied by play when audio is not 0. Only the volume prop or play's volume key change it;
     * setPlayoutVolume does not.
     */
    private int volume = 30;

    /**
     * Whether the stream played when the activity paused; only then does resume play again.
     */
    private boolean resumePlay = false;

    public TxPlayer(UniSDKInstance uniSDKInstance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(uniSDKInstance, parent, basicComponentData);
    }

    @Override
    protected TXCloudVideoView initComponentHostView(Context context) {
        Log.i(TAG,"-------------------------------initComponentHostView-------------------------------");
        // If a setup call throws, the exception is only logged. The view may still be returned, or
        // null if its own constructor failed, and player may stay null; later methods check for
        // that or end in their catch blocks.
        try {
            view = new TXCloudVideoView(context);
            player = new V2TXLivePlayerImpl(context);
            player.setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFill);
            player.setCacheParams(1.0f,1.0f);
            player.setRenderView(view);
        }catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }
        return view;
    }
    /**
     * Maps degrees onto the player's rotation enum. Only 0, 90, 180 and 270 are matched, so a
     * value such as 45 makes no call and leaves the current rotation as it was.
     */
    @UniComponentProp(name = "rotation")
    public void setRotation(int value){
        Log.i(TAG,"setRotation---------------------------------" + value);
        try{
            if(value == 0){
                player.setRenderRotation(V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation0);
            } else if (value == 90) {
                player.setRenderRotation(V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation90);
            } else if (value == 180) {
                player.setRenderRotation(V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation180);
            } else if (value == 270) {
                player.setRenderRotation(V2TXLiveDef.V2TXLiveRotation.V2TXLiveRotation270);
            }
        } catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }
    }
    /**
     * 1 selects Fit. 0 and every other value, such as 2 or -1, select Fill, which
     * initComponentHostView also sets.
     */
    @UniComponentProp(name = "fillMode")
    public void setFillMode(int value){
        Log.i(TAG,"setRotation---------------------------------" + value);
        try{
            if(value == 0){
                player.setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFill);
            } else if (value == 1) {
                player.setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFit);
            } else {
                player.setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode.V2TXLiveFillModeFill);
            }
        } catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }
    }


    /**
     * Only stored, so it takes effect on the next play and not on a stream that is already
     * running.
     */
    @UniComponentProp(name = "audio")
    public void setAudio(int value){
        try{
            Log.e(TAG,"setAudio---------------------------------" + value);
            audio = value;
        }catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }
    }

    @UniComponentProp(name = "autoPlay")
    public void setAutoPlay(int value){
        try{
            Log.e(TAG,"setAutoPlay---------------------------------" + value);
            autoPlay = value;
        }catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }
    }

    @UniComponentProp(name = "volume")
    public void setVolume(int value){
        try{
            Log.e(TAG,"setVolume---------------------------------" + value);
            volume = value;
        }catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }
    }

    @UniComponentProp(name = "url")
    public void setUrl(String value){
        try{
            Log.e(TAG,"setUrl---------------------------------" + value);
            url = value;
            // 播放
            if(!Strings.isNullOrEmpty(url) && autoPlay == 1){
                // Called with null args and a null callback, so it uses the stored fields and
                // reports nothing. autoPlay is read at this moment, so an autoPlay value applied
                // after url cannot hold back this start.
                play(null,null);
            }
        }catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }
    }
    /**
     * The optional args keys url, audio and volume overwrite the stored fields before starting, so
     * they also hold for later starts from setUrl or resume. The callback gets the code from
     * startPlay, -99 when there is no url or no player, or the caught exception.
     */
    @UniJSMethod(uiThread = false)
    public void play(JSONObject args, UniJSCallback callback){
        try {
            Log.i(TAG,"play---------------------------------" + args);
            if(args != null && args.containsKey("url")){
                url = args.getString("url");
            }

            if(args != null && args.containsKey("audio")){
                // If a key is present with a null value, the unboxing throws, and the catch below
                // passes that exception to the callback.
                audio = args.getInteger("audio");
            }

            if(args != null && args.containsKey("volume")){
                volume = args.getInteger("volume");
            }

            if(url != null && !url.isEmpty() && player != null)
            {
                int ret = player.startPlay(url);
                // Audio is set after startPlay. With audio 0 it is paused through pauseAudio, with
                // no callback; otherwise the stored volume, 30 unless changed, is applied.
                if(audio == 0){
                    pauseAudio(null, null);
                }else{
                    player.setPlayoutVolume(volume);
                }
                if(callback != null){
                    callback.invoke(ret);
                }
            }
            else {
                // 异常情况 -99
                if(callback != null){
                    callback.invoke(-99);
                }
            }

        }catch (Exception ex){
            Log.e(TAG,ex.getMessage());
            if(callback != null){
                callback.invoke(ex);
            }
        }
    }

    /**
     * Reports -1 when there is no player and otherwise the code from stopPlay. The stored url is
     * kept, so play(null, null) can restart the same stream.
     */
    @UniJSMethod(uiThread = false)
    public void stop(JSONObject args, UniJSCallback callback){
        try {
            Log.i(TAG,"stop---------------------------------" + args);
            int ret = -1;
            if(player != null) {
                ret = player.stopPlay();
            }
            if(callback != null){
                callback.invoke(ret);
            }
        }catch (Exception ex){
            Log.e(TAG,ex.getMessage());
            if(callback != null){
                callback.invoke(ex);
            }
        }
    }

    /**
     * Stops playback through onActivityDestroy, which also runs the superclass destroy handling,
     * and reports 0 whatever the stop result was.
     */
    @UniJSMethod(uiThread = false)
    public void recovery(JSONObject args, UniJSCallback callback){
        try {
            Log.i(TAG,"recovery---------------------------------" + args);

            onActivityDestroy();
            if(callback != null){
                callback.invoke(0);
            }
        }catch (Exception ex){
            Log.e(TAG,ex.getMessage());
            if(callback != null){
                callback.invoke(ex);
            }
        }
    }

    /**
     * The audio field is left unchanged, so the next play turns audio back on unless audio is 0.
     */
    @UniJSMethod(uiThread = false)
    public void pauseAudio(JSONObject args, UniJSCallback callback){
        try {
            Log.i(TAG,"pauseAudio---------------------------------" + args);
            int ret = -1;
            if(player != null) {
                ret = player.pauseAudio();
            }
            if(callback != null){
                callback.invoke(ret);
            }
        }catch (Exception ex){
            Log.e(TAG,ex.getMessage());
            if(callback != null){
                callback.invoke(ex);
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public void resumeAudio(JSONObject args, UniJSCallback callback){
        try {
            Log.i(TAG,"resumeAudio---------------------------------" + args);
            int ret = -1;
            if(player != null) {
                ret = player.resumeAudio();
            }
            if(callback != null){
                callback.invoke(ret);
            }
        }catch (Exception ex){
            Log.e(TAG,ex.getMessage());
            if(callback != null){
                callback.invoke(ex);
            }
        }
    }

    /**
     * Null args or a missing volume key make this throw, and the callback then gets the exception.
     * The level is not written to the volume field, so the next play sets it back to that field's
     * value.
     */
    @UniJSMethod(uiThread = false)
    public void setPlayoutVolume(JSONObject args, UniJSCallback callback){
        try {
            Log.i(TAG,"resumeAudio---------------------------------" + args);
            int ret = -1;
            if(player != null) {
                ret = player.setPlayoutVolume(args.getInteger("volume"));
            }
            if(callback != null){
                callback.invoke(ret);
            }
        }catch (Exception ex){
            Log.e(TAG,ex.getMessage());
            if(callback != null){
                callback.invoke(ex);
            }
        }
    }


    /**
     * Replays the stored url if the stream played when the activity paused, whether or not
     * autoPlay is 1. With no url this does nothing.
     */
    @Override
    public void onActivityResume() {
        try {
            Log.i(TAG,"--------------onActivityResume-------------------");
            if(resumePlay){
                play(null,null);
            }
            super.onActivityResume();
        }catch (Exception ex){
            Log.e(TAG,ex.getMessage());
        }
    }

    @Override
    public void onActivityPause() {
        try {
            Log.i(TAG,"--------------onActivityPause-------------------");
            // Read before stop runs, so it reflects the stream while it was still live; only an
            // isPlaying result of 1 counts as playing.
            resumePlay = player != null && player.isPlaying() == 1;
            stop(null,null);
            super.onActivityPause();
        }catch (Exception ex){
            Log.e(TAG,ex.getMessage());
        }
    }

    @Override
    public void onActivityDestroy() {
        try {
            Log.i(TAG,"--------------onActivityDestroy-------------------");
            stop(null,null);
            super.onActivityDestroy();
        }catch (Exception ex){
            Log.e(TAG,ex.getMessage());
        }
    }
}
