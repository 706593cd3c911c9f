/*
 * Embeds an on-demand video player as a uni-app native component. initComponentHostView builds a
 * TXCloudVideoView and binds one TXVodPlayer to it, and the props and JS-callable methods all act
 * on that player. Each start turns looping on and applies the audio flag by muting or unmuting.
 * The url and audio fields are shared by setUrl, play and onActivityResume, so values passed to
 * play stay in effect for later play(null, null) calls. Pausing the activity records whether
 * playback was running and then stops it, and resume plays again only in that case.
 */
package com.plugin;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tool.Strings;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

public class TxVideo extends UniComponent<TXCloudVideoView> {

    private String TAG = "TxVideo";
    private TXCloudVideoView view = null;
    private TXVodPlayer player = null;
    private String url = "";
    /**
     * 1 makes a non-empty url start playback as soon as it is set; any other value leaves starting
     * to an explicit play call.
     */
    private int autoPlay = 1;

    /**
     * Read on every play: 0 mutes and any other value unmutes.
     */
    private int audio = 1;

    /**
     * Whether playback ran when the activity paused; only then does resume play again.
     */
    private boolean resumePlay = false;

    public TxVideo(UniSDKInstance uniSDKInstance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(uniSDKInstance, parent, basicComponentData);
    }
    
    @Override
    protected TXCloudVideoView initComponentHostView(Context context) {
        Log.i(TAG,"-------------------------------initComponentHostView-------------------------------");
        // If a setup call throws, the exception is only logged and player may stay null. The
        // methods check for that or end in their catch blocks.
        try {
            view = new TXCloudVideoView(context);
            player = new TXVodPlayer(context);
            player.setRenderMode(1);
            player.setPlayerView(view);
        }catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }
        return view;
    }
    /**
     * 0 gives 0 degrees; any other value, such as 90 or 180, gives 270.
     */
    @UniComponentProp(name = "rotation")
    public void setRotation(int value){
        Log.i(TAG,"setRotation---------------------------------" + value);
        try{
            if(value == 0){
                player.setRenderRotation(0);
            } else {
                player.setRenderRotation(270);
            }
        } catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }
    }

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

    @UniComponentProp(name = "url")
    public void setUrl(String value){
        try{
            Log.i(TAG,"setUrl---------------------------------" + value);
            url = value;
            // 播放
            if(!Strings.isNullOrEmpty(url) && autoPlay == 1){
               // Uses the stored url and audio fields with no callback. autoPlay is read at this
               // moment, so an autoPlay value applied after url cannot hold back this start.
               play(null,null);
            }
        }catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }
    }

    // 播放
    @UniJSMethod(uiThread = false)
    public void play(JSONObject args, UniJSCallback callback){
        try {
            Log.i(TAG,"play---------------------------------" + args);
            if(args != null && args.containsKey("url")){
                url = args.getString("url");
            }

            if(args != null && args.containsKey("audio")){
                audio = args.getInteger("audio");
            }

            if(url != null && !url.isEmpty() && player != null)
            {
                int ret = player.startPlay(url);
                // Set after every start, so each stream plays in a loop.
                player.setLoop(true);
                // Every play settles mute from the audio field, so a mute set through pauseAudio
                // is undone by the next play unless audio is 0.
                if(audio == 0){
                    pauseAudio(null, null);
                }else{
                    resumeAudio(null, null);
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

    // 停止
    @UniJSMethod(uiThread = false)
    public void stop(JSONObject args, UniJSCallback callback){
        try {
            Log.i(TAG,"stop---------------------------------" + args);
            int ret = -1;
            if(player != null) {
                ret = player.stopPlay(false);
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
     * The player gives no code here, so 1 is reported whenever a player exists and -1 otherwise.
     * The audio field is left unchanged.
     */
    @UniJSMethod(uiThread = false)
    public void pauseAudio(JSONObject args, UniJSCallback callback){
        try {
            Log.i(TAG,"pauseAudio---------------------------------" + args);
            int ret = -1;
            if(player != null) {
                player.setMute(true);
                ret = 1;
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
     * Reports 1 or -1 in the same way as pauseAudio, and leaves the audio field unchanged.
     */
    @UniJSMethod(uiThread = false)
    public void resumeAudio(JSONObject args, UniJSCallback callback){
        try {
            Log.i(TAG,"resumeAudio---------------------------------" + args);
            int ret = -1;
            if(player != null) {
                player.setMute(false);
                ret = 1;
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
     * The level is not stored, so play never applies it again.
     */
    @UniJSMethod(uiThread = false)
    public void setPlayoutVolume(JSONObject args, UniJSCallback callback){
        try {
            Log.i(TAG,"resumeAudio---------------------------------" + args);
            int ret = -1;
            if(player != null) {
                player.setAudioPlayoutVolume(args.getInteger("volume"));
                ret = 1;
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
            // Read before stop runs, so it reflects whether the video was playing while it was
            // still live.
            resumePlay = player != null && player.isPlaying();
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
