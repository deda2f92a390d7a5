/*
 * Builds the share-way buttons of a share dialog, each holding an icon resource, a label and a
 * click listener, plus a reference to its bound ShareWayItemView. The static Factory creates the
 * preset buttons: WeChat friend and moment sharing, image sharing to a WeChat friend, in-app
 * friend invitation, link copying and saving a card image locally. WeChat clicks go through
 * shareToWechat or shareImageToWechat into doShareToWechat. That method checks the network, calls
 * the Wechat sharer, dismisses the dialog through the DialogUIProvider on the main thread, and
 * logs the share when a CalendarEventModel is given.
 */
package com.velrizo.detail.vm.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.thirdparty.wechat.Wechat;
import com.velrizo.base.thirdparty.wechat.WechatShareImageVM;
import com.velrizo.base.thirdparty.wechat.abs.AbsWechatShareVM;
import com.velrizo.base.utils.ImageUtils;
import com.velrizo.base.utils.NetworkUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.detail.vm.ShareWayChoiceViewModel;
import com.velrizo.detail.vm.abs.DialogUIProvider;
import com.velrizo.detail.vm.shareadapter.ShareLogManager;
import com.velrizo.detail.widget.ShareWayItemView;
import com.velrizo.models.CalendarEventModel;

/**
 * Desc:
 *      1. 微信好友分享：Wechat.shareToFriend()
 *      2. 微信朋友圈分享：Wechat.shareToMoment()
 *      3. 复制链接
 *      4. APP内好友
 */
public class ShareWayItemViewModel implements IViewModel {
    @DrawableRes
    private int iconRes;
    private String text;
    private View.OnClickListener listener;

    @Override
    public void bindUi(IUI ui){
        // Casts to ShareWayItemView, so binding any other IUI type throws ClassCastException; the
        // stored view is what getUi returns.
        setView((ShareWayItemView)ui);
    }

    @Override
    public IUI getUi() {
        return getView();
    }

