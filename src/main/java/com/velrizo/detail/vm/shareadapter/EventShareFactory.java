/*
 * Builds link-based share options for a calendar event. createWebShareVM assembles the WeChat
 * web-page payload: the event title, a three-line description, a URL from buildShareUrl and a
 * thumbnail drawable chosen by event type. buildShareWays wraps that payload in friend and moment
 * items plus either a copy-link or an in-app friend item. createShareChoice puts the list into a
 * standalone choice dialog, and EventBiFormatShareFactory reuses createShareWays and
 * createWebShareVM for its link page.
 */
package com.velrizo.detail.vm.shareadapter;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.velrizo.Configuration;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.thirdparty.wechat.WechatShareWebUrlVM;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ClipboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.detail.vm.ShareWayChoiceViewModel;
import com.velrizo.detail.vm.abs.DialogUIProvider;
import com.velrizo.detail.vm.share.ShareWayItemViewModel;
import com.velrizo.detail.vm.share.ShareWaysHorizontalListViewModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * 从日程基本信息构造视图模型对象
 */
public class EventShareFactory {
    /**
     * The format is built once at class load from the configured WeChat base URL. It takes uid as
     * %s, then originalTime and the user id as %d, so those two must be integral values or
     * String.format throws IllegalFormatConversionException.
     */
    private final static String activityUrlFormat = Configuration.getInstance().getWxUrl() + "/activity/show/%s?originalTime=%d&source=android&referrerId=%d";

    /**
     * 创建分享列表
     */
    public static ShareWayChoiceViewModel createShareChoice(CalendarEventModel model,
                                                            CalendarInstance instance,
                                                            ShareWayChoiceViewModel.ConcreteHandler handler) {
        // The choice model is created before its list so it can be handed to the items as the
        // DialogUIProvider they dismiss.
        final ShareWayChoiceViewModel choiceViewModel = new ShareWayChoiceViewModel();
        ShareWaysHorizontalListViewModel shareWaysModel = createShareWays(model, instance, handler, choiceViewModel);
        choiceViewModel.setShareWaysModel(shareWaysModel);

        return choiceViewModel;
    }

    /**
     * 创建分享途径列表VM
     */
    @NonNull
    public static ShareWaysHorizontalListViewModel createShareWays(CalendarEventModel model,
                                                                   CalendarInstance instance
            , @Nullable final ShareWayChoiceViewModel.ConcreteHandler handler, @Nullable final DialogUIProvider providerUI) {
        //分享链接
        final WechatShareWebUrlVM vmWebUrl = createWebShareVM(model, instance);
        // handler and providerUI may both be null. buildShareWays checks only providerUI, and only
        // inside the copy-link action.
        return buildShareWays(model, handler, vmWebUrl, providerUI);
    }

