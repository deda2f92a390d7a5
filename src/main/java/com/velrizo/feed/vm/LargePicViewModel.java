/*
 * Model for the full-screen picture view. The constructor fixes the starting mode: the original is
 * shown when Universal Image Loader already holds it in its memory or disk cache, or when no
 * distinct preview exists; otherwise the thumbnail is shown. A tap on the view opens a choices
 * dialog whose save entry copies the disk-cached original in ORIGIN mode, or writes the displayed
 * bitmap in THUMBNAIL mode, and then reports the result in a toast. showOriginal and showThumbnail
 * switch the mode and call release to redraw.
 */
package com.velrizo.feed.vm;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.FileUtils;
import com.velrizo.base.utils.ImageUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.widget.ChoicesDialog;
import com.velrizo.feed.widget.LargePicView;

import java.io.File;

public class LargePicViewModel implements IViewModel{
	private static final String TAG = "xs[LargePicViewModel]";
	
	private LargePicView view;
	private ImageView imageView;
	private String previewUrl;
	private String originalUrl;
	private Long fileSize;
	private ChoicesDialog dialog;
	private LargePicView.ViewMode viewMode;
	
	@Override
	public void bindUi(IUI ui) {
		setView((LargePicView) ui);
	}

	@Override
	public IUI getUi() {
		return getView();
	}
	
	private void updateViewMode() {
		if (isCachedLocally()) {
			viewMode = LargePicView.ViewMode.ORIGIN;
		} else {
			viewMode = isPreviewDifferent() ? LargePicView.ViewMode.THUMBNAIL : LargePicView.ViewMode.ORIGIN;
		}
	}
	
	/**
	 * The memory cache is checked first; a hit in either cache counts as cached.
	 */
	private boolean isCachedLocally() {
		return ImageLoader.getInstance().getMemoryCache().get(originalUrl) != null || ImageLoader.getInstance().getDiskCache().get(originalUrl) != null;
	}

	public boolean isPreviewDifferent() {
		return getPreviewUrl() != null && !getPreviewUrl().equals(getOriginalUrl());
	}
	
	/**
	 * The dialog is created once on the bound view's activity and then reused, and it gets a
	 * freshly built choice list on every tap.
	 */
	private void showChoices() {
		ChoicesDialog.ChoiceViewModel choiceViewModel = buildChoiceModel();

		if (dialog == null) {
			dialog = new ChoicesDialog(getView().getActivity());
		}

		dialog.setChoices(choiceViewModel);
		dialog.show();
	}

	public LargePicViewModel(ImageView imageView, String previewUrl, String originalUrl, Long fileSize) {
		this.imageView = imageView;
		this.previewUrl = previewUrl;
		this.originalUrl = originalUrl;
		this.fileSize = fileSize;
		updateViewMode();
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public String getPreviewUrl() {
		return previewUrl;
	}

	public void setPreviewUrl(String previewUrl) {
		this.previewUrl = previewUrl;
	}

	public String getOriginalUrl() {
		return originalUrl;
	}

	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}
	
	/**
	 * A non-positive size drops the size suffix; otherwise the formatted size is appended in
	 * parentheses.
	 */
	public String getOriginalLabel(){
		return fileSize <= 0 ? "查看原图" : String.format("查看原图 (%s)", StringUtils.formatFileSize(fileSize));
	}

	public LargePicView.ViewMode getViewMode() {
		return viewMode;
	}

	public void setViewMode(LargePicView.ViewMode viewMode) {
		this.viewMode = viewMode;
	}

	public void onViewClick(View v) {
		showChoices();
	}

	public void showOriginal() {
		setViewMode(LargePicView.ViewMode.ORIGIN);
		release();
	}

	public void showThumbnail() {
		setViewMode(LargePicView.ViewMode.THUMBNAIL);
		release();
	}
	
	public ChoicesDialog.ChoiceViewModel buildChoiceModel() {
		final ChoicesDialog.ChoiceViewModel choiceViewModel = new ChoicesDialog.ChoiceViewModel();
		choiceViewModel.addItem(new ChoicesDialog.ChoiceItemViewModel("保存图片", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a mode, nothing is saved and no toast appears.
				if (viewMode != null) {
					boolean success = false;
					switch (viewMode) {
					case ORIGIN:
						// Succeeds only if the original exists as a file in the disk cache and
						// copying it to a new image file works.
						final File imageFile = ImageLoader.getInstance().getDiskCache().get(getOriginalUrl());
						success = imageFile != null && imageFile.exists() ? FileUtils.copyFile(imageFile,
								FileUtils.createImageFile()) : false;
						break;
					case THUMBNAIL:
						// Thumbnail mode saves whatever bitmap the view currently shows.
						success = ImageUtils.saveBitmapToFile(getView().getBitmap()) != null;
						break;
					}

					Toast.makeText(getView().getActivity(), success ? "保存成功" : "保存失败，请检查SD卡", Toast.LENGTH_SHORT).show();
				}
			}
		}));

		return choiceViewModel;
	}

	public void setView(LargePicView view) {
		this.view = view;
	}

	public LargePicView getView() {
		return view;
	}

	/**
	 * Serves as the redraw trigger for the mode switches above.
	 */
	@Override
	public void release() {
		if (view != null) {
			view.onUiRefresh();
		}
	}

}
