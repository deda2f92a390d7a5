/*
 * Shows the about screen: it fills in the version text, colours the top bar and logo bar with a
 * translucent blue, and opens the web host in an external browser when the homepage button is
 * tapped. The title text also holds a tap counter: after a run of quick taps, it toggles the
 * stored default way of adding events between detail and intelligent adding. findViews must run
 * before the click and view setup, since both use the fields it fills.
 */
package com.velrizo.setting.activity;

import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.Configuration;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.account.enums.EventAddWay;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;

/**
 * 关于界面
 */

public class AboutActivity extends BaseActivity {

    static private final double TOP_BAR_ALPHA_RATIO = 0.9;

    TopBar topBar;              //  标题栏
    TextView versionView;       //  版本信息显示
    LinearLayout logoBar;

    /**
     * The title click and the delayed reset runnables share this count, and all of them run on the
     * main thread.
     */
    private int tapCount;          //  点击次数
    private View homepageButton;

    private static int EASTER_EGG_TAPS = 20;        //  彩蛋激活的点击次数
    /**
     * Example: taps 11 to 20 show a countdown from 10 down to 1, and tap 21 performs the toggle.
     */
    private static int COUNTDOWN_THRESHOLD = 10;        //  点击这么多次后,将开始倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //加载资源
        setContentView(R.layout.activity_about);
        //绑定控件
        findViews();

        setupHomepageClick();

        //设置控件
        setupViews();
    }

    private void setupViews() {
        //显示版本信息
        versionView.setText("2.8.3");
        // 设置TopBar
        setupTopBar();
        //设置logoBar的颜色
        setLogoBarColor();
    }

    /**
     * 设置logoBar的颜色
     */
    private void setLogoBarColor() {
        logoBar.setBackgroundColor(getTopBarColor());
    }

    /**
     * 设置top bar
     */
    private void setupTopBar() {
        TopBarViewModel viewModel = new TopBarViewModel();
        // 左侧的返回按钮
        viewModel.setLeftItem(new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }));
        // 标题
        viewModel.setTitleItem(new TopBarItemVM.TopBarTextItemVM(
                ResUtils.getString(R.string.about_velrizo),
                ResUtils.getColor(R.color.text_white),
                new View.OnClickListener() {
                    // 彩蛋, 变更添加event的方式
                    @Override
                    public void onClick(View v) {
                        // Guard for a count above the toggle threshold; the toggle path itself
                        // resets the count to zero.
                        if (tapCount > EASTER_EGG_TAPS) {
                            return;
                        }

                        // Reached on the 21st quick tap, once taps 1 to 20 have raised the count
                        // to 20; the count restarts at zero afterwards.
                        if (tapCount == EASTER_EGG_TAPS) {
                            // 切换默认添加方式, 完整添加/智能添加互换
                            toggleAddWay();
                            tapCount = 0;
                            return;
                        }

                        // 倒数计时
                        if (tapCount >= COUNTDOWN_THRESHOLD) {
                            ViewUtils.showShortToast((EASTER_EGG_TAPS - tapCount) + "");
                        }

                        tapCount++;

                        // 2秒内没有点击 则重置计数
                        ThreadUtils.postToMainThreadDelayed(new Runnable() {
                            // The snapshot is taken after the increment. If another tap raises the
                            // count within 2000 ms, this runnable finds a mismatch and leaves the
                            // count alone.
                            final int tapSnapshot = tapCount;

                            @Override
                            public void run() {
                                if (tapSnapshot == tapCount) {
                                    tapCount = 0;
                                }
                            }
                        }, 2000);
                    }
                }
        ));
        // 设置TopBar模式
        viewModel.setMode(8);
        topBar.bindViewModel(viewModel);
        topBar.setBackgroundColor(getTopBarColor());
    }

    /**
     * 获取top bar的颜色
     * @return 带透明度的颜色值
     */
    private static int getTopBarColor() {
        // An alpha of 229 out of 255 makes the blue about 90 percent opaque; the same colour is
        // used for the top bar and the logo bar.
        return ColorUtils.setAlphaComponent(ResUtils.getColor(R.color.event_type_blue), 229);
    }

    /**
     * 切换默认添加方式
     * 完整添加<->智能添加
     */
    private void toggleAddWay() {
        EventAddWay addWay = AccountManager.getDefaultEventAddWay(ApplicationUtils.getAppContext());
        // Only these two values are swapped; any other value is kept and is then announced with
        // the default message.
        switch (addWay) {
            case DETAIL_ADD:
                addWay = EventAddWay.INTELLIGENT_ADD;
                break;
            case INTELLIGENT_ADD:
                addWay = EventAddWay.DETAIL_ADD;
                break;
        }

        String toast;
        // The message follows the new value; only DETAIL_ADD has its own text.
        switch (addWay) {
            case DETAIL_ADD:
                toast = "已将默认添加方式设置为完整添加";
                break;
            default:
                toast = "已将默认添加方式设置为智能添加";
                break;
        }

        ViewUtils.showShortToast(toast);
        AccountManager.setDefaultEventAddWay(ApplicationUtils.getAppContext(), addWay);
    }

    /**
     * 绑定控件
     */
    private void findViews() {
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        versionView = (TextView) findViewById(R.id.tv_version);
        logoBar = (LinearLayout) findViewById(R.id.ll_logo_bar);
        homepageButton = findViewById(R.id.rl_btn_go_homepage);
    }

    private void setupHomepageClick() {
        ViewUtils.setClickListenerNoFast(homepageButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getWebHost supplies the page address that is opened outside the app.
                ViewUtils.openUrlExternal(getActivity2(), Configuration.getInstance().getWebHost());
            }
        });
    }
}