    private static ShareWaysHorizontalListViewModel buildShareWays(final CalendarEventModel model,
                                                                   ShareWayChoiceViewModel.ConcreteHandler handler,
                                                                   final WechatShareWebUrlVM vmWebUrl,
                                                                   final DialogUIProvider providerUI) {
        // Same three-item order as the image variant, but the friend and moment items both share
        // the web-link VM instead of an image.
        final List<ShareWayItemViewModel> shareWays = new ArrayList<>();
        final ShareWayItemViewModel wayWeChatFriend = ShareWayItemViewModel.Factory.createWechatFriend(vmWebUrl, model, providerUI);
        final ShareWayItemViewModel wayWeChatMoments = ShareWayItemViewModel.Factory.createWechatMoment(vmWebUrl, model, providerUI);
        shareWays.add(wayWeChatFriend);
        shareWays.add(wayWeChatMoments);

        if (model.isImported()) {
            final ShareWayItemViewModel wayCopyLink = ShareWayItemViewModel.Factory.createCopyLink(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardUtils.copyText(vmWebUrl.getUrl());
                    ViewUtils.showToast(ResUtils.getString(R.string.toast_copy_success), Toast.LENGTH_LONG);
                    // providerUI is nullable here, so dismissal is skipped when no dialog provider
                    // was given; the copy and the log still happen.
                    if (providerUI != null) {
                        providerUI.getDialog().dismiss();
                    }
                    ShareLogManager.logShare(model, ShareLogManager.StatisticOperationType.CopyLink);
                }
            });
            shareWays.add(wayCopyLink);
        } else {
            final ShareWayItemViewModel wayAppFriend = ShareWayItemViewModel.Factory.createAppFriend(handler, providerUI, model);
            shareWays.add(wayAppFriend);
        }

        return new ShareWaysHorizontalListViewModel(shareWays);
    }

    @NonNull
    public static WechatShareWebUrlVM createWebShareVM(CalendarEventModel event, CalendarInstance instance) {
        // The title is taken from the event as is, while the description depends only on the
        // instance and the current account.
        String title = event.title;
        WechatShareWebUrlVM.IconResType imageType = WechatShareWebUrlVM.IconResType.DrawableResId;
        @DrawableRes int iconId = getShareIconResId(event);
        String url = buildShareUrl(event);
        String description = buildShareText(instance);

        final WechatShareWebUrlVM.Thumb thumb = new WechatShareWebUrlVM.Thumb(imageType, iconId);
        return new WechatShareWebUrlVM(title, description, url, thumb);
    }

    @NonNull
    private static String buildShareText(CalendarInstance instance) {
        // Joins three lines with newline characters: the sender label with the current account
        // name, the formatted instance time range, and a fixed prompt to view details.
        String name = "来自:" + AccountManager.getName(ApplicationUtils.getAppContext());
        String time = "时间:"+ StringUtils.formatInstanceRange(instance);
        String action = "点击查看详情";
        return name + "\n" + time + "\n" + action;
    }

    /**
     * Imported events always use the activity URL format with uid, originalTime and the user id,
     * ignoring event.url. Other events use event.url, or a fallback built from the API base URL
     * when it is empty. Either way the fallback or given URL gets /android/ and the user id
     * appended.
     */
    public static String buildShareUrl(CalendarEventModel event) {
        String url = event.url;
        if (event.isImported()) {
            return String.format(activityUrlFormat, event.uid, event.originalTime, AccountManager.getUserId(ApplicationUtils.getAppContext()));
        }

        if (TextUtils.isEmpty(url)) {
            // The route after au= is percent-encoded and carries uid and originalTime separated by
            // an encoded slash.
            url = Configuration.getInstance().getApiUrl() + "/wechat/web?au=%23%2Fevent%2Fshow%2F" + event.uid + "%2F" + event.originalTime;

        }

        // For example, a non-imported event whose url is X yields X/android/ followed by the user
        // id.
        return url + "/android/" + AccountManager.getUserId(ApplicationUtils.getAppContext());
    }

    /**
     * Non-imported events always get icon_share_event. Imported events get the drawable mapped to
     * their eventType code, or keep icon_share_activity when the code matches no case.
     */
    private static int getShareIconResId(CalendarEventModel event) {
        @DrawableRes int iconId = R.drawable.icon_share_activity;
        if (!event.isImported()) {
            iconId = R.drawable.icon_share_event;
        } else {
            switch (event.eventType) {
                case 1001:
                    iconId = R.drawable.icon_share_conference;
                    break;
                case 1002:
                    iconId = R.drawable.icon_share_train;
                    break;
                case 1003:
                    iconId = R.drawable.icon_share_evening;
                    break;
                case 1004:
                    iconId = R.drawable.icon_share_party;
                    break;
                case 1005:
                    iconId = R.drawable.icon_share_outdoor;
                    break;
                case 1007:
                    iconId = R.drawable.icon_share_exhibition;
                    break;
                case 1101:
                    iconId = R.drawable.icon_share_live;
                    break;
                case 1102:
                    iconId = R.drawable.icon_share_reading;
                    break;
                case 1104:
                    iconId = R.drawable.icon_share_movie;
                    break;

                case 1105:
                    iconId = R.drawable.icon_share_match;
                    break;

            }
        }
        return iconId;
    }

}
