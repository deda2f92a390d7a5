/*
 * Shows an official account page. A MagicHeaderViewPager holds a top bar, a scalable header image,
 * a header view and paged content. start stores the account in CentralDataPivot and passes only
 * its token in the intent. onCreate builds the views, wires header scrolling, then reads the
 * account back and binds a view model made from it. Each header scroll updates the background
 * image scale, the header view's own scroll state and the split point of a two-colour background.
 * onUiRefresh binds the model again, and onDestroy unregisters its receiver.
 */
package com.velrizo.officialaccount.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IActivity;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.image.TintDrawableResVM;
import com.velrizo.base.image.VerticalBiColorDrawable;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.opensourcemodified.com.xs.mhvp.core.MagicHeaderViewPager;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.tab.PagerSlidingTabStrip;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.detail.vm.ShareWayChoiceViewModel;
import com.velrizo.detail.widget.ScalableFrameLayout;
import com.velrizo.detail.widget.ShareWayChoicePanel;
import com.velrizo.log.LogManager;
import com.velrizo.models.LogRequest;
import com.velrizo.models.OfficialAccount;
import com.velrizo.officialaccount.view.OfficialAccountHeaderView;
import com.velrizo.officialaccount.vm.OfficialAccountActivityVM;

public class OfficialAccountActivity extends BaseActivity implements IActivity<OfficialAccountActivityVM> {
  private static final String tag = "xs[OfficialAccountA]";

  private MagicHeaderViewPager headerViewPager;
  private ScalableFrameLayout headerContainer;
  private TopBar topBar;
  private ImageView headerBgImage;

  private OfficialAccountHeaderView headerView;
  private OfficialAccountActivityVM viewModel;
  private ShareWayChoicePanel sharePanel;
  private TopBarItemVM.TopBarTextItemVM titleItem;
  private VerticalBiColorDrawable bicolorDrawable;
  private View bicolorBg;

