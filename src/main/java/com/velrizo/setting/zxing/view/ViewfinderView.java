/*
 * Draws the scan overlay whenever drawViewfinder invalidates the view. Nothing is drawn until
 * setCameraManager has been called. Then it masks four bands around the framing rectangle,
 * outlines it, and dots the points collected since the last draw. addPossibleResultPoint can be
 * called from another thread, so the point list is swapped under the object's lock.
 */
package com.velrizo.setting.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.velrizo.setting.zxing.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Darkens the preview outside the framing rectangle and marks the points the decoder has found.
 */
public final class ViewfinderView extends View {

  /**
   * Alpha 0x60 makes the black mask translucent.
   */
  private static final int MASK_COLOR = 0x60000000;
  private static final int FRAME_COLOR = 0xFF1FB3E2;
  private static final int POINT_COLOR = 0xC0FFBD21;

  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private CameraManager cameraManager;
  /**
   * Replaced on each draw, so each point is drawn only once.
   */
  private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>(5);

  public ViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setCameraManager(CameraManager cameraManager) {
    this.cameraManager = cameraManager;
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (cameraManager == null) {
      return;
    }
    Rect frame = cameraManager.getFramingRect();
    int width = canvas.getWidth();
    int height = canvas.getHeight();
    paint.setColor(MASK_COLOR);
    // The +1 offsets leave the frame's right and bottom edge pixels unmasked, under the outline
    // drawn next.
    canvas.drawRect(0, 0, width, frame.top, paint);
    canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
    canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
    canvas.drawRect(0, frame.bottom + 1, width, height, paint);
    paint.setColor(FRAME_COLOR);
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawRect(frame, paint);
    paint.setStyle(Paint.Style.FILL);
    List<ResultPoint> points;
    // The old list is handed off here and read outside the lock, while new points go into the
    // fresh list.
    synchronized (this) {
      points = possibleResultPoints;
      possibleResultPoints = new ArrayList<ResultPoint>(5);
    }
    paint.setColor(POINT_COLOR);
    for (ResultPoint point : points) {
      canvas.drawCircle(point.getX(), point.getY(), 6.0f, paint);
    }
  }

  public void drawViewfinder() {
    invalidate();
  }

  public synchronized void addPossibleResultPoint(ResultPoint point) {
    possibleResultPoints.add(point);
  }
}
