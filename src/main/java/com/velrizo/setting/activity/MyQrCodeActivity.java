/*
 * Shows the signed-in user's QR card: the name (or a not-signed-in label), the phone number, the
 * avatar twice with different image options, and a QR bitmap that encodes the user id. onCreate
 * inflates the layout, looks up the views, then fills everything in initViews, which reads all of
 * its data from AccountManager once; onResume does not reload it. setFullscreen toggles the
 * translucent status bar flag.
 */
package com.velrizo.setting.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;

public class MyQrCodeActivity extends BaseActivity {

    private View cardContainer;
    private View blueBackground;
    private TopBar topBar;
    private Bitmap qrBitmap = null;
    ImageView qrCodeImage;
    ImageView headAvatar;
    ImageView logoImage;
    TextView nameText;
    TextView mailText;
    LinearLayout backgroundLayout;

    /**
     * Built in initViews before the logo image is loaded with it; null until then.
     */
    DisplayImageOptions avatarDisplayOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);
        // Looks up every view field. This must run before initViews, which dereferences
        // all of them.
        findViews();
        initListeners();
        initViews();
    }

    private void initViews() {
        setupTopBar();


        // The white card and the blue_e1f2ff band behind it get the same rounded-rectangle shape,
        // with a 2.0F corner value.
        cardContainer.setBackgroundDrawable(ViewUtils.createRoundedRect(ResUtils.getColor(R.color.bg_white), 2.0F));
        blueBackground.setBackgroundDrawable(ViewUtils.createRoundedRect(ResUtils.getColor(R.color.blue_e1f2ff), 2.0F));

        // Failure, loading and empty-URI cases all fall back to the default avatar drawable.
        // resetViewBeforeLoading clears any previous image first, and the bitmap is drawn with
        // corners rounded by 10dp converted to pixels.
        avatarDisplayOptions = new DisplayImageOptions.Builder()
            .showImageOnFail(R.drawable.icon_avatar)
            .showImageOnLoading(R.drawable.icon_avatar)
            .showImageForEmptyUri(R.drawable.icon_avatar)
            .resetViewBeforeLoading(true)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .displayer(new RoundedBitmapDisplayer(UnitUtils.dipToPx(10.0)))
            .build();

        // Only the name branches on login state; the phone number, user id and avatar URL below
        // are read without this check.
        if (AccountManager.isLoggedIn(ApplicationUtils.getAppContext())) {
            ViewUtils.setTextIfChanged(nameText, AccountManager.getUserName(getApplicationContext()));
        } else {
            ViewUtils.setTextIfChanged(nameText, ResUtils.getString(R.string.unsigned_in));
        }

        ViewUtils.setTextOrHide(mailText, AccountManager.getPhone(getApplicationContext()));

        // The payload is "com.velrizo.key:" followed by the user id. Size comes straight from the
        // layout params, so the layout must give the image fixed pixel sizes; MATCH_PARENT or
        // WRAP_CONTENT would pass negative values. Level H is ZXing's highest correction level and
        // recovers about 30% of damaged codewords.
        qrCodeImage.setImageBitmap(ViewUtils.createQrBitmapWithLevel("com.velrizo.key:" + AccountManager.getUserId(getApplicationContext()),
            qrCodeImage.getLayoutParams().width,
            qrCodeImage.getLayoutParams().height,
            ErrorCorrectionLevel.H));

        // The same avatar URL is loaded twice: into the header with the shared fade options, and
        // into the logo with the rounded options built above.
        ImageLoader.getInstance().displayImage(AccountManager.getAvatarUrl(getApplicationContext()), headAvatar, ImageConfig.getAvatarFadeOptions());

        ImageLoader.getInstance().displayImage(AccountManager.getAvatarUrl(getApplicationContext()), logoImage, avatarDisplayOptions);
    }


    private void setupTopBar() {
        // The back icon's click calls onBackPressed, so the top-bar back arrow behaves like the
        // system back key; no right-hand action is passed.
        TopBarViewModel viewModel = TopBarViewModel.Factory.create(R.drawable.icon_back_gray, ResUtils.getString(R.string.scan_my_qrcode), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, null);
        topBar.bindViewModel(viewModel);
    }

    private void findViews() {
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        cardContainer = findViewById(R.id.rl_container_card);
        blueBackground = findViewById(R.id.blue_background);
        backgroundLayout = (LinearLayout) findViewById(R.id.ll_qrcode_background);
        qrCodeImage = (ImageView) findViewById(R.id.iv_myqrcode);
        headAvatar = (ImageView) findViewById(R.id.qrcode_rv_head);
        mailText = (TextView) findViewById(R.id.qrcode_tv_account_mail);
        nameText = (TextView) findViewById(R.id.qrcode_tv_account_name);
        logoImage = (ImageView) findViewById(R.id.qrcode_logo);
    }

    private void initListeners() {
    }

    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS and leaves the other window flags as they are.
     * true lets content draw under the status bar; the attributes must be written back with
     * setAttributes for the change to apply.
     */
    protected void setFullscreen(boolean fullscreen) {
        Window window = getWindow();
        WindowManager.LayoutParams attrs = window.getAttributes();
        if (fullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        window.setAttributes(attrs);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

}