  /**
   * A null account shows an alert and opens nothing. Otherwise the account is logged after the
   * activity starts.
   */
  public static void start(Activity activity, OfficialAccount account) {
    if (account == null) {
      InformAlertDialog.show(activity, "数据错误，无法显示活动号信息");
      return;
    }

    Intent intent = new Intent(activity, OfficialAccountActivity.class);
    // The intent carries only the token returned by storeData, not the account itself.
    intent.putExtra("intent_key_data_token", CentralDataPivot.storeData(account));
    activity.startActivity(intent);
    LogManager.logAct(LogRequest.ActLogType.ActAccount, "" + account.getAccountId());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_official_account);
    // findViews and initViews must come first. listenHeaderScroll and bindViewModel use
    // headerViewPager, headerView and titleItem, which those calls create.
    findViews();
    initViews();
    listenHeaderScroll();
    bindViewModel();
  }

  private void listenHeaderScroll() {
    headerViewPager.setOnHeaderScrollListener(new MagicHeaderViewPager.OnHeaderScrollListener() {
      @Override
      public void onHeaderScroll(int scrollY) {
        // Every scroll event updates the scale, the header view and the background split point, in
        // that order.
        applyHeaderScale(scrollY);
        headerView.onScroll(scrollY);
        updateHeaderOffset(scrollY);
      }
    });
  }

  private void updateHeaderOffset(int scrollY) {
    // The split follows the header's bottom edge. For example, a header 600 tall with scrollY 100
    // gives 500.
    int dividers = headerView.getAndroidView().getHeight() - scrollY;
    bicolorDrawable.setDividers(dividers);
  }

  private void applyHeaderScale(int scrollY) {
    final int DEFAULT_HEADER_HEIGHT = headerView.getAndroidView().getHeight();

    // Math.max keeps the height at or above the header height, so only a negative scrollY (pulling
    // down) makes it larger.
    int headerHeight = Math.max(DEFAULT_HEADER_HEIGHT - scrollY, DEFAULT_HEADER_HEIGHT);
    if (headerContainer.getHeight() != DEFAULT_HEADER_HEIGHT) {
      // The container is pinned to the header height whenever they differ, so scaling starts from
      // a matching size.
      headerContainer.getLayoutParams().height = DEFAULT_HEADER_HEIGHT;
      headerContainer.requestLayout();
    }
    // scale = 1 + 2 × extra / height. With a height of 600 and scrollY -60, the height becomes 660
    // and the scale is 60/600 × 2 + 1 = 1.2. Any scrollY of 0 or more gives 1.0.
    float scale = (headerHeight - DEFAULT_HEADER_HEIGHT) * 1.0f / DEFAULT_HEADER_HEIGHT * 2.0f + 1.0f;
    headerContainer.setScale(scale);
  }

  private void bindViewModel() {
    // If the view model is null, bindViewModel finishes the activity.
    bindViewModel(OfficialAccountActivityVM.create((OfficialAccount) getIntentDataFromCentralPivot()));
  }

  private void findViews() {
    // Only views from the layout are looked up here. headerViewPager and headerView are created in
    // initViews.
    topBar = (TopBar) findViewById(R.id.cc_top_bar);
    headerContainer = (ScalableFrameLayout) findViewById(R.id.fl_mutable_contaner_bg_header__in_official_account_activity);
    headerBgImage = (ImageView) findViewById(R.id.iv_bg_header__in_official_account_activity);
    bicolorBg = findViewById(R.id.fl_bicolor_bg);
  }

  private void initViews() {
    // This order matters. The pager must exist before the top offset and the header view are added
    // to it, and the header view must exist before the background reads its layout height.
    initTopBar();
    initHeaderPager();
    initHeaderTopOffset();
    initHeaderView();
    initBicolorBackground();
  }

  private void initBicolorBackground() {
    bicolorDrawable = new VerticalBiColorDrawable();
    bicolorBg.setBackgroundDrawable(bicolorDrawable);
    bicolorDrawable.setColors(ResUtils.getColor(R.color._15_percent_black), ResUtils.getColor(R.color.bg_white));
    bicolorDrawable.setDividers(headerView.getAndroidView().getLayoutParams().height); // will be updated later
  }

  private void initHeaderTopOffset() {
    headerViewPager.setTopOffset(topBar.getLayoutParams().height);
  }

  public void initData() {

  }

  private void initTopBar() {
    TopBarViewModel topBarVM = new TopBarViewModel();
    topBarVM.setLeftItem(new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_back_white, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    }));
    // This placeholder title is replaced with the account name in bindViewModel.
    titleItem = new TopBarItemVM.TopBarTextItemVM("活动号名称", ResUtils.getColor(R.color.text_white), null);
    topBarVM.setTitleItem(titleItem);
    topBarVM.setRightItem(new TopBarItemVM.TopBarIconItemVM(new TintDrawableResVM(R.drawable.icon_share, ResUtils.getColor(R.color.icon_white)), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getViewModel().shareAccount();
      }
    }));

    topBarVM.setMode(8);
    topBar.bindViewModel(topBarVM);
  }

  private void initHeaderPager() {
    // The anonymous subclass builds the tab area. It inflates the tab bar at 48dp high and
    // registers both the bar and its strip with the pager.
    headerViewPager = new MagicHeaderViewPager(this) {

      @Override
      protected void initTabsArea(LinearLayout container) {
        ViewGroup pagerBar = (ViewGroup) LayoutInflater.from(getBaseActivity()).inflate(R.layout.tab_official_account, container, false);
        container.addView(pagerBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UnitUtils.dipToPx(48.0)));

        PagerSlidingTabStrip stripTab = (PagerSlidingTabStrip) pagerBar.findViewById(R.id.cc_tabs);

        setTabsArea(pagerBar);
        setPagerSlidingTabStrip(stripTab);
      }
    };

    ViewGroup rootView = (ViewGroup) findViewById(R.id.fl_mhvp_parent);
    LinearLayout.LayoutParams headerViewPagerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    int headerBackgroundIndex = rootView.indexOfChild(headerContainer);
    // Inserting the pager after headerContainer puts it later in the drawing order, so it draws
    // over the header background.
    rootView.addView(headerViewPager, headerBackgroundIndex + 2, headerViewPagerLp);
    headerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  private void initHeaderView() {
    headerView = new OfficialAccountHeaderView(this);
    headerView.createView(this, null);
    // The header view is added with a fixed height of 230dp.
    headerViewPager.addHeaderView(headerView.getAndroidView(), UnitUtils.dipToPx(230.0));
  }

  @Override
  public void bindViewModel(OfficialAccountActivityVM vm) {
    // The field is set before the null check, so a null model leaves getViewModel null and
    // onDestroy then skips unregistering.
    this.viewModel = vm;

    if (vm == null) {
      finish();
      return;
    }

    vm.setActivity(this);

    // Only reset the adapter when it has changed
    if (headerViewPager.getViewPager().getAdapter() != vm.getPagerAdapter()) {
      headerViewPager.setPagerAdapter(vm.getPagerAdapter());
    }

    // Loads the account banner into the header background with a fade.
    ZXImageLoader.displayImageWithOptions(vm.getLogoBannerUrl(), headerBgImage, ImageConfig.getFadeDefaultOptions());
    headerView.bindViewModel(vm);

    // The title changes only on the item, so the top bar is refreshed next to show it.
    titleItem.setText(vm.getAccountName());

    topBar.onUiRefresh();
  }

  @Override
  public void onUiRefresh() {
    // Binds the whole model again. The adapter check in bindViewModel stops the pager from being
    // reset on every refresh.
    if (viewModel != null) bindViewModel(viewModel);
  }

  public OfficialAccountActivityVM getViewModel() {
    return viewModel;
  }

  public void showSharePanel(ShareWayChoiceViewModel vm) {
    // The panel is created once and reused for each share, with the new view model bound every
    // time.
    if (sharePanel == null) sharePanel = new ShareWayChoicePanel(getBaseActivity());
    sharePanel.bindViewModel(vm);
    sharePanel.show();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The receiver is only unregistered when a model was bound.
    if (getViewModel() != null) {
      getViewModel().unregisterReceiver();
    }
  }

}
