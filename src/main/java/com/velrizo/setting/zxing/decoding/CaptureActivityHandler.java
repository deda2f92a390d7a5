/*
 * Runs a frame-by-frame decode loop through messages sent to this handler. The constructor builds
 * a MultiFormatReader with merged hints and asks CameraManager for the first frame. Each DECODE
 * message carries one frame's bytes, width and height. A miss requests the next frame, while a hit
 * goes to the activity and ends the loop. The state field gates the loop: only PREVIEW decodes,
 * and quit drops queued frames. Points the reader reports while decoding are passed to the
 * activity's viewfinder.
 */
package com.velrizo.setting.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.velrizo.setting.zxing.activity.CaptureActivity;
import com.velrizo.setting.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Asks the camera for preview frames and decodes each one until a barcode is found, then hands the
 * result to CaptureActivity.
 */
public final class CaptureActivityHandler extends Handler {

  /**
   * Message code given to CameraManager.requestPreviewFrame; handleMessage ignores any other what
   * value.
   */
  private static final int DECODE = 1;

  private enum State {
    PREVIEW,
    SUCCESS,
    DONE
  }

  private final CaptureActivity activity;
  private final CameraManager cameraManager;
  private final MultiFormatReader multiFormatReader;
  private State state;

  public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
                                Map decodeHints, String characterSet, CameraManager cameraManager) {
    this.activity = activity;
    this.cameraManager = cameraManager;
    // The caller's hints are copied first, so the formats, character set and callback put here
    // override the same keys.
    Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    if (decodeHints != null) {
      hints.putAll(decodeHints);
    }
    if (decodeFormats != null && !decodeFormats.isEmpty()) {
      hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
    }
    if (characterSet != null) {
      hints.put(DecodeHintType.CHARACTER_SET, characterSet);
    }
    // The reader calls this during decoding; the viewfinder may be absent, hence the null check.
    hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
      @Override
      public void foundPossibleResultPoint(ResultPoint point) {
        if (CaptureActivityHandler.this.activity.getViewfinderView() != null) {
          CaptureActivityHandler.this.activity.getViewfinderView().addPossibleResultPoint(point);
        }
      }
    });
    multiFormatReader = new MultiFormatReader();
    multiFormatReader.setHints(hints);
    // SUCCESS here only lets the guard in restartPreviewAndDecode pass once, which requests the
    // first frame.
    state = State.SUCCESS;
    restartPreviewAndDecode();
  }

  @Override
  public void handleMessage(Message message) {
    // Frames arriving after a hit or quit are dropped, and since no new frame is requested the
    // loop stops.
    if (message.what != DECODE || state != State.PREVIEW) {
      return;
    }
    byte[] data = (byte[]) message.obj;
    int width = message.arg1;
    int height = message.arg2;
    // The crop covers the whole frame (left 0, top 0, full width and height) with no mirroring.
    PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
    Result rawResult = null;
    try {
      rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
    } catch (ReaderException re) {
      // no barcode in this frame
    } finally {
      // Reset after every attempt, hit or miss, so nothing from this frame carries into the next.
      multiFormatReader.reset();
    }
    if (rawResult != null) {
      // Set before the hand-off so any DECODE still queued is ignored.
      state = State.SUCCESS;
      int[] pixels = source.renderThumbnail();
      int thumbWidth = source.getThumbnailWidth();
      int thumbHeight = source.getThumbnailHeight();
      // The last argument is the thumbnail scale, e.g. a 320-wide thumbnail of a 640-wide frame
      // gives 0.5.
      Bitmap barcode = Bitmap.createBitmap(pixels, 0, thumbWidth, thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
      activity.handleDecodeResult(rawResult, barcode, (float) thumbWidth / width);
    } else {
      // Only one frame is in flight at a time: the next is asked for after this one is done.
      cameraManager.requestPreviewFrame(this, DECODE);
    }
  }

  public void quit() {
    // DONE also blocks restartPreviewAndDecode, which acts only from SUCCESS.
    state = State.DONE;
    removeMessages(DECODE);
  }

  private void restartPreviewAndDecode() {
    if (state == State.SUCCESS) {
      state = State.PREVIEW;
      cameraManager.requestPreviewFrame(this, DECODE);
      activity.drawViewfinder();
    }
  }
}
