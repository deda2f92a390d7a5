/*
 * Builds a WeChat share dialog for an official account. The link payload's title contains the
 * account name, its thumbnail is loaded from the account's logo URL after StringUtils adds a list
 * suffix, its URL is formed from the account id, and the account description is used as is. The
 * list has three items: friend, moment and copy link. The copy action dismisses through
 * model.getPanel() and, unlike the event copy actions, logs no share statistic.
 */
package com.velrizo.detail.vm.shareadapter;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Toast;

import com.velrizo.Configuration;
import com.velrizo.R;
import com.velrizo.base.thirdparty.wechat.WechatShareWebUrlVM;
import com.velrizo.base.utils.ClipboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.detail.vm.ShareWayChoiceViewModel;
import com.velrizo.detail.vm.share.ShareWayItemViewModel;
import com.velrizo.detail.vm.share.ShareWaysHorizontalListViewModel;
import com.velrizo.models.OfficialAccount;

import java.util.ArrayList;
import java.util.List;

public class OfficialAccountShareFactory {

    /**
     * Built once at class load; buildAccountUrl appends the account id as one path segment.
     */
    private final static String officialAccountUrl = Configuration.getInstance().getWxUrl() + "/activity/officialaccount";

    /**
     * 创建分享列表
     */
    public static ShareWayChoiceViewModel createAccountShareChoice(OfficialAccount account) {
        WechatShareWebUrlVM vmWebUrl = createAccountShareVM(account);
        final ShareWayChoiceViewModel choiceViewModel = new ShareWayChoiceViewModel();
        ShareWaysHorizontalListViewModel shareWaysModel = buildShareWays(vmWebUrl, choiceViewModel);
        choiceViewModel.setShareWaysModel(shareWaysModel);

        return choiceViewModel;
    }

    /**
     * 创建分享途径列表VM
     */
    @NonNull
    public static ShareWaysHorizontalListViewModel buildShareWays(final WechatShareWebUrlVM vmWebUrl
            , final ShareWayChoiceViewModel model) {
        final List<ShareWayItemViewModel> shareWays = new ArrayList<>();
        final ShareWayItemViewModel wayWeChatFriend = ShareWayItemViewModel.Factory.createWechatFriend(vmWebUrl, null, model);
        final ShareWayItemViewModel wayWeChatMoments = ShareWayItemViewModel.Factory.createWechatMoment(vmWebUrl, null, model);
        shareWays.add(wayWeChatFriend);
        shareWays.add(wayWeChatMoments);

        final ShareWayItemViewModel wayCopyLink = ShareWayItemViewModel.Factory.createCopyLink(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtils.copyText(vmWebUrl.getUrl());
                ViewUtils.showToast(ResUtils.getString(R.string.toast_copy_success), Toast.LENGTH_LONG);
                // There is no null check here, so model must be non-null; createAccountShareChoice
                // always passes the choice model it just created.
                model.getPanel().dismiss();
            }
        });
        shareWays.add(wayCopyLink);

        return new ShareWaysHorizontalListViewModel(shareWays);
    }

    @NonNull
    public static WechatShareWebUrlVM createAccountShareVM(final OfficialAccount account) {
        String title = String.format("我发现了一个有趣的活动号：%s，快来看看吧", account.getName());
        // ImageUrl type means the thumb below is built from a URL string rather than a drawable
        // id.
        WechatShareWebUrlVM.IconResType imageType = WechatShareWebUrlVM.IconResType.ImageUrl;
        String iconUrl = StringUtils.withListSuffix(account.getLogoUrl());
        String url = buildAccountUrl(account);
        String description = account.getDescription();

        final WechatShareWebUrlVM.Thumb thumb = new WechatShareWebUrlVM.Thumb(imageType, iconUrl);
        return new WechatShareWebUrlVM(title, description, url, thumb);
    }

    private static String buildAccountUrl(OfficialAccount account) {
        // One path segment, the account id, follows the base URL.
        return officialAccountUrl + "/" + account.getAccountId();
    }


}
