// Stand-in for org.wordpress.android.editor.EditorFragmentAbstract (WordPress editor, not served by
// Maven Central). Written from the callers: the base of the editor fragment and the listener its
// host activity implements.
package org.wordpress.android.editor;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.android.volley.toolbox.ImageLoader;

import org.wordpress.android.util.helpers.MediaFile;

/**
 * Base of the editor fragment; a host that does not implement EditorFragmentListener leaves the
 * listener null in this stub, unlike the WordPress editor, which throws ClassCastException.
 */
public abstract class EditorFragmentAbstract extends Fragment {

    public enum TrackableEvent {
        BOLD_BUTTON_TAPPED,
        ITALIC_BUTTON_TAPPED,
        MEDIA_BUTTON_TAPPED,
        HTML_BUTTON_TAPPED
    }

    public interface EditorFragmentListener {
        void onSettingsClicked();

        void onAddMediaClicked();

        void onMediaRetryClicked(String mediaId);

        void onMediaUploadCancelClicked(String mediaId, boolean delete);

        void onFeaturedImageChanged(long mediaId);

        void onVideoPressInfoRequested(String videoId);

        String onAuthHeaderRequested(String url);

        void onEditorFragmentInitialized();

        void saveMediaFile(MediaFile mediaFile);

        void onTrackableEvent(TrackableEvent event);
    }

    protected EditorFragmentListener editorFragmentListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EditorFragmentListener) {
            editorFragmentListener = (EditorFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        editorFragmentListener = null;
        super.onDetach();
    }

    public abstract void setContent(CharSequence text);

    public abstract CharSequence getContent();

    public abstract void setContentPlaceholder(CharSequence placeholder);

    public abstract void appendMediaFile(MediaFile mediaFile, String imageUrl, ImageLoader imageLoader);
}
