/*
 * A TextView that turns web addresses and phone numbers in its text into touchable links and sends
 * link taps and long presses to a listener. Every non-empty setText passes through linkify, which
 * collects existing URLSpans, lets Linkify add new ones, then swaps all of them for TouchableSpans
 * that report back through the listener. Text set before init runs is kept and reapplied once the
 * movement method and link colors are in place.
 */
package com.velrizo.base.widget;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;

import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.textview.LinkColorSpec;
import com.velrizo.base.widget.textview.LinksTouchableAndLongClickableMovementMethod;
import com.velrizo.base.widget.textview.TouchableSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * 对{@link android.support.v7.widget.AppCompatTextView}的扩展，自动给text中匹配的地方加上链接，同时处理链接的点击事件
 * <p/>
 */
public class AutoLinkifiedTextView extends AppCompatTextView {

    /**
     * Holds text set while the superclass constructor runs, before init() has configured link
     * handling.
     */
    private String pendingText;
    private boolean initialized;

    /**
     * While the superclass constructor runs, this field initializer has not run yet, which is why
     * setText also checks initialized.
     */
    private boolean enableLinkify = true;

    public AutoLinkifiedTextView(Context context) {
        super(context);
        init();
    }

    public AutoLinkifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoLinkifiedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs after the superclass constructor, so any text stored in pendingText is set again here
     * and this time goes through linkify.
     */
    private void init() {
        setMovementMethod(new LinksTouchableAndLongClickableMovementMethod());
        setLinkColorSpec(LinkColorSpec.Factory.getDefault());
        initialized = true;
        if (pendingText != null) {
            setText(pendingText);
            pendingText = null;
        }
    }

    public void setLongPressTimeout(int longPressTimeout) {
        // Replaces the movement method, so it also works after init has installed the default one.
        setMovementMethod(new LinksTouchableAndLongClickableMovementMethod (longPressTimeout));
    }

    public void setEnableLinkify(boolean enable) {
        enableLinkify = enable;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Before init, non-empty text is stored and shown as plain text; after init, it is
        // linkified only while linkify is enabled, and empty or null text always passes straight
        // through.
        if ((enableLinkify || !initialized) && !TextUtils.isEmpty(text)) {
            if (!initialized) {
                pendingText = text.toString();
            } else {
                text = linkify(text);
            }

            super.setText(text, type);
        } else {
            super.setText(text, type);
        }
    }

    /**
     * linkify text,get all span and remove then reapply
     */
    private CharSequence linkify(CharSequence source) {
        Spannable spannable;
        CharSequence result;
        List<URLSpanVM> clickSpans = null;

        // A Spannable source is changed in place; its own URLSpans are taken out first so they are
        // kept as links alongside the ones Linkify finds.
        if (source instanceof Spannable) {
            spannable = (Spannable) source;
            clickSpans = extractUrlSpans(spannable);
            result = spannable;
        } else {
            spannable = SpannableString.valueOf(source);
            result = spannable;
        }

        // Linkify.addLinks with a mask removes existing URLSpans before adding its own, which is
        // why the original spans were extracted beforehand.
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        List<URLSpanVM> autoLinkSpans = extractUrlSpans(spannable);

        if (clickSpans != null) {
            autoLinkSpans.addAll(clickSpans);
        }

        if (!autoLinkSpans.isEmpty()) {
            applyTouchableSpans(spannable, autoLinkSpans);
        } else {
            // With no links at all the original text is returned, so a plain string is not
            // replaced by a SpannableString copy.
            result = source;
        }

        return result;
    }

    /**
     * Each URLSpan is removed from the text and recorded with its start and end, so the caller can
     * put a replacement span on the same range.
     */
    private List<URLSpanVM> extractUrlSpans(Spannable spannable) {
        List<URLSpanVM> autoLinkSpans = new ArrayList<>();
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);

            autoLinkSpans.add(new URLSpanVM(start, end, span));
        }
        return autoLinkSpans;
    }

    //把内联的URLSpan拿出来，再用自己封装的TouchableSpan set进去
    public void applyTouchableSpans(Spannable spannable, List<URLSpanVM> clickSpans) {
        for (final URLSpanVM vm : clickSpans) {
            spannable.setSpan(new TouchableSpan(linkColorSpec) {
                @Override public boolean shouldSuppressClick() {
                    // A long press that the listener handles, returning true, suppresses the click
                    // that would otherwise follow.
                    return listener != null && listener.onUrlLongClick(vm);
                }

                @Override public void onTouchClick() {
                    if (listener != null) {
                        listener.onUrlClick(vm);
                    }
                }

            }, vm.start, vm.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    private OnClickAndLongClickListener listener;
    private LinkColorSpec linkColorSpec;

    public void setOnClickAndLongClickListener(OnClickAndLongClickListener listener) {
        this.listener = listener;
    }

    public void setLinkColorSpec(LinkColorSpec linkColorSpec) {
        this.linkColorSpec = linkColorSpec;
    }

    public interface OnClickAndLongClickListener {

        /**
         * 点击TextView中的链接，可能由自动添加的或者原来的URLSpan产生.
         */
        void onUrlClick(URLSpanVM spanVm);

        /**
         * Adapts span callbacks to plain URL strings: a null span view model or span gives no
         * click and a long press result of false.
         */
        abstract class UrlStrAdapter implements OnClickAndLongClickListener {

            @Override public final boolean onUrlLongClick(URLSpanVM spanVm) {
                return spanVm != null && spanVm.span != null && onUrlLongClick(spanVm.span.getURL());
            }

            @Override public final void onUrlClick(URLSpanVM spanVm) {
                if (spanVm != null && spanVm.span != null) {
                    onUrlClick(spanVm.span.getURL());
                }
            }

            public abstract void onUrlClick(String url);

            public abstract boolean onUrlLongClick(String url);

            //默认实现，实现打开url的功能
            public static class SimpleImpl extends UrlStrAdapter {

                private Activity activity;

                public SimpleImpl(Activity activity) {
                    this.activity = activity;
                }

                /**
                 * Opens the tapped URL through ViewUtils with the activity passed to the
                 * constructor.
                 */
                @Override public final void onUrlClick(String url) {
                    ViewUtils.openUrlExternal(activity, url);
                }

                /**
                 * Returns false, so long presses never suppress the following click.
                 */
                @Override public boolean onUrlLongClick(String url) {
                    return false;
                }
            }
        }

        boolean onUrlLongClick(URLSpanVM spanVm);
    }

    /**
     * A link range in the text together with the URLSpan that supplied its URL.
     */
    public static class URLSpanVM {
        public URLSpanVM(int start, int end, URLSpan span) {
            this.start = start;
            this.end = end;
            this.span = span;
        }

        public final int start;
        public final int end;
        public final URLSpan span;
    }

}
