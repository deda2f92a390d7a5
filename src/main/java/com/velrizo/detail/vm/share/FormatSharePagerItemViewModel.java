package com.velrizo.detail.vm.share;

/**
 * One page of the two-format share panel: a title, an optional invitation card, the checkbox
 * label (subtitle, empty hides the checkbox) with its state, and the share ways.
 */
public class FormatSharePagerItemViewModel {

    private String title;
    private String desc;
    private InvitationCardViewModel invitationCard;
    private String subtitle;
    private boolean checked;
    private ShareWaysHorizontalListViewModel shareWays;

    public FormatSharePagerItemViewModel(String title, String desc, InvitationCardViewModel invitationCard,
                                         String subtitle, boolean checked,
                                         ShareWaysHorizontalListViewModel shareWays) {
        this.title = title;
        this.desc = desc;
        this.invitationCard = invitationCard;
        this.subtitle = subtitle;
        this.checked = checked;
        this.shareWays = shareWays;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public InvitationCardViewModel getInvitationCard() {
        return invitationCard;
    }

    public ShareWaysHorizontalListViewModel getShareWays() {
        return shareWays;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
