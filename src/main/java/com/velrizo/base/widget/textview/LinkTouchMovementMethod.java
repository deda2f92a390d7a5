/*
 * Drives pressed state and selection for TouchableSpans while leaving click dispatch to
 * LinkMovementMethod. ACTION_DOWN finds the span under the finger, marks it pressed and selects
 * its range. ACTION_MOVE drops that span once the finger is over another span or none. Any other
 * action unpresses a still-pressed span and only then hands the event to the parent, whose
 * ACTION_UP handling clicks the span at that point.
 */
package com.velrizo.base.widget.textview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkTouchMovementMethod extends LinkMovementMethod {

    protected TouchableSpan pressedSpan;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        switch (event.getAction()) {
            default:
                if (pressedSpan != null) {
                    pressedSpan.setPressed(false);
                    // The parent is reached only while a span is still pressed, so a release after
                    // sliding off the span produces no click.
                    super.onTouchEvent(widget, buffer, event);
                }
                pressedSpan = null;
                Selection.removeSelection(buffer);
                break;

            case MotionEvent.ACTION_DOWN:
                pressedSpan = findTouchedSpan(widget, buffer, event);

                if (pressedSpan != null) {
                    pressedSpan.setPressed(true);
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(pressedSpan),
                            buffer.getSpanEnd(pressedSpan));
                }
                break;

            case MotionEvent.ACTION_MOVE:
                TouchableSpan touchedSpan = findTouchedSpan(widget, buffer, event);
                if (pressedSpan != null && touchedSpan != pressedSpan) {
                    pressedSpan.setPressed(false);
                    pressedSpan = null;
                    Selection.removeSelection(buffer);
                }
                break;
        }

        // Every event is reported as handled, whether or not a span was hit.
        return true;
    }

    private TouchableSpan findTouchedSpan(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // The touch point becomes a layout position: padding is removed, then the scroll offset is
        // added, so scrolled text maps to the right line.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        TouchableSpan[] link = buffer.getSpans(off, off, TouchableSpan.class);

        // When several TouchableSpans cover the offset, the first one returned is used.
        return link.length > 0 ? link[0] : null;
    }
}
