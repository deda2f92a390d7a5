// Stand-in for org.wordpress.android.editor.EditorWebViewAbstract (WordPress editor, not served by
// Maven Central): the web view the editor writes in. It shows the content in an editable page and
// reports every edit back through a JavaScript bridge.
package org.wordpress.android.editor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class EditorWebViewAbstract extends WebView {

    public interface OnContentChangedListener {
        void onContentChanged(String html);
    }

    private OnContentChangedListener contentChangedListener;

    public EditorWebViewAbstract(Context context) {
        super(context);
        init();
    }

    public EditorWebViewAbstract(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "editorBridge");
    }

    /**
     * Takes the frame its parent lays it out in, as a web engine does for its WebView (WebView hands
     * setFrame to the engine; the JVM host's engine takes no frame, which left the editor 0x0).
     */
    @Override
    protected boolean setFrame(int left, int top, int right, int bottom) {
        boolean changed = super.setFrame(left, top, right, bottom);
        if (getWidth() != right - left || getHeight() != bottom - top) {
            setRight(right);
            setBottom(bottom);
            setLeft(left);
            setTop(top);
            return true;
        }
        return changed;
    }

    public void setOnContentChangedListener(OnContentChangedListener listener) {
        contentChangedListener = listener;
    }

    /** Shows html in an editable page with the placeholder shown while it is empty. */
    public void showContent(String html, String placeholder) {
        String page = "<html><head><meta name=\"viewport\" content=\"width=device-width\">"
                + "<style>#c:empty:before{content:attr(data-placeholder);color:#aaa}img{max-width:100%}</style>"
                + "</head><body><div id=\"c\" contenteditable=\"true\" data-placeholder=\""
                + TextUtils.htmlEncode(placeholder == null ? "" : placeholder) + "\" "
                + "oninput=\"editorBridge.onInput(this.innerHTML)\">" + (html == null ? "" : html)
                + "</div></body></html>";
        loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    private class Bridge {
        @JavascriptInterface
        public void onInput(final String html) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (contentChangedListener != null) {
                        contentChangedListener.onContentChanged(html);
                    }
                }
            });
        }
    }
}
