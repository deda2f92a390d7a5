// Stand-in for org.wordpress.android.editor.EditorFragment (WordPress editor, not served by Maven
// Central). Written from the callers: an HTML memo editor in a web view. It holds the content,
// inserts picked images (by local media id) and swaps in their uploaded URL when the host reports
// the upload. Its web view takes the id "webview" of the host app, as the real editor's layout does.
package org.wordpress.android.editor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;

import org.wordpress.android.util.helpers.MediaFile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the memo as an HTML string and redraws it in an editable web view after each change;
 * upload progress is dropped here, as onMediaUploadProgress is empty, unlike the WordPress editor,
 * which shows the progress on the uploading image.
 */
public class EditorFragment extends EditorFragmentAbstract implements EditorMediaUploadListener {

    private EditorWebViewAbstract webView;
    private String content = "";
    private String placeholder = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new EditorWebViewAbstract(inflater.getContext());
        int id = getResources().getIdentifier("webview", "id", inflater.getContext().getPackageName());
        if (id != 0) {
            webView.setId(id);
        }
        webView.setOnContentChangedListener(new EditorWebViewAbstract.OnContentChangedListener() {
            @Override
            public void onContentChanged(String html) {
                content = html == null ? "" : html;
            }
        });
        webView.showContent(content, placeholder);
        return webView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (editorFragmentListener != null) {
            editorFragmentListener.onEditorFragmentInitialized();
        }
    }

    @Override
    public void onDestroyView() {
        webView = null;
        super.onDestroyView();
    }

    @Override
    public void setContent(CharSequence text) {
        content = text == null ? "" : text.toString();
        refresh();
    }

    @Override
    public CharSequence getContent() {
        return content;
    }

    @Override
    public void setContentPlaceholder(CharSequence placeholder) {
        this.placeholder = placeholder == null ? "" : placeholder.toString();
        refresh();
    }

    /** Appends the picked image, shown from imageUrl until its upload finishes. */
    @Override
    public void appendMediaFile(MediaFile mediaFile, String imageUrl, ImageLoader imageLoader) {
        String id = mediaFile.getMediaId();
        content = content + "<img id=\"" + TextUtils.htmlEncode(id == null ? "" : id) + "\" src=\""
                + TextUtils.htmlEncode(imageUrl == null ? "" : imageUrl) + "\" class=\"uploading\" />";
        refresh();
    }

    @Override
    public void onMediaUploadSucceeded(String localId, MediaFile mediaFile) {
        String url = mediaFile.getFileURL();
        if (url == null) {
            return;
        }
        Matcher matcher = imageOf(localId).matcher(content);
        if (matcher.find()) {
            content = content.substring(0, matcher.start()) + "<img src=\"" + TextUtils.htmlEncode(url) + "\" />"
                    + content.substring(matcher.end());
            refresh();
        }
    }

    @Override
    public void onMediaUploadProgress(String localId, float progress) {
    }

    @Override
    public void onMediaUploadFailed(String localId, String errorMessage) {
        Matcher matcher = imageOf(localId).matcher(content);
        if (matcher.find()) {
            String image = matcher.group().replace("class=\"uploading\"", "class=\"failed\"");
            content = content.substring(0, matcher.start()) + image + content.substring(matcher.end());
            refresh();
        }
    }

    private static Pattern imageOf(String localId) {
        return Pattern.compile("<img id=\"" + Pattern.quote(TextUtils.htmlEncode(localId == null ? "" : localId))
                + "\"[^>]*>");
    }

    private void refresh() {
        if (webView != null) {
            webView.showContent(content, placeholder);
        }
    }
}
