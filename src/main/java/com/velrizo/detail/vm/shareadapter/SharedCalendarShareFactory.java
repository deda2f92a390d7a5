/*
 * Builds the share panel for a shared calendar event: one page holding an invitation card and a
 * row of share actions. createSharePanel creates the panel first, because the share image and the
 * share actions both hold a reference to it. The invitation card is filled from the signed-in
 * account's avatar and name, the event title and a QR code URL. The WeChat image is not rendered
 * while the panel is built; it is drawn from the panel's card view only when a share asks for it,
 * so the panel must be on screen by then.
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

public class SharedCalendarShareFactory {
    /**
     * The panel is created before the card and the share ways because both of them reference it.
     * It is then given a single page whose empty strings and false flag leave that page with only
     * the card and the share row, and index 0 selects that page.
     */
    public static BiFormatSharePanelViewModel createSharePanel(String title, String qrCodeUrl, ShareWayChoiceViewModel.ConcreteHandler concreteHandler) {
        final BiFormatSharePanelViewModel panel = new BiFormatSharePanelViewModel();

        final InvitationCardViewModel inv = createInvitationCard(title, qrCodeUrl);
        final ShareWaysHorizontalListViewModel shareWays = buildShareWays(concreteHandler, panel, inv);

        final FormatSharePagerItemViewModel firstPage = new FormatSharePagerItemViewModel("", "", inv, "", false, shareWays);

        panel.setPages(new FormatSharePagerItemViewModel[]{firstPage});
        panel.setCurrentIndex(0);
        return panel;
    }

    private static ShareWaysHorizontalListViewModel buildShareWays(ShareWayChoiceViewModel.ConcreteHandler concreteHandler, BiFormatSharePanelViewModel panelViewModel, InvitationCardViewModel cardViewModel) {
        return createShareWays(concreteHandler, createShareImageVM(panelViewModel, cardViewModel), panelViewModel);
    }

    /**
     * getBitmap is evaluated at share time, not here. It draws the card view that the panel's UI
     * currently shows into a 640 by 1136 bitmap, so getPanel() must already return a bound UI. The
     * cache key is whatever toString gives for this card view model, so two shares of the same
     * card object reuse one cached image.
     */
    private static WechatShareImageVM createShareImageVM(final BiFormatSharePanelViewModel panelViewModel, final InvitationCardViewModel cardViewModel) {
        return new WechatShareImageVM() {
            @Override
            public Bitmap getBitmap() {
                return ImageUtils.createViewBitmap(panelViewModel.getPanel().getCardView(), 640, 1136);
            }

            @Override
            public String getCacheKey() {
                return cardViewModel.toString();
            }
        };
    }

    @NonNull
    public static ShareWaysHorizontalListViewModel createShareWays(ShareWayChoiceViewModel.ConcreteHandler concreteHandler, WechatShareImageVM imageVM, DialogUIProvider dialogUIProvider) {
        List<ShareWayItemViewModel> shareWayItems = new ArrayList<>();
        shareWayItems.add(ShareWayItemViewModel.Factory.createWechatImageFriend(imageVM, dialogUIProvider, null));
        shareWayItems.add(ShareWayItemViewModel.Factory.createWechatMoment(imageVM, null, dialogUIProvider));
        shareWayItems.add(ShareWayItemViewModel.Factory.createInviteApp(concreteHandler, "邀请联系人", dialogUIProvider, null));
        return new ShareWaysHorizontalListViewModel(shareWayItems);
    }

    /**
     * The avatar URL and the user name are read from AccountManager once, when the card is built,
     * so a later account change does not update an existing card. The QR code is not loaded here;
     * qrCodeLoader only fetches qrCodeImageUrl into whatever ImageView the card later hands it.
     */
    private static InvitationCardViewModel createInvitationCard(String eventTitle, final String qrCodeImageUrl) {
        String headUrl = AccountManager.getAvatarUrl(ApplicationUtils.getAppContext());
        String userName = AccountManager.getName(ApplicationUtils.getAppContext());
        final VoidOneParamMethod<ImageView> qrCodeLoader = new VoidOneParamMethod<ImageView>() {
            @Override
            public void accept(ImageView imageView) {
                ZXImageLoader.displayImageWithOptions(qrCodeImageUrl, imageView, null);
            }
        };
        // The user name is shown with a fixed prefix, and the event title is passed as the card's
        // main text.
        return new InvitationCardViewModel(InvitationCardViewModel.Style.FOUR,
                headUrl, "来自：" + userName, eventTitle, null, qrCodeLoader, -1);
    }
}
