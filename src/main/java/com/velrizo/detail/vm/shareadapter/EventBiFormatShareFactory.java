/*
 * Builds the two-page share panel for a single calendar event. The first page shows an invitation
 * card that is rendered to an image and sent to WeChat. The second page shares a web link whose
 * share ways come from EventShareFactory. createSharePanel creates the panel before anything else
 * and passes it into the card's share-way list, so the image callback can later snapshot the
 * panel's content view and the share items can dismiss its dialog. Whether the event is imported
 * decides the card background and whether the third share way copies the link or invites an in-app
 * friend.
 */
package com.velrizo.detail.vm.shareadapter;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.fp.VoidOneParamMethod;
import com.velrizo.base.thirdparty.wechat.WechatShareImageVM;
import com.velrizo.base.thirdparty.wechat.WechatShareWebUrlVM;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ClipboardUtils;
import com.velrizo.base.utils.DateTimeUtils;
import com.velrizo.base.utils.ImageUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.detail.vm.BiFormatSharePanelViewModel;
import com.velrizo.detail.vm.ShareWayChoiceViewModel;
import com.velrizo.detail.vm.abs.DetailActivityVM;
import com.velrizo.detail.vm.abs.DialogUIProvider;
import com.velrizo.detail.vm.share.FormatSharePagerItemViewModel;
import com.velrizo.detail.vm.share.InvitationCardViewModel;
import com.velrizo.detail.vm.share.ShareWayItemViewModel;
import com.velrizo.detail.vm.share.ShareWaysHorizontalListViewModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.CalendarInstance;
import com.velrizo.utils.ZXDate;

import java.util.ArrayList;
import java.util.List;

/**
 * 从日程基本信息构造视图模型对象
 */
public class EventBiFormatShareFactory {
    /**
     * 单个日程的分享面板
     */
    public static BiFormatSharePanelViewModel createSharePanel(final CalendarEventModel event,
                                                               final CalendarInstance instance,
                                                               final DetailActivityVM activityVM,
                                                               ShareWayChoiceViewModel.ConcreteHandler handler,
                                                               String qrCodeUrl,
                                                               boolean isFirstSupportFriend) {
        // The panel is created empty so the share ways built below can hold a reference to it. Its
        // pages are set only at the end, once both page models exist.
        final BiFormatSharePanelViewModel sharePanel = new BiFormatSharePanelViewModel();
        final InvitationCardViewModel card = createInvitationCard(event, instance, activityVM, qrCodeUrl);
        final ShareWaysHorizontalListViewModel shareWaysInvitationCard = createShareWays(event, instance, sharePanel, card, handler);
        // The hint under the first page is shown only when isFirstSupportFriend is true; otherwise
        // an empty string is passed.
        final FormatSharePagerItemViewModel viewModelInvitationCard = new FormatSharePagerItemViewModel("邀请卡邀约", ""
                , card, isFirstSupportFriend ? "创建日程后不再显示该提示" : "", false, shareWaysInvitationCard);

        //第二页：链接邀约
        final ShareWaysHorizontalListViewModel shareWaysUrlInvitation = EventShareFactory.createShareWays(event, instance, handler, sharePanel);
        // The link page passes null instead of a card, so it carries no invitation card and relies
        // only on its share-way list.
        final FormatSharePagerItemViewModel viewModelUrlInvitation = new FormatSharePagerItemViewModel("链接邀约", ""
                , null, "", false, shareWaysUrlInvitation);

        // Page order matters because setCurrentIndex(0) opens whichever page is passed first, here
        // the invitation card page.
        sharePanel.setPages(viewModelInvitationCard, viewModelUrlInvitation);
        sharePanel.setCurrentIndex(0);
        return sharePanel;
    }


    /**
     * 创建分享途径列表VM
     */
    private static ShareWaysHorizontalListViewModel createShareWays(final CalendarEventModel model,
                                                                    final CalendarInstance instance,
                                                                    final BiFormatSharePanelViewModel panelViewModel,
                                                                    final InvitationCardViewModel invitationCard,
                                                                    @Nullable final ShareWayChoiceViewModel.ConcreteHandler handler) {
        // The image VM shares the rendered card. The web URL VM is still needed because the
        // copy-link action for imported events reads its URL.
        WechatShareImageVM vmImage = createImageShareVM(panelViewModel, invitationCard);
        WechatShareWebUrlVM vmWebUrl = EventShareFactory.createWebShareVM(model, instance);
        return buildShareWays(model, handler, vmImage, vmWebUrl, panelViewModel);
    }

    private static WechatShareImageVM createImageShareVM(final BiFormatSharePanelViewModel panelViewModel, final InvitationCardViewModel card) {
        return new WechatShareImageVM() {
            @Override
            public Bitmap getBitmap() {
                // Renders the panel's content view at the moment of sharing, not when the VM is
                // built. The panel must therefore already be shown with a content view, and the
                // bitmap reflects whatever it displays then, at a fixed 640 by 1136 size.
                return ImageUtils.createViewBitmap(panelViewModel.getPanel().getContentView(), 640, 1136);
            }

            @Override
            public String getCacheKey() {
                // The cache key is the card's toString, so two shares reuse one cached image only
                // when their cards' toString results are equal.
                return card.toString();
            }
        };
    }

