/*
 * Presents a sign-in record's gift as a reward, reading each field straight from the wrapped
 * EventSignInInfoModel, including the opened flag.
 */
package com.velrizo.detail.vm;

import com.velrizo.calendar.CalendarManager;
import com.velrizo.models.EventSignInInfoModel;

public class RewardViewModel {
    public RewardViewModel(EventSignInInfoModel signInInfo){
        this.signInInfo = signInInfo;
    }

    private EventSignInInfoModel signInInfo;

    public boolean isRewarded() {
        return signInInfo.isGiftOpened();
    }

    public void setRewarded(boolean isRewarded) {
        // Only a real change reaches CalendarManager; setting the current state again does
        // nothing.
        if (isRewarded != isRewarded()) {
            CalendarManager.getInstance().markSignInInfoOpened(signInInfo, isRewarded);
        }
    }

    public String getRewardName(){
        return signInInfo.getGift();
    }

    public String getRewardUrl(){
        return signInInfo.getGiftUrl();
    }

    public String getRewardImageUrl(){
        return signInInfo.getGiftImg();
    }

    public int getRewardType(){
        return signInInfo.getGiftType();
    }


}
