/*
 * Shows a single picture in a square view as wide as the screen, under a top bar whose back icon
 * returns to the previous screen. onCreate inflates the layout, finds the views, builds the top
 * bar and keeps the launching Intent. onResume then sizes the view and picks the image source from
 * the Intent's type extra, so the picture is set again each time the screen returns to the
 * foreground.
 */
package com.velrizo.setting.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;

/**
 * 头像的放大界面
 */
public class PictureBrowseActivity extends BaseActivity {

    public static final String ACTIVITY_NAME = "Picture browser activity";

    ImageView pictureView;
    /**
     * Extra keys read in onResume: EXTRA_TYPE selects the source, EXTRA_URL holds a string path
     * for TYPE_URL and EXTRA_AVATAR holds a Uri for TYPE_URI.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_AVATAR = "avatar";
    /**
     * Values carried in EXTRA_TYPE; TYPE_LOCAL_RESOURCE and TYPE_RESOURCE_FALLBACK both show the
     * bundled avatar drawable.
     */
    public static final int TYPE_URL = 0;
    public static final int TYPE_LOCAL_RESOURCE = 1;
    public static final int TYPE_RESOURCE_FALLBACK = 2;
    public static final int TYPE_URI = 3;
    private TopBar topBar;

    Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_picture_viewer);
        topBar = (TopBar) findViewById(R.id.cc_top_bar);

        pictureView = (ImageView) findViewById(R.id.setting_pic_viewer);

        setupTopBar();
        // Kept for onResume, which runs after onCreate and reads the type and source from it.
        intent = getIntent();
    }

    private void setupTopBar() {

        TopBarViewModel model = TopBarViewModel.Factory.create(R.drawable.icon_back_gray,
                ResUtils.getString(R.string.browse_avatar), new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                }, null);

        topBar.bindViewModel(model);
    }

    @Override
    protected void onResume() {

        super.onResume();

        // The height is set equal to the width, so on a 1080-pixel-wide screen the view becomes
        // 1080 by 1080 whatever size the layout gives it.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final int sw = metrics.widthPixels;
        final int h = sw;
        ViewGroup.LayoutParams p = pictureView.getLayoutParams();
        p.width = sw;
        p.height = h;
        pictureView.setLayoutParams(p);

        if (intent != null) {
            // A missing type extra yields -1, which falls through to default and leaves the view
            // without an image.
            switch (intent.getIntExtra(EXTRA_TYPE, -1)) {
                case TYPE_URL:
                    String path = intent.getStringExtra(EXTRA_URL);
                    // Universal Image Loader fetches the path and sets the picture on the view
                    // asynchronously, using the project's no-scale display options.
                    ImageLoader.getInstance().displayImage(path, pictureView,
                            ImageConfig.getNoScaleOptions());
                    break;
                case TYPE_URI:
                    Uri uri = intent.getParcelableExtra(EXTRA_AVATAR);
                    if (uri != null) {
                        pictureView.setImageURI(uri);
                    }
                    break;
                case TYPE_LOCAL_RESOURCE:
                case TYPE_RESOURCE_FALLBACK:
                    pictureView.setImageResource(R.drawable.icon_avatar);
                    break;
                default:
                    break;
            }
        }
    }

}
