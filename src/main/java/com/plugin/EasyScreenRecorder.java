/*
 * Records the screen to an MP4 file and saves JPEG screenshots for a uni-app page, answering
 * JavaScript through callbacks that carry a resp code. startRecord checks the shared state, builds
 * the output path and asks the user for capture permission. onActivityResult takes the answer and,
 * on Android 8.0 and later, hands it to EasyService, which passes the projection back through
 * recordScreenAfterNotifyUser. That method sizes the video, prepares a MediaRecorder, mirrors the
 * screen into it and starts it, and stopRecord releases all of it. A resp of 0 means no reply is
 * sent yet, because a later step will answer.
 */
package com.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.tool.Maths;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.ByteBuffer;

/**
 * uni-app module whose state is all static, so every instance shares one recording at a time, and
 * EasyService can reach it without an instance. The recording flag goes from -1 to 0 in
 * startRecord, then to 1 once recording starts, and back to -1 on cancel, a failed start or
 * stopRecord.
 */
public class EasyScreenRecorder extends UniModule{
    /**
     * Tag for the step logs; the error and callback logs use the literal "TAG" instead.
     */
    private static String TAG="EasyScreenRecorder";
    //-1：未开始  0：请求录屏  1：录制中
    private static int recording=-1;
    /**
     * Passed to startActivityForResult and checked again in onActivityResult to pick out the
     * capture answer from other results.
     */
    private static int recordScreenRequestCode=100;
    /**
     * Public so EasyService can reach them; activity is set by startRecord and screenShot and is
     * used by every later step.
     */
    public static Activity activity=null;
    public static MediaProjectionManager projectionManager=null;
    public static Intent captureIntent=null;
    public static MediaProjection mediaProjection=null;
    public static MediaRecorder mediaRecorder = null;
    private static VirtualDisplay virtualDisplay = null;
    /**
     * Defaults only, since recordScreenAfterNotifyUser overwrites width, height and dpi from the
     * display before each recording.
     */
    private static int width=720;
    private static int height=1280;
    private static int dpi =0;
	/**
	 * Base name for the video file and for the path stopRecord returns; it stays set between calls
	 * until stopRecord clears it.
	 */
	private static String fileName;
    /**
     * Callback of the latest startRecord call, kept so the asynchronous steps that follow can
     * answer it.
     */
    private static UniJSCallback callback;  

