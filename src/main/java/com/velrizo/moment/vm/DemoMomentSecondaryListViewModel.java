/*
 * Fills a secondary moment list with fixed sample content instead of loaded data. The list gets a
 * banner of three images, a row of three filter buttons, one picture-style act card and a tall
 * divider. loadInitialData waits two seconds on the main thread and then hands an empty response
 * to handlePageResponse, which ignores it and rebuilds items. No title is set, so the base class
 * creates no top bar. loadNextPage is empty, so this one page is all there is.
 */
package com.velrizo.moment.vm;

import android.view.View;

import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.banner.vm.BannerItemViewModel;
import com.velrizo.base.widget.banner.vm.BannerViewModel;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.message.vm.abs.BasePageLoadingListViewModel;
import com.velrizo.moment.activity.HotActsGroupedByTimeActivity;
import com.velrizo.moment.activity.HotActsGroupedByTypeActivity;
import com.velrizo.moment.model.BasePagingListResponse;
import com.velrizo.moment.vm.secondary.ActPictureTypeItemViewModel;
import com.velrizo.moment.vm.secondary.HotActFilterBtnGroupViewModel;
import com.velrizo.moment.vm.secondary.HotActFilterBtnViewModel;
import com.velrizo.moment.vm.secondary.HotActsGroupedByTimeActivityVM;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.List;

public class DemoMomentSecondaryListViewModel extends BaseMomentSecondaryListViewModel<BasePagingListResponse> {

    @Override
    protected void loadInitialData() {
        // The 2000 ms delay is posted to the main thread, so handlePageResponse changes items
        // there.
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                // The response's contents are never read below; only the call itself matters.
                handlePageResponse(new BasePagingListResponse(null, BasePageLoadingListViewModel.LoadType.NORMAL_PAGING, 0));
            }
        }, 2000L);
    }

    @Override
    protected void loadNextPage() {

    }

    @Override
    protected void handlePageResponse(BasePagingListResponse response) {
        // Clearing first makes repeated calls replace the list rather than append to it.
        items.clear();

        // 0. 添加banner
        List<BannerItemViewModel> bannerItemVMs = new ArrayList<>();
        // Each banner image's click only shows a toast with its number.
        bannerItemVMs.add(new BannerItemViewModel("http://img155.poco.cn/mypoco/myphoto/20090828/09/53429662200908280956267815828744304_008.jpg", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.showShortToast("Click 1");
            }
        }));
        bannerItemVMs.add(new BannerItemViewModel("http://img4.imgtn.bdimg.com/it/u=3035217288,726081604&fm=21&gp=0.jpg", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.showShortToast("Click 2");
            }
        }));
        bannerItemVMs.add(new BannerItemViewModel("http://img1.imgtn.bdimg.com/it/u=225885960,4277300951&fm=21&gp=0.jpg", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.showShortToast("Click 3");
            }
        }));
        items.add(new BannerViewModel(bannerItemVMs, 2.13f));

        // 1. 添加筛选控件
        List<HotActFilterBtnViewModel> btnItems = new ArrayList<>();
        // 按时间 opens the grouped-by-time screen starting from the current date, via new ZXDate().
        // 按热度 only shows a toast. 按分类 opens the grouped-by-type screen.
        btnItems.add(new HotActFilterBtnViewModel(com.velrizo.R.drawable.icon_activity_time, "按时间", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.showShortToast("点击了按时间");
                HotActsGroupedByTimeActivity.start(getListUi().getActivity2(), new HotActsGroupedByTimeActivityVM(new ZXDate()));
            }
        }));
        btnItems.add(new HotActFilterBtnViewModel(com.velrizo.R.drawable.icon_activity_hot, "按热度", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.showShortToast("点击了按热度");
            }
        }));
        btnItems.add(new HotActFilterBtnViewModel(com.velrizo.R.drawable.icon_activity_type, "按分类", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HotActsGroupedByTypeActivity.start(getListUi().getActivity2());
            }
        }));
        // The first argument is 88dp converted to pixels.
        items.add(new HotActFilterBtnGroupViewModel(UnitUtils.dipToPx(88.0), btnItems));

        // A sample act card with fixed strings and the number 12323; tapping it only shows a
        // toast.
        items.add(new ActPictureTypeItemViewModel(
                "http://images.example/activity_head_images/08.jpg",
                "户外",
                "免费",
                "海拔5000米挑战不可能",
                "1月20日8:00-1月21日10:00",
                "北京克缔纳(Cortina)滑雪场",
                12323,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewUtils.showShortToast("click picture type act!");
                    }
                }));

        // The divider is built with 2000dp converted to pixels.
        items.add(new DividerViewModel(UnitUtils.dipToPx(2000.0)));

        release();
    }

    /**
     * Does nothing, so returning to the screen does not reload the list.
     */
    @Override
    public void onResume() {

    }
}
