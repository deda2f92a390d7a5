/*
 * Static helpers for Android views, drawables and intents, grouped around one habit: change a
 * view's visibility, text, hint, adapter, padding, margin, size or colour only when the new value
 * differs from the current one. Other helpers build drawables (rounded rectangles, ovals, ripples,
 * state lists) and QR bitmaps, render HTML off the main thread, swap edge-glow effects through
 * reflection, show toasts and open URLs or files. Several helpers chain: setTextOrHide and
 * setTextInvisible call setVisibilityRestoringAlpha and then setTextIfChanged, and the ripple
 * background setters go through wrapWithRipple. Static state is shared across calls: one toast
 * reference, so each new toast cancels the previous one; a lazily built interpolator; and a
 * soft-cached Rect reused by the text-drawing helpers.
 */
package com.velrizo.base.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Browser;
import android.support.annotation.ColorInt;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.MainThread;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.EdgeEffectCompat;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EdgeEffect;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.velrizo.R;
import com.velrizo.base.bugworkaround.MovableTouchDelegate;
import com.velrizo.base.debug.WithLogOnclickListener;
import com.velrizo.base.fp.VoidOneParamMethod;
import com.velrizo.base.opensourcemodified.net.nightwhistler.htmlspanner.HtmlSpanner;
import com.velrizo.base.util.Direction;
import com.velrizo.base.view.OnNoFastClickListener;
import com.velrizo.base.widget.BaseWebView;
import com.velrizo.base.widget.LargeCentralToast;
import com.velrizo.base.widget.recyclerview.IRefreshRecyclableViewGroup;
import com.velrizo.base.widget.textview.TouchableSpan;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ViewUtils {
    private static final String TAG = "ViewUtils";
    /**
     * Upper bound applied by clampCount; larger counts are reported as this value.
     */
    private static final int MAX_COUNT = 99;
    /**
     * Computed once, when the class is first initialised, from the application context.
     * ApplicationUtils must therefore hold a context before any member of this class is touched.
     */
    public static final int touchSlop = ViewConfiguration.get(ApplicationUtils.getAppContext()).getScaledTouchSlop();
    /**
     * Last toast shown by showToast, kept so the next call can cancel it instead of queueing
     * behind it.
     */
    private static Toast               toast;
    /**
     * Created on first use by getDecelerateInterpolator and then shared by every caller.
     */
    private static DecelerateInterpolator interpolator;
    /**
     * Scratch rectangle for text measuring, held softly so the collector may free it;
     * obtainCachedRect rebuilds it when cleared.
     */
    private static       SoftReference<Rect> rectCache;

    /**
     * A null view or an unchanged visibility is a no-op. When showing a view whose alpha is zero
     * or below (less than the smallest positive float), alpha is reset to 1. Example: after
     * animateVisibility fades a view to alpha 0 and GONE, a later VISIBLE call here makes it
     * appear at full opacity instead of staying transparent.
     */
    public static void setVisibilityRestoringAlpha(View view, int visibility) {
        if(view == null || view.getVisibility() == visibility) return;

        if(visibility == View.VISIBLE && view.getAlpha() < Float.MIN_VALUE) {
            view.setAlpha(1);
        }

        view.setVisibility(visibility);
    }

    /**
     * Unlike setVisibilityRestoringAlpha, this has no null check and leaves alpha as it is.
     */
    public static void setVisibilityIfChanged(View view, int visibility) {
        if(view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Null or empty content hides the view with GONE, so it takes no space. Otherwise the view is
     * shown, with alpha restored, and the text is set only if it differs. A null view passes
     * through both helpers as a no-op.
     */
    public static void setTextOrHide(TextView view, CharSequence content) {
        if(TextUtils.isEmpty(content)) {
            setVisibilityRestoringAlpha(view, View.GONE);
        }
        else {
            setVisibilityRestoringAlpha(view, View.VISIBLE);
            setTextIfChanged(view, content);
        }
    }

    /** 设置文字并把视图调暗（半透明）。 */
    public static void setDimmedText(TextView view, CharSequence text) {
        // Text is only replaced when it differs; the dimming is applied on every call.
        setTextIfChanged(view, text);
        StyleUtils.setDimmed(view, true);
    }

    /**
     * Null and empty count as the same, so clearing an already empty view does nothing. When the
     * view has text, the comparison is CharSequence.equals against the new value; a null new value
     * never matches, so setText(null) runs and clears the view.
     */
    public static void setTextIfChanged(TextView view, CharSequence text) {
        if(view == null) return;
        if(TextUtils.isEmpty(view.getText())) {
            if(!TextUtils.isEmpty(text)) {
                view.setText(text);
            }
        }
        else if(!view.getText().equals(text)) {
            view.setText(text);
        }
    }

    /**
     * Mirrors setTextIfChanged but compares against null only, not emptiness, and has no null
     * check for the view. An existing hint replaced by null goes through setHint(null).
     */
    public static void setHintIfChanged(TextView view, CharSequence hint) {
        if(view.getHint() == null) {
            if(hint != null) {
                view.setHint(hint);
            }
        }
        else if(!view.getHint().equals(hint)) {
            view.setHint(hint);
        }
    }

    @Deprecated
    public static void setListAdapter(ListView listView, BaseAdapter oldAdapter, BaseAdapter newAdapter) {
        // The identity test is between the two adapter arguments, not the list's current adapter.
        // The same adapter passed again is only notified, which keeps the list's scroll position
        // instead of resetting it through setAdapter.
        if(oldAdapter == null || listView.getAdapter() == null || oldAdapter != newAdapter) {
            listView.setAdapter(newAdapter);
        }
        else {
            oldAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The callback decides how an already installed adapter is refreshed, for example with ranged
     * notifications. If both the current and new adapters are null, setAdapter(null) runs, so the
     * callback never receives null.
     */
    public static void setRecyclerAdapterWithCallback(RecyclerView rv, RecyclerView.Adapter adapter, VoidOneParamMethod<RecyclerView.Adapter> callback) {
        if(rv.getAdapter() == null || rv.getAdapter() != adapter) {
            rv.setAdapter(adapter);
        }
        else {
            callback.accept(rv.getAdapter());
        }
    }

    /**
     * Same rule as setRecyclerAdapterWithCallback, with notifyDataSetChanged as the fixed refresh.
     */
    public static void setRecyclerAdapter(RecyclerView rv, RecyclerView.Adapter adapter) {
        if(rv.getAdapter() == null || rv.getAdapter() != adapter) {
            rv.setAdapter(adapter);
        }
        else {
            rv.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Same swap-or-notify rule, applied through the refreshable wrapper's own adapter accessors.
     */
    public static void setRefreshAdapter(IRefreshRecyclableViewGroup rrvg, RecyclerView.Adapter adapter) {
        if(rrvg.getAdapter() == null || rrvg.getAdapter() != adapter) {
            rrvg.setAdapter(adapter);
        }
        else {
            rrvg.getAdapter().notifyDataSetChanged();
        }
    }

    public static void setHtmlText(TextView text, String htmlText) {
        setHtmlContent(text, htmlText, null);
    }

    /**
     * isCursorVisible exists only from Jelly Bean. Short-circuit evaluation means it is never
     * called on older versions, where the setter simply runs every time.
     */
    public static void setCursorVisibleSafe(EditText edit, boolean cursorVisible) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && edit.isCursorVisible() == cursorVisible) {
            return;
        }

        edit.setCursorVisible(cursorVisible);
    }

    /**
     * Below Lollipop there is no elevation API, so the call does nothing.
     */
    public static void setElevationCompat(View view, float elevation) {
        if(BuildUtils.IS_LOLLIPOP) {
            view.setElevation(elevation);
        }
    }

    /**
     * getCurrentTextColor reflects the current drawable state. Setting an int replaces any
     * ColorStateList the view had.
     */
    public static void setTextColorIfChanged(final TextView view, @ColorInt int color) {
        if(color != view.getCurrentTextColor()) {
            view.setTextColor(color);
        }
    }

    /**
     * START is reported when parsing is launched; END is reported after the parsed text has been
     * set on the view.
     */
    public enum LoadingState {START, END}

    /**
     * The view's tag under text_html_content_id records the last requested HTML. A repeat request
     * for the same string returns at once, even while its parse is still running. Null becomes the
     * empty string, which is set directly with no listener calls. Otherwise HtmlSpanner parses in
     * an AsyncTask, and the result is posted back to the main thread. START is delivered
     * synchronously before this method returns; END arrives later on the main thread.
     */
    @MainThread
    public static void setHtmlContent(final TextView textView, String htmlContent, final VoidOneParamMethod<LoadingState> listener) {
        if(htmlContent == null) htmlContent = "";
        if(htmlContent.equals(textView.getTag(R.id.text_html_content_id))) {
            return;
        }

        // The tag is stored before parsing starts, so a second identical call made before the
        // first one finishes is skipped.
        textView.setTag(R.id.text_html_content_id, htmlContent);

        if(TextUtils.isEmpty(htmlContent)) {
            textView.setText(htmlContent);
        }
        else {
            final String content = htmlContent;
            new AsyncTask<Object, Integer, Object>() {
                @Override
                protected Object doInBackground(Object[] params) {
                    SpannableStringBuilder spanned = new HtmlSpanner().fromHtml(content);
                    // At most one leading newline is removed. SpannableStringBuilder.subSequence
                    // returns a SpannableStringBuilder, which makes the cast hold.
                    if(spanned.length() > 0 && spanned.charAt(0) == '\n') {
                        spanned = (SpannableStringBuilder) spanned.subSequence(1, spanned.length());
                    }
                    // Exactly one trailing newline is ensured. Example: "abc" becomes "abc\n",
                    // while "abc\n" is left unchanged. Empty output gets nothing.
                    if(spanned.length() > 0 && spanned.charAt(spanned.length() - 1) != '\n') {
                        spanned.append('\n');
                    }
                    final Spanned finalSpan = spanned;
                    // TextView must be updated on the main thread, so setText and the END callback
                    // are handed over there.
                    ThreadUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(finalSpan);
                            if(listener != null) {
                                listener.accept(LoadingState.END);
                            }
                        }
                    });
                    // The task result is unused because onPostExecute is not overridden; all
                    // delivery goes through the posted Runnable.
                    return null;
                }
            }.execute();
            if(listener != null) {
                listener.accept(LoadingState.START);
            }
        }
    }

    public static void setStrikethroughRange(TextView text, CharSequence content, int start, int length) {
        // Only the length is clamped, to what remains after start, never below 0. Example:
        // "hello", start 3, length 10 gives min(10, 2) = 2, striking characters 3 to 5. The start
        // itself must lie within 0..content.length(), because the span is still placed at start.
        length = Math.min(length, Math.max(content.length() - start, 0));
        text.setText(applyStrikethrough(content, start, length));
    }

    public static void setStrikethroughText(TextView text, CharSequence content) {
        setStrikethroughRange(text, content, 0, content.length());
    }

    /**
     * The content is copied into a new builder, so the caller's sequence is not modified.
     * EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge unstruck.
     */
    private static CharSequence applyStrikethrough(CharSequence content, int begin, int length) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        StrikethroughSpan span = new StrikethroughSpan();
        ssb.setSpan(span, begin, begin + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return ssb;
    }

    public static CharSequence toStrikethrough(String content) {
        return applyStrikethrough(content, 0, content.length());
    }

    public static void setTextSizePx(TextView view, int sizePx) {
        // COMPLEX_UNIT_PX applies the value as raw pixels, with no sp or font-scale conversion.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
    }

    public static void setTextSizeRes(TextView view, @DimenRes int textSizeResId) {
        // A null view, or a resource id below 1, is treated as "no size" and ignored.
        if(view == null || textSizeResId < 1) return;
        int textSizePx = ResUtils.getDimensionPixelSize(textSizeResId);
        setTextSizePx(view, textSizePx);
    }

    public static void moveCursorToEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    public static Bitmap createQrBitmap(String content, int widthPix, int heightPix) {
        // Uses the lowest error-correction level, L, which gives the fewest modules for a given
        // payload.
        return createQrBitmapWithLevel(content, widthPix, heightPix, ErrorCorrectionLevel.L);
    }

    /**
     * Encodes as UTF-8 with a one-module quiet zone. An encoding failure is printed and turns into
     * a null return. Each matrix module is mapped to one black or white pixel in an RGB_565
     * bitmap, which has no alpha channel. The bitmap size follows the matrix, not the requested
     * width and height.
     */
    public static Bitmap createQrBitmapWithLevel(String content, int widthPix, int heightPix, ErrorCorrectionLevel errorCorrectionLevel) {
        Hashtable<EncodeHintType,Object> hints = new Hashtable<EncodeHintType,Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectionLevel);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix bitMatrix = null;
        try {
            bitMatrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hints);
        }
        catch(WriterException e) {
            e.printStackTrace();
        }
        if(bitMatrix == null) {
            return null;
        }

        int w = bitMatrix.getWidth();
        int h = bitMatrix.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        for(int y = 0; y < h; y++){
            for(int x = 0; x < w; x++){
                if(bitMatrix.get(x, y)){
                    bitmap.setPixel(x, y, Color.BLACK);
                }
                else{
                    bitmap.setPixel(x, y, Color.WHITE);
                }
            }
        }

        return bitmap;
    }

    /**
     * Crops the matrix to the smallest rectangle holding set bits and then surrounds it with
     * rimSize clear modules on every side. Example: enclosing rectangle left 10, top 10, width
     * 100, height 100 with rimSize 4 gives a 108x108 matrix, and source (10,10) lands at (4,4).
     */
    private static BitMatrix addQuietZone(BitMatrix bitMatrix, int rimSize) {
        int rimTotal = rimSize * 2;

        int[] clearRect = bitMatrix.getEnclosingRectangle();
        int bitMatrixWidth = clearRect[2] + rimTotal;
        int bitMatrixHeight = clearRect[3] + rimTotal;
        BitMatrix newBitMatrix = new BitMatrix(bitMatrixWidth, bitMatrixHeight);
        newBitMatrix.clear();


        int offsetX = rimSize;
        int offsetY = rimSize;

        for (int x = offsetX; x < bitMatrixWidth - offsetX; x++) {
            for (int y = offsetY; y < bitMatrixHeight - offsetY; y++) {
                if (bitMatrix.get(x - offsetX + clearRect[0], y - offsetY + clearRect[1])) {
                    newBitMatrix.set(x, y);
                }
            }
        }

        return newBitMatrix;
    }

    /**
     * The source bitmap is recycled here, so the caller must not draw or read it after this call.
     */
    private static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
        if (origin == null) {
            return null;
        }
        Bitmap newBM = Bitmap.createScaledBitmap(origin, newWidth, newHeight,  true);
        origin.recycle();
        return newBM;
    }

    // 将文本部分高亮
    public static CharSequence highlightText(CharSequence content, String key){
        // Fixed to the text_blue colour resource.
        return highlightTextWithColor(content, key, ResUtils.getColor(R.color.text_blue));
    }

    /**
     * Matching ignores case, because both strings are lower-cased before searching. Each match
     * gets its own span, and the search resumes at the end of the match, so matches never overlap.
     * Example: content "Abcabc" with key "BC" colours ranges 1..3 and 4..6. Null or empty content
     * or key returns content as it was given.
     */
    public static CharSequence highlightTextWithColor(CharSequence content, String key, @ColorInt int colorInt){
        if(!(TextUtils.isEmpty(content) || TextUtils.isEmpty(key))){
            SpannableStringBuilder ssb = new SpannableStringBuilder(content);
            //  去掉大小写差异
            String cleanString = content.toString().toLowerCase();
            String cleanKey = key.toLowerCase();
            int start = 0;
            int index = cleanString.indexOf(cleanKey, start);
            while(index != -1){
                start = index + cleanKey.length();
                // INCLUSIVE_EXCLUSIVE extends the colour over text typed right at a match's start,
                // but not at its end.
                ssb.setSpan(new ForegroundColorSpan(colorInt),
                        index,
                        start,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                index = cleanString.indexOf(cleanKey, start);
            }
            content = ssb;
        }

        return content;
    }

    /**
     * Called whenever the length filter cuts or rejects input, with the configured limit.
     */
    public interface OnTextLengthFilteredListener {
        void onTextLengthFiltered(int maxLength);
    }

    private static class DefaultOnTextLengthFilteredListener implements OnTextLengthFilteredListener {
        @Override
        public void onTextLengthFiltered(int maxLength) {
            // Shows a short toast that includes the limit.
            showShortToast("最大输入不超过" + maxLength + "个字");
        }
    }

    public static void setMaxTextLength(TextView textView, int maxLength){
        setMaxTextLengthWithListener(textView, maxLength, new DefaultOnTextLengthFilteredListener());
    }

    /**
     * Existing filters are kept, except that every LengthFilter is dropped, including one added by
     * an earlier call, since the anonymous filter is itself a LengthFilter. The new filter is then
     * appended last. A maxLength below 1 removes the length limit entirely. super.filter returns
     * null when the input is accepted unchanged and non-null when it was truncated or refused,
     * which is when the listener fires.
     */
    public static void setMaxTextLengthWithListener(TextView textView, final int maxLength, final OnTextLengthFilteredListener listener){
        if(textView == null) return;

        InputFilter.LengthFilter maxTextLengthFilter;
        if(maxLength < 1){
            maxTextLengthFilter = null;
        }
        else{
            maxTextLengthFilter = new InputFilter.LengthFilter(maxLength) {
                @Override
                public CharSequence filter(CharSequence source, int start, int end,
                                           Spanned dest, int dstart, int dend) {
                    CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                    if(result != null) {
                        if(listener != null) {
                            listener.onTextLengthFiltered(maxLength);
                        }
                    }
                    return result;
                }
            };
        }

        List<InputFilter> filterList = new ArrayList<>(textView.getFilters().length + 1);
        for(int i = 0; i < textView.getFilters().length; i++){
            filterList.add(textView.getFilters()[i]);
        }

        // 移除原来设置的长度过滤
        for(int i=filterList.size()-1; i >=0; i--){
            if(filterList.get(i) instanceof InputFilter.LengthFilter){
                filterList.remove(i);
            }
        }

        // 添加新的过滤器
        if(maxTextLengthFilter != null){
            filterList.add(maxTextLengthFilter);
        }

        textView.setFilters(filterList.toArray(new InputFilter[filterList.size()]));
    }


    /**
     * Reads TextView's private cursor drawable resource and its Editor's cursor drawable array
     * through reflection. It then installs two copies of that drawable tinted with SRC_IN, which
     * keeps the cursor's shape and replaces its colour. Any Throwable is swallowed, so where these
     * private fields differ the cursor keeps its original look.
     */
    public static void setCursorColor(EditText editText, int color) {
        try {
            Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
            f.setAccessible(true);
            int mCursorDrawableRes = f.getInt(editText);

            Field fEditor = TextView.class.getDeclaredField("mEditor");
            fEditor.setAccessible(true);
            Object editor = fEditor.get(editText);
            Field fCursorDrawable = editor.getClass().getDeclaredField("mCursorDrawable");
            fCursorDrawable.setAccessible(true);

            Drawable[] drawables = new Drawable[2];
            drawables[0] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[1] = editText.getContext().getResources().getDrawable(mCursorDrawableRes);
            drawables[0].setColorFilter(color, PorterDuff.Mode.SRC_IN);
            drawables[1].setColorFilter(color, PorterDuff.Mode.SRC_IN);

            fCursorDrawable.set(editor, drawables);
        } catch (Throwable ignored) {
        }

    }

    /**
     * Posted so that it runs after layout, when the width and height are known. The bounds cover
     * the whole of toDelegate in its own coordinates, so every touch on it is forwarded to
     * delegate. The size is captured once and is not updated if the view is resized later.
     */
    public static void setTouchDelegate(final View toDelegate, final View delegate) {
        toDelegate.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect(0, 0, toDelegate.getWidth(), toDelegate.getHeight());
                toDelegate.setTouchDelegate(new TouchDelegate(bounds, delegate));
            }
        });
    }

    /**
     * Same timing and bounds as setTouchDelegate, using MovableTouchDelegate for the forwarding.
     */
    public static void setMovableTouchDelegate(final View toDelegate, final View delegate) {
        toDelegate.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect(0, 0, toDelegate.getWidth(), toDelegate.getHeight());
                toDelegate.setTouchDelegate(new MovableTouchDelegate(bounds, delegate));
            }
        });
    }

    /**
     * Every event is handed to target.onTouchEvent and reported as consumed, so the view's own
     * click and long-press handling never sees it. Event coordinates are passed as they are,
     * relative to view rather than target. A null target removes the listener.
     */
    public static void setTouchForwardTo(final View view, final View target) {
        if (target == null) {
            view.setOnTouchListener(null);
        } else {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    target.onTouchEvent(event);
                    return true;
                }
            });
        }
    }

    /**
     * Only an upper cap; negative counts pass through unchanged.
     */
    public static int clampCount(int count) {
        return Math.min(count, MAX_COUNT);
    }

    public static Interpolator getDecelerateInterpolator() {
        if(interpolator == null) {
            // A factor of 4 makes the curve decelerate much harder than the default of 1.
            interpolator = new DecelerateInterpolator(4);
            return interpolator;
        }
        return interpolator;
    }

    public static void showCentralToast(String text) {
        LargeCentralToast.show(text);
    }

    public static void setRippleBackground(View view) {
        // On versions before Lollipop the existing background is left untouched.
        if(BuildUtils.IS_LOLLIPOP){
            view.setBackgroundResource(R.drawable.ripple_bg_transparent_limited);
        }
    }


    @SuppressLint("NewApi")
    public static void setRippleCornerRadius(View view, int cornerRadiusDp) {
        if (BuildUtils.IS_LOLLIPOP) {
            RippleDrawable rd = (RippleDrawable) ResUtils.getDrawable(R.drawable.ripple_bg_transparent_limited_default_radius).mutate();
            GradientDrawable shape = (GradientDrawable) rd.findDrawableByLayerId(android.R.id.mask);
            shape.setCornerRadius(cornerRadiusDp);
            view.setBackgroundDrawable(rd);
        }
    }

    /**
     * On Lollipop and later, the colour is set through a ripple wrapper; earlier versions get a
     * plain colour background.
     */
    public static void setBackgroundColorOrRipple(View view, @ColorInt int color){
        if(BuildUtils.IS_LOLLIPOP){
            ViewUtils.setBackgroundDrawableOrRipple(view, new ColorDrawable(color));
        }
        else{
            view.setBackgroundColor(color);
        }
    }

    public static void setBackgroundResOrRipple(View view, @DrawableRes int drawableResId) {
        if (BuildUtils.IS_LOLLIPOP) {
            setBackgroundDrawableOrRipple(view, ResUtils.getDrawable(drawableResId));
        }
        else {
            view.setBackgroundResource(drawableResId);
        }
    }

    /**
     * On Lollipop and later, a new ripple is built and set on every call. Earlier versions skip
     * the call when the same drawable instance is already the background.
     */
    public static void setBackgroundDrawableOrRipple(View view, Drawable drawable) {
        if(BuildUtils.IS_LOLLIPOP) {
            view.setBackgroundDrawable(wrapWithRipple(drawable));
        }
        else {
            if(view.getBackground() != drawable) {
                view.setBackgroundDrawable(drawable);
            }
        }
    }

    @SuppressLint("NewApi")
    public static Drawable wrapWithRipple(Drawable drawable) {
        if(BuildUtils.IS_LOLLIPOP) {
            Drawable mask = new ColorDrawable(Color.BLACK);
            drawable = new RippleDrawable(ColorStateList.valueOf(ResUtils.getColor(R.color.ripple_default)), drawable, mask);
        }
        return drawable;
    }

    @SuppressLint("NewApi")
    public static Drawable wrapWithDarkRipple(Drawable drawable) {
        if(BuildUtils.IS_LOLLIPOP) {
            Drawable mask = createSolidRect(Color.BLACK);
            drawable = new RippleDrawable(ColorStateList.valueOf(ResUtils.getColor(R.color.ripple_default)), drawable, mask);
        }
        return drawable;
    }

    @SuppressLint("NewApi")
    public static Drawable wrapWithRippleSelf(Drawable drawable) {
        return BuildUtils.IS_LOLLIPOP ? new RippleDrawable(ColorStateList.valueOf(ResUtils.getColor(R.color.ripple_default)), drawable, drawable): drawable;
    }

    public static Drawable wrapWithRippleNoMask(Drawable drawable) {
        return createRippleDrawable(drawable, null);
    }

    @SuppressLint("NewApi")
    public static Drawable createRippleDrawable(Drawable content, Drawable mask) {
        return BuildUtils.IS_LOLLIPOP ? new RippleDrawable(ColorStateList.valueOf(ResUtils.getColor(R.color.ripple_default)), mask, content) : mask;
    }

    /** 按下时显示 pressed，其余状态显示 normal。 */
    public static Drawable createPressedStateDrawable(Drawable pressed, Drawable normal) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        // The empty state set matches every state. It must be added after the pressed entry,
        // because StateListDrawable uses the first entry that matches.
        drawable.addState(new int[0], normal);
        return drawable;
    }

    /** 文字为空时隐藏（保留位置），否则显示并设置文字。 */
    public static void setTextInvisible(TextView view, CharSequence text) {
        if(TextUtils.isEmpty(text)) {
            setVisibilityRestoringAlpha(view, View.INVISIBLE);
        }
        else {
            setVisibilityRestoringAlpha(view, View.VISIBLE);
            setTextIfChanged(view, text);
        }
    }

    public static Drawable createRoundedRect(int solidColor, float cornerRadius) {
        // All four corners get the same radius.
        return createRoundedRectByCorners(solidColor, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius});
    }

    /**
     * Radii are given per corner, in the order top-left, top-right, bottom-right, bottom-left. A
     * stroke width of -1 means no stroke.
     */
    public static Drawable createRoundedRectByCorners(int solidColor, float[] cornerRadí) {
        return createRoundedRectFull(solidColor, cornerRadí, -1, 0);
    }

    /**
     * A fill colour of 0 is transparent, so only the outline is drawn.
     */
    public static Drawable createRoundedRectStroke(float cornerRadius, int strokeWidthPx, int strokeColor) {
        return createRoundedRectFull(0, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius}, strokeWidthPx, strokeColor);
    }

    public static Drawable createRoundedRectWithStroke(int solidColor, float cornerRadius, int strokeWidthPx, int strokeColor) {
        return createRoundedRectFull(solidColor, new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius}, strokeWidthPx,
                strokeColor);
    }

    /**
     * Each corner radius is doubled into the x and y pair that setCornerRadii expects. Example:
     * {4,8,0,0} becomes {4,4,8,8,0,0,0,0}. Null radii give square corners. getOpacity reports
     * TRANSLUCENT so the framework never treats the shape as opaque. The stroke is applied only
     * when the width is at least 0 and the colour is non-zero.
     */
    public static GradientDrawable createRoundedRectFull(int solidColor, float[] cornerRadí, int strokeWidthPx, int strokeColor) {
        float[] newCornerRadií = cornerRadí == null ? new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f}
                : new float[]{cornerRadí[0], cornerRadí[0], cornerRadí[1], cornerRadí[1], cornerRadí[2], cornerRadí[2], cornerRadí[3],
                        cornerRadí[3]};
        GradientDrawable drawable = new GradientDrawable() {
            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
        drawable.setColor(solidColor);
        drawable.setCornerRadii(newCornerRadií);
        if(strokeWidthPx >= 0 && strokeColor != 0) {
            drawable.setStroke(strokeWidthPx, strokeColor);
        }
        return drawable;
    }

    public static Drawable createSolidRect(int color) {
        // Returns the same stroke-less oval as createOval(color, -1, 0).
        return createOval(color, -1, 0);
    }

    public static Drawable createSizedOval(int solidColor, int width, int height) {
        GradientDrawable gd = createOval(solidColor, -1, 0);
        // setSize sets the intrinsic size that wrap_content views measure against.
        gd.setSize(width, height);
        return gd;
    }

    /**
     * A negative stroke width skips the stroke. Unlike createRoundedRectFull, a stroke colour of 0
     * is still applied when the width is non-negative.
     */
    public static GradientDrawable createOval(int solidColor, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = new GradientDrawable() {
            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        };
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(solidColor);
        if(strokeWidth >= 0) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    public static GradientDrawable createGradientDrawable(GradientDrawable.Orientation orientation, int fromIncolor, int toOutColor) {
        // Two colour stops, running from the first colour to the second along the given
        // orientation.
        return new GradientDrawable(orientation, new int[]{fromIncolor, toOutColor});
    }

    public static void setEnabledWithStyle(View view, boolean enabled) {
        // An EditText is toggled through its focusability and keeps its enabled flag. Every other
        // view is enabled or disabled and dimmed to match.
        if(view instanceof EditText) {
            setEditTextFocusable((EditText) view, enabled);
        }
        else {
            view.setEnabled(enabled);
            StyleUtils.setDimmedIfNot(view, enabled);
        }
    }

    public static void setEditTextFocusable(EditText editText, boolean focusable){
        editText.setFocusable(focusable);
        if(focusable){
            // setFocusable(true) alone does not restore touch-mode focus, so it is set explicitly.
            // Disabling relies on setFocusable(false) to block focus.
            editText.setFocusableInTouchMode(true);
        }
        StyleUtils.setDimmedIfNot(editText, focusable);
    }

    public static ObjectAnimator animateVisibility(View view, int visibility) {
        return animateVisibilityWithDuration(view, visibility, ResUtils.getInteger(R.integer.config_longAnimTime));
    }

    /**
     * Returns null, with no animation, when the view already has the target visibility. GONE and
     * INVISIBLE fade alpha from 1 to 0; any other value fades from 0 to 1. The view is made
     * visible when the animation starts, so a fade-out can be seen. The target visibility is
     * applied in onAnimationEnd, which Animator also calls after a cancel.
     */
    public static ObjectAnimator animateVisibilityWithDuration(final View view, final int visibility, int duration) {
        if(view.getVisibility() == visibility) return null;

        float fromAlpha = 0;
        float toAlpha = 1;
        switch(visibility) {
            case View.GONE:
            case View.INVISIBLE:
                fromAlpha = 1;
                toAlpha = 0;
        }
        final float alpha = fromAlpha;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setAlpha(alpha);
                ViewUtils.setVisibilityRestoringAlpha(view, View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(visibility);
            }
        });
        animator.setDuration(duration);
        animator.start();
        return animator;
    }

    /**
     * Centres the text on both axes within the box. The baseline is placed at the box middle plus
     * half the text height, minus the descent below the baseline. Example: bounds top -20, bottom
     * 5 (height 25) in a 100 px box at offsetY 0 gives 50 + 12 - 5 = 57. Integer division can
     * shift the result by a pixel.
     */
    public static void drawTextCenteredHorizontally(Canvas canvas, CharSequence content, int offsetX, int offsetY, int drawableWidth, int drawableHeight, Paint paint) {
        Rect textBounds = obtainCachedRect();
        paint.getTextBounds(content.toString(), 0, content.length(), textBounds);
        canvas.drawText(content, 0, content.length(),
                offsetX + (drawableWidth - textBounds.width()) / 2,
                offsetY + (drawableHeight / 2) + textBounds.height() / 2 - textBounds.bottom,
                paint);
    }

    /**
     * Uses the same vertical centring as drawTextCenteredHorizontally, but draws from offsetX with
     * no horizontal adjustment.
     */
    public static void drawTextCenteredVertically(Canvas canvas, CharSequence content, int offsetX, int offsetY, int drawableHeight, Paint paint) {
        Rect textBounds = obtainCachedRect();
        paint.getTextBounds(content.toString(), 0, content.length(), textBounds);
        canvas.drawText(content, 0, content.length(),
                offsetX,
                offsetY + (drawableHeight / 2) + textBounds.height() / 2 - textBounds.bottom,
                paint);
    }

    /**
     * Reusing one Rect avoids an allocation on every draw call. A new one is made only when none
     * exists yet or the soft reference has been cleared.
     */
    private static Rect obtainCachedRect() {
        Rect textBounds;
        if(rectCache == null || rectCache.get() == null) {
            textBounds = new Rect();
            rectCache = new SoftReference<>(textBounds);
        }
        else {
            textBounds = rectCache.get();
        }
        return textBounds;
    }

    public static void setClickListenerNoFast(View view, View.OnClickListener listener) {
        // OnNoFastClickListener wraps the listener first, and WithLogOnclickListener wraps the
        // result.
        view.setOnClickListener(WithLogOnclickListener.wrap(OnNoFastClickListener.wrap(listener)));
    }

    public static void setClickListenerOrClear(View view, View.OnClickListener listener) {
        // setOnClickListener makes a view clickable, so clearing the listener also needs
        // setClickable(false) to stop the view taking clicks.
        if(listener == null) {
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        else {
            setClickListenerNoFast(view, listener);
        }
    }

    /**
     * The text is logged through CrashUtils before it is shown. Any earlier toast from this class
     * is cancelled, so only the newest one is visible. The application context is used, so no
     * activity is needed.
     */
    public static void showToast(String text, int duration) {
        CrashUtils.logMessage("Toast: " + text);
        if(toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(ApplicationUtils.getAppContext(), text, duration);
        toast.show();
    }

    public static void showShortToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void openUrl(Activity from, String url) {
        // addHttpPrefix is applied to the URL before it is opened externally.
        openUrlExternal(from, BaseWebView.addHttpPrefix(url));
    }

    /**
     * A null URL is ignored. EXTRA_APPLICATION_ID tells the browser which app sent the request, so
     * it can reuse that app's window. Failures such as no matching activity are logged, not
     * thrown.
     */
    public static void openUrlExternal(Activity from, String url) {
        if(url != null) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, from.getPackageName());
            try {
                from.startActivity(intent);
            }
            catch(Exception e) {
                CrashUtils.logException(e);
            }
        }
    }

    public static void openFile(Activity activity, String filePath) {
        File file = new File(filePath);
        if(file.exists()) {
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            String ext = FileUtils.getFileExtension(file.getName());
            String mimeType = myMime.getMimeTypeFromExtension(ext);
            mimeType = mimeType == null ? "*/*" : mimeType;
            Intent newIntent = new Intent(Intent.ACTION_VIEW);

            newIntent.setDataAndType(Uri.fromFile(file), mimeType);
            try {
                activity.startActivity(newIntent);
            }
            catch(Exception e) {
                CrashUtils.logException(e);
            }
        }
    }

    /**
     * Replaces ScrollView's private top and bottom glow effects with NoEdgeEffect, so overscroll
     * draws nothing. If the fields are not found, the error is logged and the view keeps its
     * normal glow.
     */
    public static void removeScrollViewEdgeGlow(ScrollView scrollView) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Field field;

                field = ScrollView.class.getDeclaredField("mEdgeGlowTop");
                setEdgeEffectField(scrollView, field, new NoEdgeEffect(scrollView.getContext()));
                field = ScrollView.class.getDeclaredField("mEdgeGlowBottom");
                setEdgeEffectField(scrollView, field, new NoEdgeEffect(scrollView.getContext()));
            }
            catch(Exception e) {
                Log.e(TAG, "", e);
            }
        }
    }

    /**
     * Same replacement as for ScrollView, applied to the fields declared on AbsListView, which
     * ListView inherits.
     */
    public static void removeListViewEdgeGlow(ListView listView) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Field field;

                field = AbsListView.class.getDeclaredField("mEdgeGlowTop");
                field.setAccessible(true);
                field.set(listView, new NoEdgeEffect(listView.getContext()));

                field = AbsListView.class.getDeclaredField("mEdgeGlowBottom");
                field.setAccessible(true);
                field.set(listView, new NoEdgeEffect(listView.getContext()));
            }
            catch(Exception e) {
                Log.e(TAG, "", e);
            }
        }
    }

    /**
     * ViewPager keeps its edges in EdgeEffectCompat wrappers, so the platform EdgeEffect inside
     * each wrapper is replaced instead of the field itself.
     */
    public static void removeViewPagerEdgeGlow(ViewPager viewPager) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Field field;

                field = ViewPager.class.getDeclaredField("mLeftEdge");
                setViewPagerEdgeField(viewPager, field, new NoEdgeEffect(viewPager.getContext()));

                field = ViewPager.class.getDeclaredField("mRightEdge");
                setViewPagerEdgeField(viewPager, field, new NoEdgeEffect(viewPager.getContext()));
            }
            catch(Exception e) {
                Log.e(TAG, "", e);
            }
        }
    }

    @Deprecated
    public static void setViewPagerEdgeRed(ViewPager viewPager) {
        // 通过反射反射
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                Field field;
                EdgeEffect effectLeft;
                EdgeEffect effectRight;
                field = ViewPager.class.getDeclaredField("mLeftEdge");
                effectLeft = new EdgeEffect(viewPager.getContext());
                effectLeft.setColor(Color.RED);
                setViewPagerEdgeField(viewPager, field, effectLeft);
                field = ViewPager.class.getDeclaredField("mRightEdge");
                effectRight = new EdgeEffect(viewPager.getContext());
                effectRight.setColor(Color.RED);
                setViewPagerEdgeField(viewPager, field, effectRight);
            }
            catch(Exception e) {
                Log.e(TAG, "", e);
            }
        }
    }

    private static void setEdgeEffectField(View view, Field field, NoEdgeEffect value) throws IllegalAccessException {
        field.setAccessible(true);
        field.set(view, value);
    }

    /**
     * The field must already hold a non-null EdgeEffectCompat; its private mEdgeEffect is
     * overwritten with the given value.
     */
    private static void setViewPagerEdgeField(ViewPager viewPager, Field field, EdgeEffect value) throws IllegalAccessException, NoSuchFieldException {
        field.setAccessible(true);
        EdgeEffectCompat edgeEffectCompat = (EdgeEffectCompat) field.get(viewPager);
        Field mEdgeEffect = EdgeEffectCompat.class.getDeclaredField("mEdgeEffect");
        mEdgeEffect.setAccessible(true);
        mEdgeEffect.set(edgeEffectCompat, value);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static class NoEdgeEffect extends EdgeEffect {
        public NoEdgeEffect(Context context) {
            super(context);
        }

        @Override
        public void onPull(float v, float v2) {

        }

        @Override
        public boolean draw(Canvas canvas) {
            return false;
        }

        @Override
        public void onAbsorb(int i) {

        }

        @Override
        public void onRelease() {

        }
    }

    /** 与 {@link #setPaddingDirection} 相同，设置的是布局参数中该方向的外边距。 */
    public static void setMargin(View view, Direction dir, int margin) {
        // Returns silently when the view has no MarginLayoutParams, for example before it has
        // layout params at all.
        if(view == null || dir == null || !(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        int left = params.leftMargin;
        int top = params.topMargin;
        int right = params.rightMargin;
        int bottom = params.bottomMargin;
        switch(dir) {
            case Left:
                left = margin;
                break;
            case Top:
                top = margin;
                break;
            case Right:
                right = margin;
                break;
            case Bottom:
                bottom = margin;
                break;
        }
        // setLayoutParams is called only on an actual change; it triggers a new layout after the
        // params are modified in place.
        if(left != params.leftMargin || top != params.topMargin
                || right != params.rightMargin || bottom != params.bottomMargin) {
            params.setMargins(left, top, right, bottom);
            view.setLayoutParams(params);
        }
    }

    /**
     * Directions are absolute left and right, not start and end. setPadding runs only when a value
     * actually changes.
     */
    public static void setPaddingDirection(View view, Direction dir, int padding) {
        if(view == null || dir == null) return;
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        switch(dir) {
            case Left:
                left = padding;
                break;
            case Top:
                top = padding;
                break;
            case Right:
                right = padding;
                break;
            case Bottom:
                bottom = padding;
                break;
        }
        if(left != view.getPaddingLeft()
                || top != view.getPaddingTop()
                || right != view.getPaddingRight()
                || bottom != view.getPaddingBottom()) {
            view.setPadding(left, top, right, bottom);
        }
    }

    /**
     * The array is read as left, top, right, bottom and must hold at least four entries.
     */
    public static void setPaddingArray(View view, int[] padding) {
        if(view == null) return;
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        if(left != padding[0]
                || top != padding[1]
                || right != padding[2]
                || bottom != padding[3]) {
            view.setPadding(padding[0], padding[1], padding[2], padding[3]);
        }
    }

    public static class TextViewUtils {
        @Deprecated
        public static void replaceUrlSpans(TextView textView) {
            // 将URLSpan替换为TouchableSpan
            if(textView.getText() instanceof Spannable) {
                Spannable s = (Spannable) textView.getText();
                for(final URLSpan urlSpan : s.getSpans(0, s.length(), URLSpan.class)) {
                    int start = s.getSpanStart(urlSpan);
                    int end = s.getSpanEnd(urlSpan);
                    s.removeSpan(urlSpan);
                    TouchableSpan touchableSpan = new TouchableSpan(ResUtils.getColor(R.color.event_type_blue),
                            ResUtils.getColor(R.color.event_type_blue),
                            Color.TRANSPARENT,
                            ResUtils.getColor(R.color.feed_item_link_pressed_bg)) {
                        @Override
                        public boolean shouldSuppressClick() {
                            Log.e("xs", "on LongClick");
                            return true;
                        }

                        @Override
                        public void onTouchClick() {
                            Uri uri = Uri.parse(urlSpan.getURL());

                            final Context context = textView.getContext();
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                            context.startActivity(intent);
                        }
                    };

                    int flag = 0;
                    s.setSpan(touchableSpan, start, end, flag);
                }

                textView.setText(s);
            }
        }

        /**
         * Removes both the line limit and ellipsizing, so the full text is shown.
         */
        public static void setUnlimitedLines(TextView textView) {
            textView.setMaxLines(Integer.MAX_VALUE);
            textView.setEllipsize(null);
        }
    }

    /**
     * Squared distances are compared, which avoids a square root; the test is strict. Example with
     * a slop of 8: dx 5 and dy 6 give 61 < 64, so true; dx 6 and dy 6 give 72, so false.
     */
    public static boolean isWithinTouchSlop(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return dx * dx + dy * dy < touchSlop * touchSlop;
    }

    /**
     * Null clears the tint. An int colour goes through ImageView.setColorFilter(int), which tints
     * with SRC_ATOP.
     */
    public static void setImageTint(final ImageView imageView, final Integer color) {
        if(color == null) {
            imageView.clearColorFilter();
        }
        else {
            imageView.setColorFilter(color);
        }
    }

    /**
     * A view without params gets new plain LayoutParams. Otherwise the existing params are changed
     * in place, followed by requestLayout, but only when the width or height differs.
     */
    public static void setSize(View view, int width, int height) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if(layoutParams == null) {
            view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }
        else if(layoutParams.width != width || layoutParams.height != height) {
            layoutParams.width = width;
            layoutParams.height = height;
            view.requestLayout();
        }
    }

    /**
     * Encodes position as the left and top margins and size as width and height. Example:
     * Rect(10,20,110,70) gives margins 10 and 20 and a size of 100x50. Right and bottom margins
     * are not touched.
     */
    public static void rectToMargins(Rect rect, ViewGroup.MarginLayoutParams params) {
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        params.width = rect.right - rect.left;
        params.height = rect.bottom - rect.top;
    }

    /**
     * The inverse of rectToMargins. Width and height must be real pixel sizes, because
     * MATCH_PARENT (-1) or WRAP_CONTENT (-2) would place right or bottom before left or top.
     */
    public static void marginsToRect(ViewGroup.MarginLayoutParams params, Rect rectOut) {
        rectOut.left = params.leftMargin;
        rectOut.top = params.topMargin;
        rectOut.right = rectOut.left + params.width;
        rectOut.bottom = rectOut.top + params.height;
    }

    public static void setPaintColorIfChanged(Paint paint, int color) {
        if(paint.getColor() != color) {
            paint.setColor(color);
        }
    }
}
