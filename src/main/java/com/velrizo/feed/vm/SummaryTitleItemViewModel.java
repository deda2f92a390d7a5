/*
 * Extends the detail row with meeting time, place and participants. The meeting title travels as
 * the inherited content, which SummaryActivityViewModel checks for an empty title. release
 * refreshes the bound UI instead of calling the handler.
 */
package com.velrizo.feed.vm;

public class SummaryTitleItemViewModel extends SummaryDetailItemViewModel {
    private String meetingTime;
    private String meetingPlace;
    private String participants;


    public SummaryTitleItemViewModel(String title,
                                     String simplifiedTitle,
                                     String hint,
                                     String meetingTitle,
                                     String meetingTime,
                                     String meetingPlace,
                                     String participants) {
        super(title, simplifiedTitle, hint, meetingTitle);
        this.meetingTime = meetingTime;
        this.meetingPlace = meetingPlace;
        this.participants = participants;
    }

    public String getMeetingTime() {
        return meetingTime;
    }

    public String getMeetingPlace() {
        return meetingPlace;
    }

    public String getParticipants() {
        return participants;
    }

    @Override
    public void release() {
        // Overrides the parent's release, so the handler's release is never called for title
        // items.
        if (getUi() != null) {
            getUi().onUiRefresh();
        }
    }
}
