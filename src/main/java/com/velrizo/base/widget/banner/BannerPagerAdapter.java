/*
 * Feeds a ViewPager with ImageViews that already exist, one per page, and starts an image load for
 * each page using the text of the item view model at the same index. The size of the images list
 * sets the page count, so itemViewModels needs at least as many entries. Each page's ImageView is
 * added to the container when instantiated and removed when destroyed. The ImageView itself is
 * returned as the page key.
 */
package com.velrizo.base.widget.banner;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.widget.banner.vm.BannerItemViewModel;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private List<ImageView> images = null;
    private List<BannerItemViewModel> itemViewModels = null;

    public BannerPagerAdapter(List<ImageView> images, List<BannerItemViewModel> itemViewModels) {
        this.images = images;
        this.itemViewModels = itemViewModels;
    }

    @Override
    public int getCount() {

        // Only the ImageView list decides the count; a null list gives zero pages.
        return images != null ? images.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Works because instantiateItem returns the ImageView itself as the page object.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // An empty or null list yields no page object.
        if (images == null || images.size() == 0)
            return null;

        try {

            ImageView image = images.get(position);
            // Index 0 places the page view first among the container's children.
            container.addView(image, 0);

            final ImageView img = image;
            // While loading and after a failure the view stretches to fill its bounds (FIT_XY).
            // Once the bitmap arrives it switches to CENTER_CROP, which keeps the aspect ratio and
            // trims the overflow.
            ZXImageLoader.displayImageWithListener(itemViewModels.get(position).getText(), image,
                    ImageConfig.getImageOptions(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            img.setScaleType(ImageView.ScaleType.FIT_XY);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            img.setScaleType(ImageView.ScaleType.FIT_XY);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });

            return image;
        } catch (Exception ex) {
            // Any failure here, such as a position past the end of itemViewModels, is logged and
            // reported as a missing page.
            CrashUtils.logExceptionWithMessage("BannerPageAdapter", ex);
            return null;
        }
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // A position outside the current list is ignored instead of throwing.
        if (images != null && images.size() > position) {

            ImageView image = images.get(position);
            ((ViewPager) container).removeView(image);
        }
    }
}
