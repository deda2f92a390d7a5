/*
 * Shows a members row: a title plus up to three circular avatars loaded from URLs. The avatar
 * count depends on the measured width of the avatars container. A size listener waits for a
 * non-zero size, then on the main thread marks the size as ready, recomputes the capacity and
 * rebinds the stored view model. Until that happens, updateAvatars does nothing, so a bind that
 * arrives before layout shows only the title and click listener, and the avatars appear on the
 * later rebind.
 */
package com.velrizo.detail.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.lifecyclelistenable.ListenableLinearLayout;
import com.velrizo.base.widget.lifecyclelistenable.SizeChangedListener;
import com.velrizo.detail.vm.DetailNewStyleMembersItemViewModel;

import java.util.List;

/**
 * 详情页面的成员条目
 */
public class DetailNewStyleMembersItemView extends FrameLayout implements IView<DetailNewStyleMembersItemViewModel> {

    /**
     * The avatar size and spacing are pixel values computed once from 32dp and 10dp; together they
     * make up the width one avatar slot uses.
     */
    private static final int AVATAR_SIZE = UnitUtils.dipToPx(32.0);
    private static final int AVATAR_SPACING = UnitUtils.dipToPx(10.0);

    private View rootView;
    private ListenableLinearLayout avatarsContainer;
    private TextView descView;

    private DetailNewStyleMembersItemViewModel viewModel;

    /**
     * Stays 0 until the first usable size callback, which is why updateAvatars checks sizeReady
     * before using it.
     */
    private int maxAvatars;
    /**
     * Set only on the main thread inside the posted runnable, and never reset to false.
     */
    private boolean sizeReady;

    @Override
    public IView createView(Context context, ViewGroup viewGroup) {
        return inflateView(context, viewGroup);
    }

    public DetailNewStyleMembersItemView(Context context) {
        super(context);
        init(context);
    }

    public DetailNewStyleMembersItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DetailNewStyleMembersItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DetailNewStyleMembersItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public void init(Context context) {
        inflateView(context, this);
        addView(rootView);
    }

    /**
     * The null check keeps inflation, listener setup and the ripple background to one time, even
     * when createView is called after construction.
     */
    public DetailNewStyleMembersItemView inflateView(Context context, ViewGroup parent) {
        if (this.rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.widget_detail_members_item_new_style, parent, false);

            bindViews();

            setupSizeListener();
            initBackground();
        }
        return this;
    }

    private void setupSizeListener() {
        avatarsContainer.setOnSizeChangedListener(new SizeChangedListener() {
            @Override
            public void onSizeChanged(int currentWidth, int currentHeight, int oldWidth, int oldHeight) {
                // A zero width would give a capacity of zero avatars, so these callbacks are
                // skipped.
                if (currentWidth == 0 || currentHeight == 0) {
                    return;
                }
                // The work is posted rather than run inline, so adding avatar children happens
                // after the current size-change pass instead of during it.
                ThreadUtils.postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        sizeReady = true;
                        updateMaxAvatars();
                        onUiRefresh();
                    }
                });
            }
        });
    }

    private void initBackground() {
        ViewUtils.setRippleBackground(rootView);
    }

    private void bindViews() {
        avatarsContainer = (ListenableLinearLayout) rootView.findViewById(R.id.ll_avatars_container);
        descView = (TextView) rootView.findViewById(R.id.tv_text_desc);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    /**
     * Rebinds the last model, so the avatars can be filled in once the size is ready. It does
     * nothing before any bind.
     */
    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    @Override
    public void bindViewModel(DetailNewStyleMembersItemViewModel viewModel) {

        // The model is stored before the null check, so a null bind also clears what onUiRefresh
        // would replay.
        this.viewModel = viewModel;

        if (viewModel == null) {
            ViewUtils.setVisibilityIfChanged(rootView, View.GONE);
        } else {
            ViewUtils.setVisibilityIfChanged(rootView, View.VISIBLE);
            ViewUtils.setTextIfChanged(descView, viewModel.getTitle());
            ViewUtils.setClickListenerOrClear(rootView, viewModel.getClickListener());
            updateAvatars(viewModel.getMembers());
        }
    }

    /**
     * The member list must not be null. It reuses the existing ImageView children, adding or
     * removing only the difference, and then loads a URL into each remaining child in order.
     */
    public void updateAvatars(@NonNull List<String> newAvatarUrls) {

        if (!sizeReady) {
            return;
        }

        // Truncates to the capacity. For example, with 5 URLs and maxAvatars 3, only the first 3
        // are shown.
        final List<String> newUrls = newAvatarUrls.subList(0, Math.min(newAvatarUrls.size(), maxAvatars));
        final int oldAvatarCount = avatarsContainer.getChildCount();
        final int delta = newUrls.size() - oldAvatarCount;
        if (delta > 0) {
            for (int i = 0; i < delta; i++) {
                avatarsContainer.addView(createAvatarView(), createAvatarParams());
            }
        } else if (delta < 0) {
            // It removes at index newUrls.size() each time because the later children shift down.
            // For example, with 3 children and 1 URL, delta is -2, and index 1 is removed twice.
            for (int i = 0; i < -delta; i++) {
                avatarsContainer.removeViewAt(newUrls.size());
            }
        }

        // After the adjustment the child count equals newLength, so getChildAt(i) always yields
        // one of the ImageViews created here.
        final int newLength = newUrls.size();
        for (int i = 0; i < newLength; i++) {
            ZXImageLoader.displayImageWithOptions(newUrls.get(i), (ImageView) avatarsContainer.getChildAt(i), ImageConfig.getAvatarCircleOptions());
        }

    }

    private LinearLayout.LayoutParams createAvatarParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AVATAR_SIZE, AVATAR_SIZE);
        params.rightMargin = AVATAR_SPACING;
        return params;
    }

    private ImageView createAvatarView() {
        return new ImageView(getContext());
    }

    private void updateMaxAvatars() {
        // Counts the whole slots that fit, then caps the result at 3. For example, at a density
        // where the size is 64px and the spacing 20px, each slot is 84px; a width of 200 gives 2,
        // and a width of 400 gives 4, capped to 3.
        maxAvatars = avatarsContainer.getWidth() / (AVATAR_SIZE + AVATAR_SPACING);
        maxAvatars = Math.min(maxAvatars, 3);
    }
}
