/*
 * Activity that shows a web page described by a view model passed through a central data store.
 * start stores the model and puts the returned token in the intent; onCreate finds the views,
 * links page-load events to a central progress indicator, builds a top bar with a back icon and an
 * empty title, then reads the model back and binds it. Binding sets the title, proxy and response
 * listeners, then loads the URL with an optional auth header; a missing model finishes the
 * activity. Back walks web history before closing.
 */
package com.velrizo.base.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IActivity;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.base.widget.webview.WebViewActivityViewModel;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity implements IActivity<WebViewActivityViewModel> {

    public static final String TITLE = "Feedback Activity";

    private TopBar topBar;
    public TopBarItemVM.TopBarTextItemVM titleItem;
    private BaseWebView webView;

    private WebViewActivityViewModel viewModel;

    /**
     * @param activity the context
     * @param viewModel webViewModel
     */
    public static void start(Activity activity, WebViewActivityViewModel viewModel) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        // The model stays in CentralDataPivot, and only the token returned by storeData goes in
        // the intent.
        intent.putExtra("intent_key_data_token", CentralDataPivot.storeData(viewModel));
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webview);

        // findViews must come first because the next two steps use webView and topBar, and the top
        // bar must exist before initData because binding writes to titleItem.
        findViews();
        setupWebCallbacks();
        initTopBar();

        initData();
    }

    private void initData() {
        WebViewActivityViewModel viewModel = (WebViewActivityViewModel) getIntentDataFromCentralPivot();
        if (viewModel == null) {
            finish();
            return;
        }
        bindViewModel(viewModel);
    }

    private void initTopBar() {
        setupTopBar();
    }

    private void setupWebCallbacks() {
        webView.setOnPageStartedAction(new Runnable() {
            @Override
            public void run() {
                showCentralProgress("");
            }
        });
        webView.setOnPageFinishedAction(new Runnable() {
            @Override
            public void run() {
                dismissCentralProgress();
            }
        });
    }

    private void findViews() {
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        webView = (BaseWebView) findViewById(R.id.wv_content);
    }

    private void setupTopBar() {
        TopBarViewModel topBarModel = TopBarViewModel.Factory.create(
                R.drawable.icon_back_gray, "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, null);
        // The title was given as text, so the title item is cast to a text item and kept for
        // bindViewModel to update.
        titleItem = (TopBarItemVM.TopBarTextItemVM) topBarModel.getTitleItem();
        topBar.bindViewModel(topBarModel);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden first, and the page history is used up before the activity
        // closes.
        KeyboardUtils.hideKeyboard(getCurrentFocus());
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void bindViewModel(WebViewActivityViewModel viewModel) {
        this.viewModel = viewModel;
        if (viewModel == null) {
            finish();
            return;
        }

        viewModel.setActivity(this);

        // Changing the item alone doesn't redraw; onUiRefresh rebinds the bar's model so the new
        // title appears.
        titleItem.setText(viewModel.getTitle());
        topBar.onUiRefresh();
        if (viewModel.getProxyConfig() != null) {
            webView.setProxy(viewModel.getProxyConfig().host, viewModel.getProxyConfig().port);
        }
        if (viewModel.getResponseListeners() != null) {
            webView.setOnResponseListeners(viewModel.getResponseListeners());
        }

        // The header is added only for a non-empty token, so no empty X-Auth-Token header is sent.
        Map<String, String> headers = new HashMap<>();
        if (!TextUtils.isEmpty(viewModel.getAuthToken())) {
            headers.put("X-Auth-Token", viewModel.getAuthToken());
        }
        webView.loadUrl(viewModel.getUrl(), headers);
    }

    @Override
    public void onUiRefresh() {
        // Rebinding also loads the URL again.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }
}
