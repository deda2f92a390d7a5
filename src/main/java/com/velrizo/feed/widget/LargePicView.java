/*
 * Full-screen picture dialog built on PhotoViewDialog that shows the list's thumbnail and can
 * switch to loading the original image. createContentView wraps the base content view in its own
 * layout, placing it beneath a view-original button. bindViewModel acts on the view model's mode:
 * THUMBNAIL reuses the thumbnail drawable and shows the button with its label, ORIGIN starts
 * loading the original and hides the button. A central progress indicator on the activity covers
 * the load, and the load callbacks check whether the dialog is still showing before acting on it.
 * A tap closes the dialog and a long press is passed to the view model.
 */
package com.velrizo.feed.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.graphics.ColorUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IView;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.utils.ImageUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.PhotoViewDialog;
import com.velrizo.base.widget.ripple.OnRippleEndClickListener;
import com.velrizo.feed.vm.LargePicViewModel;

import uk.co.senab.photoview.PhotoViewAttacher;

public class LargePicView extends PhotoViewDialog implements IView<LargePicViewModel> {

	private static final String TAG6 = "xs[LargePicView]";

	/**
	 * Which image the dialog shows; bindViewModel switches on it.
	 */
	public enum ViewMode {
		THUMBNAIL,
		ORIGIN
	}
	public View originView;
	private TextView viewOriginButton;
	private ViewGroup rootView;
	private LargePicViewModel viewModel;

	@Override
	protected void initDialog(Activity ui, int initialImage) {
		super.initDialog(ui, initialImage);

	}

	@Override
	protected View createContentView(Activity ui, FrameLayout parent) {
		// The base class's content holds the photo view; it is kept so setupButton can put it into
		// this layout.
		originView = super.createContentView(ui, parent);
		rootView = (ViewGroup) LayoutInflater.from(ui).inflate(R.layout.widget_large_pic_view, parent, false);
		findViews();
		setupListeners();
		setupButton();
		return rootView;
	}

	private void findViews() {
		viewOriginButton = (TextView) rootView.findViewById(R.id.tv_btn_view_origin);
	}


	private void setupButton() {
		viewOriginButton.setBackgroundDrawable(
				ViewUtils.wrapWithRippleSelf(
						ViewUtils.createRoundedRectWithStroke(
								ColorUtils.setAlphaComponent(Color.BLACK, 0x66),
								UnitUtils.dipToPx(4.0),
								UnitUtils.dipToPx(0.5),
								ColorUtils.setAlphaComponent(Color.WHITE, 0xcc)))
				);
		// Index 0 makes the photo view the first child, so it is drawn beneath the button.
		rootView.addView(originView, 0);
	}

	private void setupListeners() {
		getPhotoView().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				getViewModel().onViewClick(v);
				// Returning true consumes the long press so no click follows it.
				return true;
			}
		});

		getPhotoView().setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

			@Override
			public void onViewTap(View view, float x, float y) {
				dismiss();
			}
		});

		ViewUtils.setClickListenerNoFast(viewOriginButton, OnRippleEndClickListener.wrap(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The view model may not be bound yet, and the click is ignored then.
				if (getViewModel() != null) {
					getViewModel().showOriginal();
				}
			}
		}));
	}


	private void loadOriginImage() {
		ZXImageLoader.loadOriginImage(getViewModel().getOriginalUrl(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Progress appears only while the dialog is visible, and the thumbnail stays in
				// the photo view until the original arrives.
				if (isShowing()) {
					getBaseActivity().showCentralProgress("\u6b63\u5728\u52a0\u8f7d");
				}
				getPhotoView().setImageDrawable(getViewModel().getImageView().getDrawable());
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				// On failure the view model falls back to the thumbnail, but only while the dialog
				// is still open.
				getBaseActivity().dismissCentralProgress();
				if (isShowing()) {
					if (getViewModel() != null) {
						getViewModel().showThumbnail();
					}
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// If the dialog closed during the load, the new bitmap is recycled instead of
				// displayed.
				if (!isShowing()) {
					getBaseActivity().dismissCentralProgress();
					if (loadedImage != null) {
						loadedImage.recycle();
					}
					return;
				}
				getPhotoView().setImageBitmap(loadedImage);
				getBaseActivity().dismissCentralProgress();
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				getBaseActivity().dismissCentralProgress();
			}
		});
	}

	public LargePicView(BaseActivity baseActivity) {
		super(baseActivity);
	}

	public Bitmap getBitmap() {
		// Assumes the photo view holds a BitmapDrawable; any other drawable throws
		// ClassCastException.
		return ((BitmapDrawable) getPhotoView().getDrawable()).getBitmap();
	}

	public void release() {
		if (getPhotoView() != null) {
			getPhotoView().release();
		}
	}

	public LargePicViewModel getViewModel() {
		return viewModel;
	}

	@Override
	public IView createView(Context context, ViewGroup container) {
		return this;
	}


	@Override
	public View getAndroidView() {
		// No single Android view is exposed; the dialog holds its own content.
		return null;
	}

	@Override
	public void bindViewModel(LargePicViewModel viewModel) {
		this.viewModel = viewModel;
		viewModel.bindUi(this);
		// Example: in THUMBNAIL the photo view gets the list image's drawable and the button shows
		// the label; in ORIGIN the load starts and the button is taken out of the layout.
		switch (viewModel.getViewMode()) {
			case THUMBNAIL:
				getPhotoView().setImageDrawable(viewModel.getImageView().getDrawable());
				ViewUtils.setVisibilityRestoringAlpha(viewOriginButton, View.VISIBLE);
				ViewUtils.setTextIfChanged(viewOriginButton, viewModel.getOriginalLabel());
				break;
			case ORIGIN:
				loadOriginImage();
				ViewUtils.setVisibilityRestoringAlpha(viewOriginButton, View.GONE);
				break;
		}
	}

	@Override
	public void onUiRefresh() {
		if (viewModel != null) {
			bindViewModel(viewModel);
		}
	}

	@Override
	protected void showDialog() {

		if (getViewModel().getViewMode() == ViewMode.ORIGIN) {
			// only recycle the loaded original, not the thumbnail shared with the list (nothing is
			// loaded yet when the picture is first opened)
			if (getPhotoView().getDrawable() != getViewModel().getImageView().getDrawable()) {
				if (getPhotoView().getDrawable() instanceof BitmapDrawable) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) getPhotoView().getDrawable();
					Bitmap bitmap = bitmapDrawable.getBitmap();
					ImageUtils.recycleBitmap(bitmap);
				}
			}
		}

		super.showDialog();
	}

	@Override
	protected void onPostShow() {
		super.onPostShow();
		// Progress is shown again here because a load started by binding before the dialog was
		// showing skipped it in onLoadingStarted.
		if (getViewModel().getViewMode() == ViewMode.ORIGIN) {
			getBaseActivity().showCentralProgress("\u6b63\u5728\u52a0\u8f7d");
		} else {
			// the list's picture, bound before showing, replaces the placeholder that showing put up
			getPhotoView().setImageDrawable(getViewModel().getImageView().getDrawable());
		}

	}
}
