/*
 * Builds a WeChat share dialog for one feed post inside an activity. The link payload's title
 * names the activity, the URL addresses the post by activity id and feed id, and the description
 * is taken from the post itself. The share list always has exactly two items, friend and moment,
 * and both use the same ShareWayChoiceViewModel as their dialog. No copy-link item is offered, and
 * null is passed where the event factories pass an event model.
 */
package com.velrizo.detail.vm.shareadapter;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.velrizo.Configuration;
import com.velrizo.R;
import com.velrizo.base.thirdparty.wechat.WechatShareWebUrlVM;
import com.velrizo.base.thirdparty.wechat.abs.AbsWechatShareVM;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.detail.vm.ShareWayChoiceViewModel;
import com.velrizo.detail.vm.share.ShareWayItemViewModel;
import com.velrizo.detail.vm.share.ShareWaysHorizontalListViewModel;
import com.velrizo.models.CalendarEventModel;
import com.velrizo.models.FeedModel;

import java.util.ArrayList;
import java.util.List;

public class FeedShareFactory {

    /**
     * Built once at class load; buildFeedUrl appends the activity id and feed id as path segments.
     */
    private final static String feedShareUrl = Configuration.getInstance().getWxUrl() + "/activity/share/feed";

    /**
     * 创建分享列表
     */
    public static ShareWayChoiceViewModel createFeedShareChoice(CalendarEventModel activityModel,
                                                                FeedModel feedModel) {
        AbsWechatShareVM vmWebUrl = createFeedShareVM(activityModel, feedModel);
        final ShareWayChoiceViewModel choiceViewModel = new ShareWayChoiceViewModel();
        ShareWaysHorizontalListViewModel shareWaysModel = buildShareWays(vmWebUrl, choiceViewModel);
        choiceViewModel.setShareWaysModel(shareWaysModel);

        return choiceViewModel;
    }

    /**
     * 创建分享途径列表VM
     */
    @NonNull
    public static ShareWaysHorizontalListViewModel buildShareWays(final AbsWechatShareVM vmWebUrl
            , final ShareWayChoiceViewModel model) {
        final List<ShareWayItemViewModel> shareWays = new ArrayList<>();
        // The second argument is null here, where the event factories pass the event model.
        final ShareWayItemViewModel wayWeChatFriend = ShareWayItemViewModel.Factory.createWechatFriend(vmWebUrl, null, model);
        final ShareWayItemViewModel wayWeChatMoments = ShareWayItemViewModel.Factory.createWechatMoment(vmWebUrl, null, model);
        shareWays.add(wayWeChatFriend);
        shareWays.add(wayWeChatMoments);

        return new ShareWaysHorizontalListViewModel(shareWays);
    }

    @NonNull
    public static AbsWechatShareVM createFeedShareVM(final CalendarEventModel event, FeedModel model) {
        // The activity title is inserted into the fixed sentence through %s; the feed itself
        // supplies the URL and description.
        String title = String.format("我发现了一条很棒的活动讨论，快来支持Ta，来自『%s』", event.title);
        WechatShareWebUrlVM.IconResType imageType = WechatShareWebUrlVM.IconResType.DrawableResId;
        @DrawableRes int iconId = R.drawable.icon_share_feed;
        String url = buildFeedUrl(model);
        String description = buildFeedText(model);

        final WechatShareWebUrlVM.Thumb thumb = new WechatShareWebUrlVM.Thumb(imageType, iconId);
        return new WechatShareWebUrlVM(title, description, url, thumb);
    }

    private static String buildFeedUrl(FeedModel feedModel) {
        return feedShareUrl + "/" + feedModel.getActivityId() + "/" + feedModel.getFeedId();
    }

    private static String buildFeedText(FeedModel feedModel) {
        // When the post has images, its truncated image text is prepended to the content with no
        // separator. When the image count is 0, only the content is used.
        boolean hasImage = feedModel.getImageCount() != 0;
        return (hasImage ? StringUtils.truncate(feedModel.getImageText()) : "")
                + feedModel.getContent();
    }


}