    public ShareWayItemViewModel(@DrawableRes int iconRes, String text, View.OnClickListener listener) {
        this.iconRes = iconRes;
        this.text = text;
        this.listener = listener;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public View.OnClickListener getListener() {
        return listener;
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Set only through bindUi or setView, and null until then, so getUi returns null before
     * binding.
     */
    private ShareWayItemView view;

    public void setView(ShareWayItemView view) {
        this.view = view;
    }

    public ShareWayItemView getView() {
        return view;
    }

    @Override
    public void release() {

    }

    /**
     * Static builders for the preset items; each listener captures the arguments passed at
     * creation time and uses them on every click.
     */
    public static class Factory{

        public static ShareWayItemViewModel createWechatFriend(final AbsWechatShareVM vm, @Nullable final CalendarEventModel calendarEventModel, @Nullable final DialogUIProvider provider){
            return new ShareWayItemViewModel(
                    R.drawable.icon_invite_wechat,
                    ResUtils.getString(R.string.wechat_friend),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The view's context is cast to Activity, so the item must be shown in
                            // a view whose context is an Activity or the click throws
                            // ClassCastException; isMoment false selects friend sharing.
                            Factory.shareToWechat((Activity) view.getContext(), false, vm, calendarEventModel, provider);
                        }
                    });
        }

        public static ShareWayItemViewModel createWechatMoment(final AbsWechatShareVM vm, @Nullable final CalendarEventModel calendarEventModel, final DialogUIProvider provider){
            return new ShareWayItemViewModel(
                    R.drawable.icon_invite_moment,
                    ResUtils.getString(R.string.wechat_moment),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same flow as the friend item, but isMoment true makes
                            // doShareToWechat call Wechat.shareToMoment and log the Moment type.
                            Factory.shareToWechat((Activity) view.getContext(), true, vm, calendarEventModel, provider);
                        }
                    });
        }

        /**
         * Copying is left entirely to the caller's listener; this item neither dismisses the
         * dialog nor logs anything by itself.
         */
        public static ShareWayItemViewModel createCopyLink(View.OnClickListener listener){
            return new ShareWayItemViewModel(
                    R.drawable.icon_copy_link, ResUtils.getString(R.string.copy_link), listener);
        }

        /**
         * Uses the app_friend string as the title; the click flow is the one built by
         * createInviteApp.
         */
        public static ShareWayItemViewModel createAppFriend(final ShareWayChoiceViewModel.ConcreteHandler handler, final DialogUIProvider provider, @Nullable CalendarEventModel calendarEventModel){
            return createInviteApp(handler, ResUtils.getString(R.string.app_friend), provider, calendarEventModel);
        }

        public static ShareWayItemViewModel createInviteApp(final ShareWayChoiceViewModel.ConcreteHandler handler, String title, final DialogUIProvider provider, @Nullable final CalendarEventModel calendarEventModel){
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The handler call is delayed by 200 ms, while the dialog dismissal below is
                    // posted with no delay.
                    if (handler != null) {
                        ThreadUtils.postToMainThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.onConfirm();
                            }
                        }, 200);
                    }
                    if (provider != null) {
                        ThreadUtils.postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                provider.getDialog()
                                        .dismiss();
                            }
                        });
                    }

                    // Logged as InviteContact, unlike WeChat shares, which are logged as Moment or
                    // Wechat.
                    if (calendarEventModel != null) {
                        ShareLogManager.logShare(calendarEventModel, ShareLogManager.StatisticOperationType.InviteContact);
                    }
                }
            };
            return new ShareWayItemViewModel(
                    R.drawable.icon_invite_app, title, listener);
        }

        /**
         * Entry point for link-style WeChat shares; it passes isImage false to doShareToWechat.
         */
        @SuppressWarnings("WeakerAccess")
        public static void shareToWechat (Activity activity, boolean isMoment, AbsWechatShareVM vm, @Nullable CalendarEventModel calendarEventModel, DialogUIProvider provider) {
            doShareToWechat(activity, isMoment, false, vm, calendarEventModel, provider);
        }

        private static void shareImageToWechat (Activity activity, boolean isMoment, AbsWechatShareVM vm, @Nullable CalendarEventModel calendarEventModel, DialogUIProvider provider) {
            doShareToWechat(activity, isMoment, true, vm, calendarEventModel, provider);
        }

        /**
         * When offline, only an alert is shown: the dialog stays open and nothing is logged. When
         * online, the share call, the dismissal and the log run in that order whatever branch was
         * taken, so even an unsupported image share closes the dialog and is logged.
         */
        private static void doShareToWechat(Activity activity, boolean isMoment, boolean isImage, AbsWechatShareVM vm, @Nullable CalendarEventModel calendarEventModel, @Nullable DialogUIProvider provider){
            if (!NetworkUtils.isNetworkConnected()) {
                InformAlertDialog.show(activity, ResUtils.getString(R.string.share_due_to_network_error_please_connect));
            } else {
                if (isImage) {
                    // Image sharing goes only to a friend, and only when vm is a
                    // WechatShareImageVM; either failure shows the unsupported-type toast instead.
                    // The only caller, createWechatImage, passes isMoment false.
                    if(isMoment) {
                        ViewUtils.showShortToast("不支持的分享类型");
                    } else if (!(vm instanceof WechatShareImageVM)) {
                        ViewUtils.showShortToast("不支持的分享类型");
                    } else {
                        Wechat.shareImage(activity, (WechatShareImageVM) vm);
                    }
                } else {
                    if(isMoment) {
                        Wechat.shareToMoment(activity, vm);
                    } else {
                        Wechat.shareToFriend(activity, vm);
                    }
                }

                dismissDialog(provider);

                if (calendarEventModel != null) {
                    // The log type depends only on isMoment, so an image share to a friend is
                    // logged as Wechat.
                    ShareLogManager.logShare(calendarEventModel, isMoment ? ShareLogManager.StatisticOperationType.Moment : ShareLogManager.StatisticOperationType.Wechat );
                }
            }
        }

        /**
         * The dismissal is posted to the main thread, and the null check runs inside the posted
         * task, so a null provider makes that task do nothing.
         */
        private static void dismissDialog(@Nullable final DialogUIProvider provider){
            ThreadUtils.postToMainThread(new Runnable() {
                @Override
                public void run() {
                    if (provider != null) {
                        provider.getDialog().dismiss();
                    }
                }
            });
        }

        public static ShareWayItemViewModel createWechatImageFriend(final WechatShareImageVM vm, DialogUIProvider provider, CalendarEventModel calendarEventModel) {
            return createWechatImage(
                    vm,
                    R.drawable.icon_invite_wechat,
                    ResUtils.getString(R.string.wechat_friend),
                    provider, calendarEventModel);
        }

        /**
         * Passes null instead of a CalendarEventModel, so clicks on this invitation item are not
         * logged.
         */
        public static ShareWayItemViewModel createInviteWechatFriend(final WechatShareImageVM vm, DialogUIProvider provider, CalendarEventModel calendarEventModel) {
            return createWechatImage(
                    vm,
                    R.drawable.icon_invite_wechat,
                    "邀请微信好友",
                    provider,
                    null);
        }

        public static ShareWayItemViewModel createWechatImage(final WechatShareImageVM vm, @DrawableRes int iconRes, String desc, final DialogUIProvider provider, final CalendarEventModel calendarEventModel){
            return new ShareWayItemViewModel(
                    iconRes,
                    desc,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Always shares to a friend, with isMoment false, through the image
                            // path.
                            Factory.shareImageToWechat((Activity) view.getContext(), false, vm, calendarEventModel, provider);
                        }
                    });
        }

        public static ShareWayItemViewModel createSaveCard(final WechatShareImageVM vm, final CalendarEventModel calendarEventModel, final DialogUIProvider provider) {
            return new ShareWayItemViewModel(
                    R.drawable.icon_save_card,
                    ResUtils.getString(R.string.save_to_local),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The cache maps vm.getCacheKey() to a saved file path, so later saves
                            // of the same card reuse the first file instead of writing it again.
                            String key = vm.getCacheKey();
                            String localPath = Wechat.imagePathCache.get(key);
                            if (localPath == null) {
                                Bitmap bitmap = vm.getBitmap();
                                // The bitmap is recycled once it is written; a null path from
                                // saveBitmapToFile leads to the failure toast below.
                                localPath = ImageUtils.saveBitmapToFile(bitmap);
                                Wechat.imagePathCache.put(key, localPath);
                                bitmap.recycle();
                            }
                            if (localPath != null) {
                                ViewUtils.showShortToast("已保存至：『" + localPath + "』");
                            } else {
                                ViewUtils.showShortToast("保存失败，请检查Sd卡后重试");
                            }
                            // The dialog is dismissed after either toast, on success or on
                            // failure.
                            Factory.dismissDialog(provider);
                        }
                    }
            );
        }
    }
}
