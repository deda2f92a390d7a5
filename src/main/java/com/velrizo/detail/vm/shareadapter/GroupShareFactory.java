/*
 * Builds a single-page share panel for a group from its title and QR code URL. The page holds a
 * Style.THREE invitation card. That card is shared as an image rendered from the panel's content
 * view, either to a WeChat friend or to a moment, and a third item invites contacts through the
 * handler. As in the event variant, the panel is created first and passed into the share ways so
 * image rendering and dismissal can reach it. No event model is involved, so null is passed in its
 * place.
 */
package com.velrizo.detail.vm.shareadapter;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.velrizo.account.AccountManager;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.fp.VoidOneParamMethod;
import com.velrizo.base.thirdparty.wechat.WechatShareImageVM;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ImageUtils;
import com.velrizo.detail.vm.BiFormatSharePanelViewModel;
import com.velrizo.detail.vm.ShareWayChoiceViewModel;
import com.velrizo.detail.vm.abs.DialogUIProvider;
import com.velrizo.detail.vm.share.FormatSharePagerItemViewModel;
import com.velrizo.detail.vm.share.InvitationCardViewModel;
import com.velrizo.detail.vm.share.ShareWayItemViewModel;
import com.velrizo.detail.vm.share.ShareWaysHorizontalListViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 从群的标题和二维码构造视图模型对象
 */
public class GroupShareFactory {
    /**
     * 群的分享面板
     */
    public static BiFormatSharePanelViewModel createSharePanel(final String title, final String qrCodeUrl, ShareWayChoiceViewModel.ConcreteHandler handler) {
        // Created before its page so the share ways can capture it for rendering and dismissal.
        final BiFormatSharePanelViewModel sharePanel = new BiFormatSharePanelViewModel();
        final InvitationCardViewModel card = createInvitationCard(title, qrCodeUrl);
        final ShareWaysHorizontalListViewModel shareWaysInvitationCard = createShareWays(handler, sharePanel, card);

        // The page has empty title and hint texts; only the card and share ways are filled in.
        final FormatSharePagerItemViewModel pageInvitationCard = new FormatSharePagerItemViewModel("", "",
                card, "", false, shareWaysInvitationCard);

        // Only one page is set, so index 0 is the only valid page.
        sharePanel.setPages(pageInvitationCard);
        sharePanel.setCurrentIndex(0);
        return sharePanel;
    }

    /**
     * 创建分享途径列表VM
     */
    private static ShareWaysHorizontalListViewModel createShareWays(final ShareWayChoiceViewModel.ConcreteHandler handler,
                                                                    final BiFormatSharePanelViewModel panelViewModel,
                                                                    final InvitationCardViewModel invitationCard) {
        WechatShareImageVM vmImage = createImageShareVM(panelViewModel, invitationCard);
        return buildShareWays(handler, vmImage, panelViewModel);
    }

    private static WechatShareImageVM createImageShareVM(final BiFormatSharePanelViewModel panelViewModel, final InvitationCardViewModel card) {
        return new WechatShareImageVM() {
            @Override
            public Bitmap getBitmap() {
                // Renders the panel's content view at share time at a fixed 640 by 1136 size, so
                // the panel must already be showing its content.
                return ImageUtils.createViewBitmap(panelViewModel.getPanel().getContentView(), 640, 1136);
            }

            @Override
            public String getCacheKey() {
                // Cached images are reused only for cards whose toString results match.
                return card.toString();
            }
        };
    }

    @NonNull
    public static ShareWaysHorizontalListViewModel buildShareWays(final ShareWayChoiceViewModel.ConcreteHandler handler,
                                                                  final WechatShareImageVM vmImage,
                                                                  final DialogUIProvider panelViewModel) {
        final List<ShareWayItemViewModel> shareWays = new ArrayList<>();
        // null stands in for the event model on both WeChat items because a group share has no
        // event.
        final ShareWayItemViewModel wayWechatImageFriend = ShareWayItemViewModel.Factory.createWechatImageFriend(vmImage, panelViewModel, null);
        final ShareWayItemViewModel wayWechatImageMoment = ShareWayItemViewModel.Factory.createWechatMoment(vmImage, null, panelViewModel);
        shareWays.add(wayWechatImageFriend);
        shareWays.add(wayWechatImageMoment);

        // The third item invites contacts through handler under a fixed label and also receives no
        // event model.
        final ShareWayItemViewModel wayWeChatPerson = ShareWayItemViewModel.Factory.createInviteApp(handler, "邀请联系人", panelViewModel, null);
        shareWays.add(wayWeChatPerson);

        return new ShareWaysHorizontalListViewModel(shareWays);
    }

    /**
     * 创建邀请卡视图模型
     */
    private static InvitationCardViewModel createInvitationCard(final String title, final String qrCodeUrl) {
        // Passes -1 instead of a drawable id, unlike the event card, which always supplies a
        // background resource.
        final int panelBgResId = -1;
        final String senderAvatarUrl = AccountManager.getAvatarUrl(ApplicationUtils.getAppContext());
        final String senderName = "来自：" + AccountManager.getName(ApplicationUtils.getAppContext());
        //二维码逻辑
        VoidOneParamMethod<ImageView> qrcodeImageLoadMethod = new VoidOneParamMethod<ImageView>() {
            @Override
            public void accept(ImageView target) {
                ZXImageLoader.displayImageWithOptions(qrCodeUrl, target, null);
            }
        };
        // The card gets no subtitle, so unlike the event card there is no time line.
        String subtitle = null;

        InvitationCardViewModel invitationCardViewModel = new InvitationCardViewModel(
                InvitationCardViewModel.Style.THREE, senderAvatarUrl, senderName,
                title,
                subtitle, qrcodeImageLoadMethod, panelBgResId);
        return invitationCardViewModel;
    }

}
