/*
 * Keeps a looping banner's indicator dots in step with the selected page and performs the loop
 * jump. Positions 0 and size−1 of the indicators list count as wrap positions. When a scroll comes
 * to rest on one of them, the pager jumps without animation to the matching inner page. The size
 * of the indicators list serves as the page count for these checks, while the dots that get
 * restyled are the children of indicatorContainer.
 */
package com.velrizo.base.widget.banner;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrizo.R;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.base.widget.banner.vm.BannerItemViewModel;

import java.util.List;

public class OnBannerPageChangeListener implements ViewPager.OnPageChangeListener {

    private BannerViewPager viewPager = null;
    private List<BannerItemViewModel> itemViewModels = null;
    private List<ImageView> indicators = null;
    private LinearLayout indicatorContainer = null;

    public OnBannerPageChangeListener(BannerViewPager vp,
                                      LinearLayout indicatorContainer,
                                      List<ImageView> indicators,
                                      List<BannerItemViewModel> itemViewModels) {
        this.viewPager = vp;
        this.indicatorContainer = indicatorContainer;
        this.indicators = indicators;
        this.itemViewModels = itemViewModels;

        vp.requestLayout();
    }

    @Override
    public void onPageSelected(int index) {
        if (itemViewModels == null || itemViewModels.size() <= 1 ||
                indicators == null || indicators.size() <= 1)
            return;

        int indicatorCount = indicatorContainer.getChildCount();
        int selectedIndex = 0;
        // Maps the page index to a dot index. With 5 indicator entries and 3 dots, index 0 selects
        // dot 2, index 4 selects dot 0, and index 2 selects dot 1.
        if (index == 0)
            selectedIndex = indicatorCount - 1;
        else if (index == indicators.size() - 1)
            selectedIndex = 0;
        else
            selectedIndex = index - 1;

        for (int i = 0; i < indicatorCount; ++i) {
            ImageView imgIndicator = (ImageView) indicatorContainer.getChildAt(i);
            if (i == selectedIndex) {
                // The selected dot is solid white. Every other dot is the same white at 40%
                // opacity.
                imgIndicator.setImageDrawable(ViewUtils.createSolidRect(ResUtils.getColor(R.color.bg_white)));
            } else {
                imgIndicator.setImageDrawable(ViewUtils.createSolidRect(XsColorUtils.applyAlpha(ResUtils.getColor(R.color.bg_white), 0.4f)));
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        try {
            if (indicators == null || indicators.size() <= 1)
                return;
            // An offset of 0 means the scroll has come to rest exactly on the position. With 5
            // entries, resting on 4 jumps to 1 and resting on 0 jumps to 3; passing false skips
            // the animation.
            if (position == indicators.size() - 1 && positionOffset == 0.0f)
                viewPager.setCurrentItem(1, false);
            else if (position == 0 && positionOffset == 0.0f) {
                viewPager.setCurrentItem(indicators.size() - 2, false);
            }
        }catch (Exception ex)
        {
            CrashUtils.logExceptionWithMessage("BannerItemViewModel onPageScrolled crash", ex);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
