/*
 * Feed item for a picture. The short constructor pulls width, height, URL, thumbnail URL, size and
 * day index from the model's image data and hands them to the full constructor. The full
 * constructor also builds a child TextFeedItemViewModel that is shown only when the item is
 * expanded. Tapping the picture, when a handler is set, sends a LargePicViewModel built from the
 * preview URL, the original URL and the file size. release asks the bound view to redraw.
 */
package com.velrizo.feed.vm;

import android.webkit.URLUtil;
import android.widget.ImageView;

import com.velrizo.base.IUI;
import com.velrizo.base.IView;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.feed.SendState;
import com.velrizo.feed.vm.abs.AbsCompoundFeedItemViewModel;
import com.velrizo.feed.widget.FeedItemViewStyle;
import com.velrizo.models.FeedModel;

public class ImageFeedItemViewModel extends AbsCompoundFeedItemViewModel {
    private int width;
    private int height;
    private String originalUrl;
    private String thumbnailUrl;
    private Long fileSize;
    private int dayValue;
    private int position;
    private TextFeedItemViewModel textViewModel2;
    private ConcreteHandler handler;
    /**
     * Package-private; bindUi sets it and getUi returns it.
     */
    IView view;
    private FeedItemViewStyle style2;
    private boolean initialized = false;

    public ImageFeedItemViewModel(FeedModel model, int width, int height, String originalUrl, String thumbnailUrl,
                                  Long fileSize, int dayValue, int position, SendState sendState,
                                  FeedItemViewStyle viewStyle, ConcreteHandler handler) {
        super(model, sendState, viewStyle, handler);

        this.width = width;
        this.height = height;
        this.originalUrl = originalUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.fileSize = fileSize;
        this.dayValue = dayValue;
        this.position = position;
        this.style2 = viewStyle;
        this.handler = handler;

        // The child text model shares the model, send state, style and handler, and also receives
        // this item.
        this.textViewModel2 = new TextFeedItemViewModel(model, sendState, viewStyle, false, handler, this);
        // Visibility is set once here from isExpanded.
        this.textViewModel2.setVisible(isExpanded());
    }

    public ImageFeedItemViewModel(FeedModel model, int position, SendState sendState, FeedItemViewStyle viewStyle,
                                  ConcreteHandler handler) {
        // Requires getImageData() to be non-null; a local path in the URL is turned into a file
        // URL, and the size is boxed into a Long.
        this(model,
                model.getImageData().width,
                model.getImageData().height,
                toFileUrl(model.getImageData().url),
                model.getImageData().thumbnailUrl,
                Long.valueOf(model.getImageData().size),
                DateTimeUtils.parseDayIndex(model.getCreateTime()),
                position,
                sendState,
                viewStyle,
                handler);
    }

    @Override
    public void bindUi(IUI ui) {
        setView((IView) ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    @Deprecated
    private static String guessFileName(String originalUrl) {
        return URLUtil.guessFileName(originalUrl, null, null);
    }

    private static String toFileUrl(String originalUrl) {
        if (originalUrl != null && originalUrl.startsWith("/")) {
            originalUrl = "file://" + originalUrl;
        }
        return originalUrl;
    }

    public IView getView() {
        return view;
    }

    public void setView(IView view) {
        this.view = view;
    }

    @Override
    public void release() {
        if (getView() != null) {
            getView().onUiRefresh();
        }
    }

    public void openLargePic(ImageView imageView) {
        if (handler != null) {
            handler.onLargePicRequested(new LargePicViewModel(imageView, getPreviewUrl(), getOriginalUrl(), fileSize));
        }
    }

    public void setHandler(ConcreteHandler handler) {

    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The preview URL is derived from the original URL, not from the stored thumbnail URL.
     */
    public String getPreviewUrl() {
        return StringUtils.withThumbnailSuffix(originalUrl);
    }

    /**
     * False when no suffixed URL exists or it equals the original; LargePicViewModel makes the
     * same check to decide whether to start on the thumbnail.
     */
    public boolean isPreviewDifferent() {
        return getPreviewUrl() != null && !getPreviewUrl().equals(getOriginalUrl());
    }

    /**
     * Extends the general item handler with the full-screen picture request.
     */
    public interface ConcreteHandler extends IFeedItemViewModel.ConcreteHandler {
        void onLargePicRequested(LargePicViewModel largePicViewModel);
    }
}