     // 带回调，返回值使用callback.invoke
    @UniJSMethod(uiThread = true)
    public void startRecord(JSONObject options, UniJSCallback callback) {
        // resp 0 marks "answer later"; the finally block invokes the callback only when a branch
        // changed resp.
        JSONObject respUni =new JSONObject();  
        respUni.put("resp", 0);  
        respUni.put("msg", "");         
        try {
            Log.i(TAG, "===========startRecord========="+options);
            // Falls back to mWXSDKInstance when the uni-app instance gives no context.
            activity= (Activity)mUniSDKInstance.getContext();
            if(activity==null) //mWXSDKInstance
                activity= (Activity)mWXSDKInstance.getContext();
	        // A call made while permission is pending leaves resp at 0 and gets no reply, but the
	        // finally block still stores its callback, so the eventual result goes to this newest
	        // caller.
	        if (recording == 0) {
	            respUni.put("resp", 0);
	            respUni.put("msg", "等待用户确认录屏");
	            return   ;
	        } else if (recording == 1) {
	            respUni.put("resp", 1);
	            respUni.put("msg", "正在录制中，请勿重复操作");
	            return  ;
	        }

	          // 生成路径字符串
	        if (options!=null &&  options.containsKey("fileName") ) 
	            fileName=options.getString("fileName");
	        
	        
	        // Without a fileName option the name from an earlier call is kept. stopRecord clears it
	        // afterwards.
	        String filePath =   getRecorderDir(   fileName   , ".mp4");
	        if(filePath==null){
	            respUni.put("resp", -1);
	            respUni.put("msg", "系统存储未挂载");
	            return ;
	        }

            // recording becomes 0 only after the permission screen is launched, so any failure
            // before this point leaves the state at -1.
            if (activity != null) {
                projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                captureIntent =projectionManager.createScreenCaptureIntent();
                activity.startActivityForResult(captureIntent,recordScreenRequestCode); //后续事件处理在onActivityResult中回调
                recording=0;
            } else {
                respUni.put("resp", -1);
                respUni.put("msg", "获取主面板失败，请联系客服");
            }
		   
        }
        catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "===========error=========", e);
            respUni.put("resp", -1);
            respUni.put("msg", "系统异常："+e.getMessage());    
        } finally {
            // The static callback is replaced on every call, including calls turned away by the
            // state checks above.
            this.callback=callback;
	        // 返回
            if(callback!=null && respUni.getInteger("resp")!=0) {
                Log.i("TAG", "call back===========" + JSONObject.toJSONString(respUni));
                callback.invoke(respUni);
            }
        
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        JSONObject respUni =new JSONObject();  
        respUni.put("resp", 0);  
        respUni.put("msg", "");  
        try {
            Log.i(TAG, requestCode+"===========onActivityResult========="+resultCode);
            super.onActivityResult(requestCode, resultCode, data);
            // Only the capture request with RESULT_OK goes on. A denial of it resets the state and
            // reports a cancel; other request codes are not this module's.
            if (requestCode == recordScreenRequestCode && resultCode == Activity.RESULT_OK) {
                // Android 8.0及以上，通过前台服务获取MediaProjection
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                    // On Android 8.0 and later the projection is taken inside the foreground
                    // service; the result code and intent travel as extras. resp stays 0 here
                    // because recordScreenAfterNotifyUser sends the reply.
                    Intent newIntent = new Intent(activity, EasyService.class);
                    newIntent.putExtra("code", resultCode);
                    newIntent.putExtra("data", data);
                    activity.startForegroundService(newIntent);
                } else {
                    // 直接开始录屏
                    mediaProjection = projectionManager.getMediaProjection(resultCode, data);
                    recordScreenAfterNotifyUser(mediaProjection);
                }
            } else if (requestCode == recordScreenRequestCode) {
                Log.i(TAG, "===========用户取消了录屏=========");
                recording=-1;
                respUni.put("resp", -1);
                respUni.put("msg", "用户取消了录屏");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "===========error=========", e);
            respUni.put("resp", -1);
            respUni.put("msg", e.getMessage());
        } finally {
	        // 返回
            if(callback!=null && respUni.getInteger("resp")!=0) {
                Log.i("TAG", "call back===========" + JSONObject.toJSONString(respUni));
                callback.invoke(respUni);
            }
            
        }
    }
    /**
     * Mirrors the projection into an ImageReader and writes the first frame as a JPEG named after
     * fileName. It returns true as soon as the virtual display exists, before any image has
     * arrived.
     */
    private static boolean screenShotWhenRecord(int width,int height){
        final String filePath = getRecorderDir(fileName,   ".jpg") ;
        try {
            ImageReader mImageReader = ImageReader.newInstance(width, height, ImageFormat.JPEG, 1);
            mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() { // 可以在这里处理拿到的Image
                @Override
                public void onImageAvailable(ImageReader mImageReader) {
                    Log.i("TAG", "===========onImageAvailable========="  );
                    try {
                        Image image = mImageReader.acquireLatestImage();  // 需要对应的 Image.close() 调用来释放该对象
                        Image.Plane[] planes = image.getPlanes();
                        ByteBuffer buffer = planes[0].getBuffer();
                        int pixelStride = planes[0].getPixelStride(); // 每个像素的间距
                        int rowStride = planes[0].getRowStride();  // 总宽度
                        // Rows can carry padding beyond the visible pixels. With rowStride 2944,
                        // pixelStride 4 and width 720, rowPadding is 2944 - 2880 = 64, so the
                        // bitmap is made 720 + 64/4 = 736 pixels wide to take the raw buffer, and
                        // the next step crops it back to 720.
                        int rowPadding = rowStride - pixelStride * width; // 因此需要计算出有效宽度，即步幅和填充（就是rowPadding）的函数。
                        Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);  // 创建原有大小的Bitmap，根据 图片 和 填充 的宽度
                        bitmap.copyPixelsFromBuffer(buffer);
                        Bitmap bitmap_ok = Bitmap.createBitmap(bitmap, 0, 0, width, height); // 根据之前保存的宽和高，重新创建有效大小的图片

                        // 保存图片
                        if (image != null) {
                            File f = new File(filePath);
                            FileOutputStream fo = new FileOutputStream(f);
                            bitmap_ok.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                            fo.flush();
                            fo.close();
                            image.close();
                           
                        }
                        Log.i("TAG", "===========onImageAvailable==finish======="  );

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("TAG", "===========error=========", e);
                    }

                }
            }, null);

            // The display is not kept in a field; its frames go to the reader's surface.
            mediaProjection.createVirtualDisplay("mediaProjection", width, height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface() , null, null);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "===========error=========", e);
        }
        return false;
    }
     //用户同意录屏后，正式开始进行录屏
    public static void  recordScreenAfterNotifyUser(MediaProjection mediaProjection ){
        // Called on an accepted capture, either from onActivityResult before Android 8.0 or from
        // EasyService afterwards. Success answers the stored callback with resp 1, failure with
        // -1.
        JSONObject respUni =new JSONObject();  
        respUni.put("resp", 0);  
        respUni.put("msg", "");         
        try {
            
            EasyScreenRecorder.mediaProjection = mediaProjection;

            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            dpi = dm.densityDpi;
            int orientation=activity.getResources().getConfiguration().orientation;
            // At 320 dpi or more the size starts at 720×1280, swapped to 1280×720 in landscape;
            // lower densities start at the full screen pixel size.
            if(dpi>=320){ //HD
                width=(orientation==Configuration.ORIENTATION_LANDSCAPE)?1280:720;
                height=(orientation==Configuration.ORIENTATION_LANDSCAPE)?720:1280;
            }else{
                width=dm.widthPixels;
                height=dm.heightPixels;
            }
            Log.i("TAG", "before============================="+width+":"+height);
            // The size is then cut to the screen's height-to-width ratio. A 1080×2340 portrait
            // screen at 440 dpi starts at 720×1280 with HWRate 2.1667; 1280 / 2.1667 is about
            // 590.8, so width becomes 590 and height stays 1280. At most one side is reduced.
            BigDecimal HWRate=Maths.div(new BigDecimal(dm.heightPixels),new BigDecimal(dm.widthPixels),4);
            if(width>Maths.div(new BigDecimal(height),HWRate).intValue() ){ //宽度太大
                width=Maths.div(new BigDecimal(height),HWRate).intValue();
            }else if(height>Maths.mul(new BigDecimal(width),HWRate).intValue() ){ //高度太大
                height=Maths.mul(new BigDecimal(width),HWRate).intValue(); 
            }
            Log.i("TAG", "after============================="+width+":"+height);
            
            // 初始化录屏对象，并开始录屏
            initRecorder();
            // The virtual display draws into the recorder's input surface, which exists only after
            // prepare() in initRecorder, so this must run after it and before start().
            virtualDisplay = createVirtualDisplay();
            mediaRecorder.start();
            // State 1 lets stopRecord run its teardown and makes startRecord refuse a second
            // start.
            recording=1;
            respUni.put("resp",  recording);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "===========error=========", e);
            respUni.put("resp", -1);
            respUni.put("msg", e.getMessage());
            // Back to -1 so startRecord can ask again, and what was made so far is let go.
            recording=-1;
            if(virtualDisplay!=null){
                virtualDisplay.release();
                virtualDisplay = null;
            }
            if(mediaRecorder!=null){
                mediaRecorder.release();
                mediaRecorder = null;
            }
            if(EasyScreenRecorder.mediaProjection!=null){
                EasyScreenRecorder.mediaProjection.stop();
                EasyScreenRecorder.mediaProjection = null;
            }
            // Also ends the foreground service that obtained the projection.
            activity.stopService(new Intent(activity, EasyService.class));
        } finally {
            // 返回
            if(callback!=null && respUni.getInteger("resp")!=0){
                Log.i("TAG", "call back===========" + JSONObject.toJSONString(respUni));
                callback.invoke(respUni);
            }
        }

    }
    //录制的核心初始化
    private static void  initRecorder() throws IOException{
        // MediaRecorder requires this order: sources, then output format, then size, encoders and
        // rates, then prepare(). Exceptions are logged and thrown on, so the caller answers them.
        try {
	        mediaRecorder = new MediaRecorder();
	        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE); //视频源
	        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);  //音频源
	        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); //输出格式
	        mediaRecorder.setVideoSize(width, height);   //视频尺寸
	        // Video at 4 MiB per second and 30 frames per second; audio is mono AAC at 44.1 kHz
	        // and 128 kbit/s.
	        mediaRecorder.setVideoEncodingBitRate(4 * 1024 * 1024); // 比特率
	        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264); //视频编码
	        mediaRecorder.setVideoFrameRate(30);  //视频帧
	        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);  // 音频编码
	        mediaRecorder.setAudioSamplingRate(44100);
	        mediaRecorder.setAudioEncodingBitRate(128 * 1000);
	        mediaRecorder.setAudioChannels(1);  // 声道
	        //把录制文件存放到应用外部文件目录
	        mediaRecorder.setOutputFile(getRecorderDir(fileName   , ".mp4"));
	
	        mediaRecorder.prepare();
        
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "===========error=========", e);
            throw e;
        }
    }
    //生成存储路径
    private static String getRecorderDir(final String filename,final String suffix) {
        // Returns <external files dir>/<filename><suffix>, such as ".../demo.mp4". It returns null
        // when storage is not mounted or anything throws. A null filename becomes the text "null"
        // in the path.
        try {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                Log.i(TAG, "===========getRecorderDir no mount=========");
                return null;
            }

            // The app's own directory on external storage, created below if it is absent.
            String directory =activity.getExternalFilesDir("").getAbsolutePath()  ;
            Log.i(TAG, "===========directory========="+directory);
            File folder = new File(directory);
            // A failed mkdir is only logged; the path is returned either way.
            boolean success = true;
            if (!folder.exists()) {
                success = folder.mkdir();
            }
            final String filePath = directory + File.separator + filename + suffix;
            Log.i(TAG, success+"===========getRecorderDir 1========="+ filePath);
            File f = new File(filePath);
            if(f.exists())
                Log.i(TAG, "===========file exists 1=========");

            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "===========error=========", e);
            return null;
        }
    }
    //创建以MediaRecorder为输出的VirtualDisplay
    private static VirtualDisplay createVirtualDisplay() {
        try {
            // Android 14+ refuses createVirtualDisplay until a callback is registered.
            mediaProjection.registerCallback(new MediaProjection.Callback() {}, null);
            // Any exception yields null, which recordScreenAfterNotifyUser stores as the virtual
            // display.
            return mediaProjection.createVirtualDisplay("mediaProjection", width, height, dpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mediaRecorder.getSurface(), null, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "===========error=========", e);
            return null;
        }
    }

    // 带回调，返回值使用callback.invoke
    @UniJSMethod(uiThread = true)
    public void stopRecord(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, mediaRecorder+"===========stopRecord========="+options);
        JSONObject  data =new JSONObject(); 
        data.put("resp", 0);   
        try {
            // State -1 means there is nothing to stop. Both 0 (permission pending) and 1 take the
            // teardown branch and report resp 1 with the video path unless stop() fails.
            if (recording==-1){
                data.put("resp", -1);     
                data.put("msg", "失败，未开始录制"); 
            } else {
                data.put("resp", 1);     
                data.put("msg", "");
                // The path is built here because fileName is cleared in the finally block.
                String filePath =  getRecorderDir (fileName   , ".mp4");
                data.put("video", filePath);  
                data.put("image", "");  
	            // The virtual display is released first, so no frames reach the recorder surface
	            // while it stops.
	            if( virtualDisplay!=null){
	                virtualDisplay.release();
	                virtualDisplay = null;
	            }
	            if(  mediaRecorder!=null){
	                // stop() throws when the recording got no frames, as right after the start:
	                // that is answered as a failure, and the teardown goes on.
	                try {
	                    mediaRecorder.stop();
	                } catch (RuntimeException e) {
	                    data.put("resp", -1);
	                    data.put("msg", e.getMessage());
	                }
	                mediaRecorder.release();
	                mediaRecorder = null;
	            }
                // this.mediaProjection reaches the same static field.
                if(  this.mediaProjection!=null){
                    this.mediaProjection.stop();
                    this.mediaProjection = null;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "===========error=========", e);
        }finally {
           try {
               // The foreground service is started only on Android 8.0 and later, so it is stopped
               // only there.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                   Intent newIntent = new Intent(activity, EasyService.class);
                   activity.stopService(newIntent);
               }
           }catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "===========error=========", e);
            }
           // Runs even when the teardown threw, so a new recording can always be started; the
           // callback is always answered.
           recording=-1;
           fileName=null;            
           //返回
           if(callback!=null) { 
                Log.i("TAG",   "call back===========" +  JSONObject.toJSONString(data) ); 
                callback.invoke(data);         
           }
        }
    }

    @UniJSMethod(uiThread = true)
    public void screenShot(JSONObject options, UniJSCallback callback) { // 带回调，返回值使用callback.invoke
        Log.i(TAG, mediaRecorder+"===========screenShot========="+options);
        JSONObject data =new JSONObject(); 
        data.put("resp", 0);   
        try {
            // A local variable hides the static fileName, so a screenshot never changes the
            // recording's name; without the option the file is ".../image.jpg".
            String fileName="image";
            if (options!=null &&  options.containsKey("fileName") ) 
	            fileName=options.getString("fileName");
            
            activity= (Activity)mUniSDKInstance.getContext();
            if(activity==null) //mWXSDKInstance
                activity= (Activity)mWXSDKInstance.getContext();
           
            // Captures the drawing cache of this activity's own window, so only the app's views
            // are saved and no projection or permission is needed.
            View view = activity.getWindow().getDecorView();
            // 设置是否可以进行绘图缓存
            view.setDrawingCacheEnabled(true);
            // 强制构建绘图缓存
            view.buildDrawingCache();
            String filePath =  getRecorderDir (fileName,  ".jpg");
            Bitmap screenBitmap  = view.getDrawingCache();
            // With no cache bitmap, resp stays 0 and the callback still receives it.
            if (screenBitmap != null) {
                File f = new File(filePath);
                FileOutputStream fo = new FileOutputStream(f);
                screenBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
                fo.flush();
                fo.close();
                data.put("resp", 1);   
                data.put("filePath", filePath);    
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "===========error=========", e);
            data.put("resp", -1);     
            data.put("msg", e.getMessage());
        }finally {
            // 返回
            if (callback!=null){
                Log.i("TAG",   "call back===========" +  JSONObject.toJSONString(data) ); 
                callback.invoke(data);    
            }
        
        }
    }    
}
