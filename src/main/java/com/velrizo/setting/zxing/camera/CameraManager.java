package com.velrizo.setting.zxing.camera;

import android.app.Application;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the device camera for CaptureActivity, shows its preview on the SurfaceView and hands single
 * preview frames to the decode handler.
 */
public class CameraManager {

  private final Application context;
  private Camera camera;
  private Point cameraResolution;
  private boolean previewing;
  private Handler previewHandler;
  private int previewMessage;

  public CameraManager(Application context) {
    this.context = context;
  }

  public void openCamera(SurfaceHolder holder) throws IOException {
    Camera theCamera = camera;
    if (theCamera == null) {
      theCamera = Camera.open();
      if (theCamera == null) {
        throw new IOException("No camera");
      }
      camera = theCamera;
    }
    theCamera.setPreviewDisplay(holder);
    Camera.Size size = theCamera.getParameters().getPreviewSize();
    cameraResolution = new Point(size.width, size.height);
    theCamera.startPreview();
    previewing = true;
  }

  public boolean isOpen() {
    return camera != null;
  }

  public void closeCamera() {
    if (camera != null) {
      if (previewing) {
        camera.setOneShotPreviewCallback(null);
        camera.stopPreview();
        previewing = false;
      }
      camera.release();
      camera = null;
    }
    previewHandler = null;
  }

  public Camera getCamera() {
    return camera;
  }

  public Point getCameraResolution() {
    return cameraResolution;
  }

  /**
   * The next preview frame is sent to the handler as message {@code what}, with the frame size in
   * arg1/arg2 and the YUV bytes as obj.
   */
  public void requestPreviewFrame(Handler handler, int what) {
    if (camera != null && previewing) {
      previewHandler = handler;
      previewMessage = what;
      camera.setOneShotPreviewCallback(previewCallback);
    }
  }

  /**
   * The square in the middle of the screen where the barcode should be held.
   */
  public Rect getFramingRect() {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
    int left = (metrics.widthPixels - side) / 2;
    int top = (metrics.heightPixels - side) / 2;
    return new Rect(left, top, left + side, top + side);
  }

  private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
      Handler handler = previewHandler;
      if (handler != null && cameraResolution != null) {
        handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
        previewHandler = null;
      }
    }
  };
}
