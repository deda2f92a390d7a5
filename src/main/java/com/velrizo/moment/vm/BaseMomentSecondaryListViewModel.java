/*
 * Shared base for the moment secondary list screens. It supplies the table that pairs item
 * view-model classes with the widget classes drawing them, and a top bar whose back arrow calls
 * onBackPressed on the list's activity. Subclasses choose the paging response type R and fill the
 * items. They also set title before the bar is first requested if they want a bar at all.
 */
package com.velrizo.moment.vm;

import android.view.View;

import com.velrizo.base.list.ListUI;
import com.velrizo.base.widget.BannerView;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.banner.vm.BannerViewModel;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.message.vm.abs.BasePageLoadingListViewModel;
import com.velrizo.moment.model.BasePagingListResponse;
import com.velrizo.moment.vm.secondary.ActPictureTypeItemViewModel;
import com.velrizo.moment.vm.secondary.HotActFilterBtnGroupViewModel;
import com.velrizo.moment.widget.ActPictureTypeItemView;
import com.velrizo.moment.widget.ActSortByDayItemView;
import com.velrizo.moment.widget.ActSortByParticipantItemView;
import com.velrizo.moment.widget.HotActFilterBtnGroupView;
import com.velrizo.moment.widget.OfficialAccountItemView;
import com.velrizo.moment.widget.RecommendActTitleView;
import com.velrizo.moment.widget.RecommendModuleTitleView;
import com.velrizo.moment.widget.SimpleOfficialAccountItemView;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseMomentSecondaryListViewModel<R extends BasePagingListResponse> extends BasePageLoadingListViewModel<R, ListUI> {

    public static final int DEFAULT_SORT_TYPE = 1;

    /**
     * Protected so that subclasses can assign it before createTopBarViewModel first runs.
     */
    protected String title;
    private TopBarViewModel topBar;

    @Override
    protected Map<Class, Class> createItemViewMap() {
        Map<Class, Class> map = new HashMap<>();
        map.put(BannerViewModel.class, BannerView.class);
        map.put(RecommendModuleTitleViewModel.class, RecommendModuleTitleView.class);
        map.put(OfficialAccountItemViewModel.class, OfficialAccountItemView.class);
        map.put(SimpleOfficialAccountItemViewModel.class, SimpleOfficialAccountItemView.class);
        map.put(DividerViewModel.class, DividerView.class);

        // 应用于活动筛选控件
        map.put(HotActFilterBtnGroupViewModel.class, HotActFilterBtnGroupView.class);

        // 查看类型相关
        map.put(RecommendActTitleViewModel.class, RecommendActTitleView.class);
        map.put(ActPictureTypeItemViewModel.class, ActPictureTypeItemView.class);
        map.put(ActSortByDayItemViewModel.class, ActSortByDayItemView.class);
        map.put(ActSortByParticipantItemViewModel.class, ActSortByParticipantItemView.class);
        map.put(DividerViewModel.class, DividerView.class);

        return map;
    }

    @Override
    public TopBarViewModel createTopBarViewModel() {
        // Built once and cached. title is read only on the first call, so later title changes do
        // not reach the top bar. A list with no title (a page of 按时间 or 按分类, under its
        // screen's own bar) gets no bar.
        if (topBar == null && title != null) {
            // fully qualified: the type parameter R shadows the resource class
            topBar = TopBarViewModel.Factory.create(com.velrizo.R.drawable.icon_back_gray,
                    title,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The arrow relies on getListUi() being attached when it is tapped,
                            // since the activity comes from it.
                            getListUi().getActivity2().onBackPressed();
                        }
                    }, null);
        }
        return topBar;
    }
}