    @NonNull
    public static ShareWaysHorizontalListViewModel buildShareWays(final CalendarEventModel model, ShareWayChoiceViewModel.ConcreteHandler handler,
                                                                  final WechatShareImageVM vmImage, final WechatShareWebUrlVM vmWebUrl,
                                                                  final DialogUIProvider panelViewModel) {
        // Items are added in a fixed order: WeChat image to a friend, WeChat moment, then exactly
        // one of copy-link or in-app friend, giving three ways in every case.
        final List<ShareWayItemViewModel> shareWays = new ArrayList<>();
        final ShareWayItemViewModel wayWechatImageFriend = ShareWayItemViewModel.Factory.createWechatImageFriend(vmImage, panelViewModel, model);
        final ShareWayItemViewModel wayWechatImageMoment = ShareWayItemViewModel.Factory.createWechatMoment(vmImage, model, panelViewModel);
        shareWays.add(wayWechatImageFriend);
        shareWays.add(wayWechatImageMoment);

        // Imported events get a copy-link item. Other events get an in-app friend item driven by
        // handler, which may be null on this path.
        if (model.isImported()) {
            final ShareWayItemViewModel wayCopyLink = ShareWayItemViewModel.Factory.createCopyLink(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardUtils.copyText(vmWebUrl.getUrl());
                    ViewUtils.showToast("复制成功", Toast.LENGTH_LONG);
                    // With a null panelViewModel the link is still copied and the toast still
                    // shows, but no dialog is dismissed. The share is logged as CopyLink in both
                    // cases.
                    if (panelViewModel != null) {
                        panelViewModel.getDialog().dismiss();
                    }
                    ShareLogManager.logShare(model, ShareLogManager.StatisticOperationType.CopyLink);
                }
            });
            shareWays.add(wayCopyLink);
        } else {
            final ShareWayItemViewModel wayAppFriend = ShareWayItemViewModel.Factory.createAppFriend(handler, panelViewModel, model);
            shareWays.add(wayAppFriend);
        }

        return new ShareWaysHorizontalListViewModel(shareWays);
    }

    /**
     * 创建邀请卡视图模型
     */
    private static InvitationCardViewModel createInvitationCard(CalendarEventModel model,
                                                                CalendarInstance instance,
                                                                final DetailActivityVM activityVM,
                                                                final String qrCodeUrl) {
        // Imported events use the second card background and all others the first.
        final int panelBgResId = model.isImported() ? R.drawable.bg_invitation_card_2 : R.drawable.bg_invitation_card_1;
        // Avatar and name are read from the current account when the card is built, so a later
        // account change does not update an existing card.
        final String senderAvatarUrl = AccountManager.getAvatarUrl(ApplicationUtils.getAppContext());
        final String senderName = "来自：" + AccountManager.getName(ApplicationUtils.getAppContext());
        VoidOneParamMethod<ImageView> qrcodeImageLoadMethod = new VoidOneParamMethod<ImageView>() {
            @Override
            public void accept(ImageView target) {
                // The QR image is loaded only when the card calls accept with its ImageView, using
                // the qrCodeUrl captured here.
                ZXImageLoader.displayImageWithOptions(qrCodeUrl, target, null);
            }
        };
        // The time line comes from the instance, while the title is taken from activityVM rather
        // than from the event model.
        String timeText = "时间：" + formatTimeText(instance.allDay, instance.beginTime);
        InvitationCardViewModel invitationCardViewModel = new InvitationCardViewModel(
                InvitationCardViewModel.Style.ONE, senderAvatarUrl, senderName,
                activityVM.getEventTitle(), timeText, qrcodeImageLoadMethod, panelBgResId);
        return invitationCardViewModel;
    }

    /**
     * Builds the card's time line from an instance start. The year is prefixed only when the date
     * is not today. Then come the Chinese-style month and day, a space and the weekday. The clock
     * time is appended only for timed instances. So an all-day instance today yields just
     * month-day and weekday, and a timed instance on another day yields year, month-day, weekday
     * and time.
     */
    private static String formatTimeText(boolean allDay, long timeMillis) {
        StringBuilder sb = new StringBuilder();
        ZXDate date = new ZXDate(timeMillis);
        if (!DateTimeUtils.isToday(date)) {
            sb.append(date.getYear()).append("年");
        }

        sb.append(StringUtils.formatMonthDayOf(date, StringUtils.FormatStyle.CHINESE))
                .append(" ").append(StringUtils.formatDateWeekday(date));
        if (!allDay) {
            sb.append(" ").append(StringUtils.formatTimeOf(date));
        }
        return sb.toString();
    }

}
