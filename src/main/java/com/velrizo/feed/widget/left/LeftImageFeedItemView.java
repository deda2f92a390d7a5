/*
 * Shows a feed item with a large image on the left, a caption under it, an embedded text row and
 * an optional bottom action bar. bindViewModel sizes the image from the width it is given and a
 * fixed aspect ratio, shows a placeholder and queues the real download only when the preview URL
 * changed, then updates caption, clickability, text row and bar. The Universal Image Loader
 * callback checks the currently bound model so a late result for a rebound view is not kept.
 * Tapping the image asks the model to open the large picture.
 */
package com.velrizo.feed.widget.left;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.customshapeimageview.CustomCornersRoundedRectCustomScaleTypeImageView;
import com.velrizo.feed.vm.ImageFeedItemViewModel;
import com.velrizo.feed.widget.FeedItemBottomBar;
import com.velrizo.feed.widget.FeedItemViewStyle;

/**
 * 左边显示的图片flow
 */
public class LeftImageFeedItemView implements IView<ImageFeedItemViewModel> {
	private static final String TAG = "xs[LeftImageFeedIV]";

	public LeftImageFeedItemView(Context context) {
	}

	private void initClickListener() {
		// The handler reads the viewModel field at tap time, so it acts on the latest bound model.
		this.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (viewModel != null) {
					viewModel.openLargePic(imageView);
				}
			}
		});
	}

	private void findViews() {
		this.textItemView = (LeftTextFeedItemView) this.itemView.findViewById(R.id.cc_view_item_feed_text_left);
		this.imageView = (CustomCornersRoundedRectCustomScaleTypeImageView) this.itemView.findViewById(R.id.iv_content);
		this.picNameView = (TextView) this.itemView.findViewById(R.id.tv_pic_name);
		this.bottomBar = (FeedItemBottomBar) this.itemView.findViewById(R.id.cc_item_bottom_bar);
		this.rootContainer = itemView.findViewById(R.id.ll_root_container);
	}

	@Override
	public IView createView(Context context, ViewGroup parent) {
		itemView = LayoutInflater.from(context).inflate(R.layout.widget_item_feed_image_left, parent, false);
		findViews();
		initClickListener();
		return this;
	}

	@Override
	public View getAndroidView() {
		return this.itemView;
	}

	private CustomCornersRoundedRectCustomScaleTypeImageView imageView;
	private TextView picNameView;
	private LeftTextFeedItemView textItemView;
	private ImageFeedItemViewModel viewModel;
	private View itemView;
	private View rootContainer;
	private FeedItemBottomBar bottomBar;

	@Override
	public void bindViewModel(ImageFeedItemViewModel data) {
		// The old model is captured first so the preview URLs can be compared; on a refresh with
		// the same model the URLs match and neither placeholder nor reload happens.
		final ImageFeedItemViewModel originalViewModel = this.viewModel;
		this.viewModel = data;
		data.bindUi(this);

		// 样式处理
		applyStyle(data.getViewStyle());


		// getPosition supplies the total width; e.g. 720px minus 16px padding on each side and a
		// 24px left margin leaves 664px, and 664 × 0.722561 truncates to a 479px height.
		int width = this.calcAvailableWidth(data.getPosition());
		int height = (int) (width * ASPECT_RATIO);

		// fitToAspect gets the source size and the target box; its result divided by IMAGE_SCALE,
		// which is 1 and so changes nothing, becomes the decode size.
		int[] size = this.imageView.fitToAspect(data.getWidth(), data.getHeight(), width, height);
		final ImageSize imageSize = new ImageSize((int)(size[0] / IMAGE_SCALE), (int)(size[1] / IMAGE_SCALE));

		if(originalViewModel == null || !originalViewModel.getPreviewUrl().equals(data.getPreviewUrl())) {
			loadPlaceholder(this.viewModel.getPreviewUrl(), imageSize, imageView);
		}

		// The caption is set only when its text differs from the thumbnail URL value, skipping a
		// redundant setText on rebinds.
		if(!(this.picNameView.getText() != null && this.picNameView.getText().equals(data.getThumbnailUrl()))){
			this.picNameView.setText(data.getThumbnailUrl());
		}
		updateClickable(data.isExpanded());
		this.textItemView.bindViewModel(data.getTextViewModel());
		updateBottomBar(data);
	}

	private void updateBottomBar(ImageFeedItemViewModel data) {
		// 显示底部操作区域
		if (data.isBottomBarStyle()) {
			this.bottomBar.bindViewModel(data.getBottomBarViewModel());
			ViewUtils.setVisibilityRestoringAlpha(this.bottomBar, View.VISIBLE);
		} else {
			ViewUtils.setVisibilityRestoringAlpha(this.bottomBar, View.GONE);
		}
	}

	private void applyStyle(FeedItemViewStyle viewStyle) {
		// Margins change and layout is requested only on a mismatch, so binds after the first cost
		// nothing here; the caption gets the same margin to stay aligned under the image.
		int expectedMargin = ResUtils.getDimensionPixelSize(R.dimen.margin_left_large_of_feed_item);
		int currentMargin = ((ViewGroup.MarginLayoutParams) imageView.getLayoutParams()).leftMargin;


		// 更新左间距
		if (currentMargin != expectedMargin) {
			((ViewGroup.MarginLayoutParams) imageView.getLayoutParams()).leftMargin = expectedMargin;
			((ViewGroup.MarginLayoutParams) picNameView.getLayoutParams()).leftMargin = expectedMargin;
			picNameView.requestLayout();
			imageView.requestLayout();
		}
	}

	private boolean clickableInitialized;

	private boolean clickable;

	// 是否可以点击
	private void updateClickable(boolean clickable){
		// The initialized flag forces the first call through even when the value equals the
		// default false; later calls touch the container only when clickability changes.
		if(!clickableInitialized || clickable != this.clickable) {
			clickableInitialized = true;
			this.clickable = clickable;

			rootContainer.setClickable(clickable);

			int resId = R.color.transparent;
			if(clickable){
				resId = R.drawable.selector_bg_item_feed;
			}
			rootContainer.setBackgroundResource(resId);
		}
	}

	private static final float ASPECT_RATIO = 0.722561F; // 图片的长宽比

	private static final float IMAGE_SCALE = 1f;       // 原始图片百分比

	private int calcAvailableWidth(int max) {
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
		ViewGroup parent = (ViewGroup) imageView.getParent();
		int paddingLeft = parent.getPaddingLeft();
		int paddingRight = parent.getPaddingRight();

		return max - paddingLeft - paddingRight - layoutParams.leftMargin - layoutParams.rightMargin;
	}

	/**
	 * 设置占位图，随后加载此图片
	 * @param imageUrl
	 * @param imageSize
	 * @param target
	 */
	private void loadPlaceholder(final String imageUrl, final ImageSize imageSize, final CustomCornersRoundedRectCustomScaleTypeImageView target) {
		// Scale-type handling stays blocked while the placeholder shows and is unblocked only when
		// the matching image completes.
		target.setBlockScaleTypeInDraw(true);
		target.setImageResource(R.drawable.icon_image_default);
		Log.d(TAG, "设置占位图");

		// Posting moves the download to a later turn of the UI thread's message queue, after the
		// current bind has returned and the placeholder is set.
		this.itemView.post(new Runnable() {
			@Override
			public void run() {
				loadImage(imageUrl, imageSize, target);
			}
		});
	}

	private void loadImage(final String imageUrl, final ImageSize imageSize, final CustomCornersRoundedRectCustomScaleTypeImageView target) {
		DisplayImageOptions options = ImageConfig.getPlainOptions();

		ImageLoader.getInstance().displayImage(imageUrl,
				target, options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {

					}

					@Override
					public void onLoadingFailed(String s, View view, FailReason failReason) {
						Log.d(TAG, "onLoadingFailed() failReason = " + failReason);
					}

					@Override
					public void onLoadingComplete(String s, View view, Bitmap result) {
						// A result counts only if the bound model still has the same preview URL;
						// otherwise the view was rebound during the download and the bitmap is
						// recycled.
						if (viewModel != null && viewModel.getPreviewUrl().equals(s )) {
							target.setBlockScaleTypeInDraw(false);
						} else {
							if (result != null && !result.isRecycled()) {
								result.recycle();
							}
						}
					}

					@Override
					public void onLoadingCancelled(String s, View view) {
						Log.e(TAG, "onLoadingCancelled()");
					}
				});
	}

	@Override
	public void onUiRefresh() {
		if(viewModel != null) {
			this.bindViewModel(viewModel);
		}
	}

	public ImageFeedItemViewModel getViewModel() {
		return viewModel;
	}
}
