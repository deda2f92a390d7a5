// Stand-in for org.wordpress.android.editor.EditorMediaUploadListener (WordPress editor, not served
// by Maven Central): how the host reports a media upload to the editor.
package org.wordpress.android.editor;

import org.wordpress.android.util.helpers.MediaFile;

public interface EditorMediaUploadListener {

    void onMediaUploadSucceeded(String localId, MediaFile mediaFile);

    void onMediaUploadProgress(String localId, float progress);

    void onMediaUploadFailed(String localId, String errorMessage);
}
