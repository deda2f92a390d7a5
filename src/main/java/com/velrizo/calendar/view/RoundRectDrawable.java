/*
 * Draws one of four shapes, chosen at construction: a filled circle, a circle with a ring, a
 * filled rounded rectangle, or a rounded rectangle with a border. The setters only store sizes,
 * offsets, colors and stroke width. draw reads them each time, so they must be set before drawing.
 * Positions start at offsetX and offsetY, and the drawable's bounds are not used. setAlpha scales
 * each color's own alpha through applyColor, and a color filter goes straight to the shared paint.
 */
package com.velrizo.calendar.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class RoundRectDrawable extends Drawable {

    public enum RoundRectType {
        RoundSolid,     // 实心圆形
        RoundStroke,    // 带边框的圆形
        RoundRectSolid, // 实心圆角矩形
        RoundRectStroke // 带边框的圆角矩形
    }

    /**
     * Fixed at construction; it selects the branch taken in draw.
     */
    private RoundRectType type;

    private int width;                 // Width
    private int height;                // Height
    private int solidColor = 0;        // Solid color
    private int strokeColor = 0;       // 边框颜色
    private int cornerRadius = 0;      // 圆角角度
    private int offsetX = 0;           // X轴偏移
    private int offsetY = 0;           // Y轴偏移
    private int strokeWidth = 0;       // 宽度

    private Paint paint = new Paint();
    /**
     * Drawable-level alpha, 0 to 255, combined with each color's own alpha when drawing.
     */
    private int alpha = 255;

    public RoundRectDrawable(RoundRectType type) {
        this.type = type;
    }

    /**
     * 圆角角度
     */
    public void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * 正方形大小
     */
    public void setSquareSize(int squareSize) {
        this.width = this.height = squareSize;
    }

    /**
     * 设置长方形宽、高
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * 设置相同偏移
     */
    public void setUniformOffset(int offset) {
        this.offsetX = this.offsetY = offset;
    }

    /**
     * 设置不同偏移
     */
    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * 设置填充颜色
     */
    public void setSolidColor(int solidColor) {
        this.solidColor = solidColor;
    }

    /**
     * 设置边框颜色
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /**
     * 设置边框大小
     */
    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    private void applyColor(int color) {
        paint.setColor(color);
        // Multiplies the color's alpha by the drawable alpha, e.g. a color alpha of 200 with an
        // alpha of 128 gives 200 * 128 / 255 = 100 in integer math.
        paint.setAlpha(Color.alpha(color) * alpha / 255);
    }



    @Override
    public void draw(Canvas canvas) {
        paint.setAntiAlias(true);

        switch (type) {
            // 实心圆形
            case RoundSolid: {
                applyColor(solidColor);
                paint.setStyle(Paint.Style.FILL);
                // Only width sets the radius, and the center uses integer halves, e.g. a width of
                // 9 gives center 4 and radius 4.
                canvas.drawCircle(width / 2 + offsetX, height / 2 + offsetY, width / 2, paint);
                break;
            }
            // 圆圈
            case RoundStroke: {
                applyColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                // The stroke is centered on a radius inset by half its width, so it meets the fill
                // circle drawn afterwards.
                canvas.drawCircle(width / 2 + offsetX, height / 2 + offsetY, width / 2 - strokeWidth / 2f, paint);

                applyColor(solidColor);
                paint.setStyle(Paint.Style.FILL);
                // The fill circle is inset by the full stroke width, e.g. a stroke of 4 on a width
                // of 40 gives a fill radius of 16, while the ring covers radii 16 to 20.
                canvas.drawCircle(width / 2 + offsetX, height / 2 + offsetY, width / 2 - strokeWidth, paint);
                break;
            }
            // 实心圆角矩形
            case RoundRectSolid: {
                applyColor(solidColor);
                // The offsets move the whole rectangle; its size stays width by height.
                RectF rectFAll = new RectF(offsetX, offsetY, width + offsetX, height + offsetY);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(rectFAll, cornerRadius, cornerRadius, paint);
                break;
            }
            // 圆角矩形
            case RoundRectStroke: {
                // Stroke
                applyColor(strokeColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(strokeWidth);
                // Inset by half the stroke width, so the stroke meets the fill drawn afterwards.
                float inset = strokeWidth / 2f;
                RectF rectF = new RectF(offsetX + inset, offsetY + inset, width + offsetX - inset, height + offsetY - inset);
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

                // Center
                applyColor(solidColor);
                paint.setStyle(Paint.Style.FILL);
                // The fill is inset by the full stroke width and uses the same corner radius as
                // the border.
                RectF rectFCenter = new RectF(strokeWidth + offsetX, strokeWidth + offsetY, width + offsetX - strokeWidth, height + offsetY - strokeWidth);
                canvas.drawRoundRect(rectFCenter, cornerRadius, cornerRadius, paint);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // UNKNOWN makes no claim about transparency, since both the colors and the alpha can vary.
        return PixelFormat.UNKNOWN;
    }
}
