/*
 * Renders a string into a new bitmap: a rounded rectangle filled with backgroundColor, with the
 * text drawn on it in fontColor. The size comes from the measured text width plus dp padding and
 * margin converted by UnitUtils.dipToPx.
 */
package com.velrizo.base.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class DrawUtils {

	public static Bitmap renderTextBitmap(String text, float fontSize, int backgroundColor, int fontColor) {
		int paddingX = UnitUtils.dipToPx(5.0);
		int paddingY = UnitUtils.dipToPx(1.0);
		int margin = UnitUtils.dipToPx(1.0);

		float radius = UnitUtils.dipToPx(1.0);

		Paint textPaint = new Paint();
		textPaint.setTextSize(fontSize);

		int textWidth = (int) textPaint.measureText(text);

		// Example: if dipToPx gives 10, 2 and 2 px, with fontSize 30 and a text width of 100, then
		// h = 4 + 30 + 4 = 38 and w = 4 + 20 + 100 = 124.
		int h = (int) (margin * 2 + fontSize + paddingY * 2);
		int w = margin * 2 + paddingX * 2 + textWidth;

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
		Canvas rectCanvas = new Canvas(bitmap);
		rectCanvas.drawARGB(0, 0, 0, 0);

		Paint rectPaint = new Paint();
		// The rectangle is inset by the padding on each side, not by the margin.
		RectF rect = new RectF(paddingX, paddingY, w - paddingX, h - paddingY);
		rectPaint.setAntiAlias(true);
		rectPaint.setColor(backgroundColor);
		rectCanvas.drawRoundRect(rect, radius, radius, rectPaint);

		Paint paint = new Paint();
		paint.setColor(fontColor);
		paint.setTextSize(fontSize);
		paint.setAntiAlias(true);

		// The x position centers the measured text, and the baseline sits fontSize pixels below
		// the top.
		rectCanvas.drawText(text, (w - textWidth) / 2f, fontSize, paint);

		return bitmap;
	}

}
