/*
 * Runs the barcode scanning screen and acts on whatever text it decodes. onResume creates a fresh
 * CameraManager each time and opens the camera at once if the preview surface still exists, or
 * else waits for surfaceCreated. initCamera opens the camera and creates the
 * CaptureActivityHandler, which other classes reach through getHandler. onPause quits that handler
 * and closes the camera, and onDestroy stops the inactivity timer and releases the beep player. A
 * decode result arrives at handleDecodeResult, which beeps and vibrates, then handleScanText
 * either searches for a friend by key and opens their profile or passes the raw text to
 * ScanResultActivity.
 */
package com.velrizo.setting.zxing.activity;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.Utils;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.contact.ContactRequest;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.ContactEntity;
import com.velrizo.setting.activity.MyQrCodeActivity;
import com.velrizo.setting.activity.PersonalProfileActivity;
import com.velrizo.setting.activity.ScanResultActivity;
import com.velrizo.setting.vm.PersonalProfileViewModel;
import com.velrizo.setting.zxing.camera.CameraManager;
import com.velrizo.setting.zxing.decoding.CaptureActivityHandler;
import com.velrizo.setting.zxing.decoding.InactivityTimer;
import com.velrizo.setting.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

  private static final String TAG = "CaptureActivity";
  private CameraManager cameraManager;
  private CaptureActivityHandler activityHandler;
  /**
   * Set by surfaceCreated and cleared by surfaceDestroyed; onResume reads it to choose between
   * opening the camera now and waiting for the callback.
   */
  private boolean hasSurface;
  private boolean vibrate;
  private Result lastResult;
  private InactivityTimer inactivityTimer;
  private MediaPlayer mediaPlayer;
  private boolean playBeep;
  /**
   * Volume for both left and right channels, applied in initBeepSound.
   */
  private static final float beepVolume = 0.10f;
  /**
   * Vibration length in milliseconds, used by playBeepAndVibrate.
   */
  private static final long vibrateDuration = 200L;
  private Button cancelButton;
  private ViewfinderView viewfinderView;
  FrameLayout cameraBackground;
  private Vector<BarcodeFormat> decodeFormats;
  private Map<DecodeHintType, ?> decodeHints;
  private String characterSet;
  private TopBar topBar;
  /**
   * Intent extra key under which the raw scanned text reaches ScanResultActivity.
   */
  public static final String SCAN_RESULT_EXTRA = "scan_result";


  public CameraManager getCameraManager() {
    return cameraManager;
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_capture);
    topBar = (TopBar) findViewById(R.id.cc_top_bar);
    cameraBackground = (FrameLayout) findViewById(R.id.fl_camera_background);
    viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
    cancelButton = (Button) findViewById(R.id.btn_cancel_scan);
    // Starts false, so the first onResume registers the surface callback instead of opening the
    // camera.
    hasSurface = false;
    inactivityTimer = new InactivityTimer(this);
    setupTopBar();
  }

  private void setupTopBar() {
    TopBarViewModel topVM = new TopBarViewModel();
    topVM.setLeftItem(new TopBarItemVM.TopBarIconItemVM(
            R.drawable.icon_back_white,
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                onBackPressed();
              }
            }));

    topVM.setTitleItem(new TopBarItemVM.TopBarTextItemVM(
            ResUtils.getString(R.string.scan_info),
            ResUtils.getColor(R.color.text_white),
            null));

    topBar.bindViewModel(topVM);
  }

  @Override
  protected void onResume() {
    super.onResume();

    // A new CameraManager on each resume, since onPause closed the previous camera; the viewfinder
    // is pointed at the new one.
    cameraManager = new CameraManager(getApplication());
    viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
    viewfinderView.setCameraManager(cameraManager);
    SurfaceView surfaceView = ((SurfaceView) findViewById(R.id.preview_view));
    SurfaceHolder surfaceHolder = surfaceView.getHolder();

    if (hasSurface) {
      // The activity was paused but not stopped, so the surface still
      // exists. Therefore
      // surfaceCreated() won't be called, so init the camera here.
      initCamera(surfaceHolder);
    } else {
      // Install the callback and wait for surfaceCreated() to init the
      // camera.
      surfaceHolder.addCallback(this);
      // Push buffers are needed for camera preview on old Android versions; later versions set
      // this type by themselves.
      surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    // Reset on each resume, so initCamera passes null formats and character set to a new handler.
    decodeFormats = null;
    characterSet = null;

    playBeep = true;
    AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
    // The beep plays only in normal ringer mode; silent and vibrate modes turn it off.
    if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
      playBeep = false;
    }
    // initBeepSound keeps an existing player, so later resumes reuse the one already prepared.
    initBeepSound();
    vibrate = true;

    // Opens MyQrCodeActivity on top of this screen; the scanner itself keeps running.
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent it=new Intent();
        it.setClass(CaptureActivity.this,MyQrCodeActivity.class);
        CaptureActivity.this.startActivity(it);
      }
    });

  }

  @Override
  protected void onPause() {
    super.onPause();

    // The handler is dropped so initCamera creates a fresh one for the next opened camera.
    if (activityHandler != null) {
      // Quitting and then nulling the handler makes initCamera build a new one after the next
      // resume.
      activityHandler.quit();
      activityHandler = null;
    }

    // cameraManager is set in onResume, which always runs before onPause, so it is not null here.
    cameraManager.closeCamera();


  }

  @Override
  protected void onDestroy() {
    inactivityTimer.shutdown();
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
    super.onDestroy();
  }

  /**
   * A valid barcode has been found, so give an indication of success and show
   * the results.
   */
  public void handleDecodeResult(Result rawResult, Bitmap barcode, float scaleFactor) {
    // Each decode resets the inactivity timer.
    inactivityTimer.onActivity();

    playBeepAndVibrate();

    String resultString = rawResult.getText();
    // Empty text shows a failure toast and opens no screen.
    if (TextUtils.isEmpty(resultString)) {
      Toast.makeText(CaptureActivity.this, "扫描失败!", Toast.LENGTH_SHORT).show();
    } else {
      // 数据返回
      handleScanText(resultString);
    }
  }


  public void handleScanText(String resultString){
    if(resultString != null && Utils.hasKeyPrefix(resultString)){
      // Removes the prefix wherever it occurs, so "com.velrizo.key:abc" becomes the key "abc".
      String key = resultString.replace("com.velrizo.key:","");
      showCentralProgress(ResUtils.getString(R.string.progress_message_searching_friends));
      ContactRequest.searchFriend(key,new HttpCallback(){

        @Override
        public void onSuccess(JSONObject responseJson) {
          CaptureActivity.this.dismissCentralProgress();
          // optJSONObject gives null when "user" is missing, and optInt gives 0 when "isFriend" is
          // missing; both are used as they are.
          JSONObject userJson = responseJson.optJSONObject("user");
          ContactEntity entity = new ContactEntity();
          entity.updateFromJson(userJson);
          entity.setType(responseJson.optInt("isFriend"));
          Intent intent = new Intent(CaptureActivity.this,PersonalProfileActivity.class);
          PersonalProfileViewModel vm = new PersonalProfileViewModel(entity);
          // The view model is kept in CentralDataPivot, and the profile screen receives only the
          // token that stores it.
          intent.putExtra("intent_key_data_token",CentralDataPivot.storeData(vm));
          startActivity(intent);
        }

        @Override
        public void onFailure(HttpRequestError error) {
          Log.d(TAG,error.toString());
          HttpErrorHandler.showErrorToast(error);
          CaptureActivity.this.dismissCentralProgress();
        }
      });
    }else{
      // Text without the key prefix opens the generic result screen under SCAN_RESULT_EXTRA.
      Intent intent = new Intent();
      intent.setClass(this,ScanResultActivity.class);
      intent.putExtra(SCAN_RESULT_EXTRA,resultString);
      startActivity(intent);
      Log.d(TAG,resultString);
    }

  }

  private void initCamera(SurfaceHolder surfaceHolder) {
    if (surfaceHolder == null) {
      throw new IllegalStateException("No SurfaceHolder provided");
    }
    // Guards against opening twice when a surface callback arrives after onResume has already
    // opened the camera.
    if (cameraManager.isOpen()) {
      Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
      return;
    }
    try {
      cameraManager.openCamera(surfaceHolder);
      // If opening throws, no handler is created, and getHandler stays null until a later
      // initCamera succeeds.
      if (activityHandler == null) {
        activityHandler = new CaptureActivityHandler(this, decodeFormats, decodeHints, characterSet, cameraManager);
      }
    } catch (IOException ioe) {
      Log.w(TAG, ioe);
      Toast.makeText(CaptureActivity.this, "无法打开相机!", Toast.LENGTH_SHORT).show();
    } catch (RuntimeException e) {
      Log.w(TAG, "Unexpected error initializing camera", e);
      Toast.makeText(CaptureActivity.this, "无法打开相机!", Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // A null holder is only logged; initCamera below then throws IllegalStateException.
    if (holder == null) {
      Log.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
    }
    // Opens the camera only on the first callback for this surface.
    if (!hasSurface) {
      hasSurface = true;
      initCamera(holder);
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Cleared so the next onResume waits for surfaceCreated before opening the camera.
    hasSurface = false;
  }

  public void drawViewfinder() {
    viewfinderView.drawViewfinder();
  }

  public ViewfinderView getViewfinderView() {
    return viewfinderView;
  }

  /**
   * May be null after onPause or after a failed initCamera.
   */
  public Handler getHandler() {
    return activityHandler;
  }

  private void initBeepSound() {
    // The player is built only when the beep is allowed and none exists yet.
    if (playBeep && mediaPlayer == null) {
      setVolumeControlStream(AudioManager.STREAM_MUSIC);
      mediaPlayer = new MediaPlayer();
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setOnCompletionListener(beepListener);

      AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
      try {
        mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
        file.close();
        mediaPlayer.setVolume(beepVolume, beepVolume);
        mediaPlayer.prepare();
      } catch (IOException e) {
        // After a load failure the player is dropped, and playBeepAndVibrate then skips the sound
        // while still vibrating.
        mediaPlayer.release();
        mediaPlayer = null;
      }
    }
  }

  private void playBeepAndVibrate() {
    if (playBeep && mediaPlayer != null) {
      mediaPlayer.start();
    }
    if (vibrate) {
      Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
      vibrator.vibrate(vibrateDuration);
    }
  }

  /**
   * When the beep has finished playing, rewind to queue up another one.
   */
  private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
      // Rewinding lets the next start play the beep from its beginning.
      mediaPlayer.seekTo(0);
    }
  };
}
