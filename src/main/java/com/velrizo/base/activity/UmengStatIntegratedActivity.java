/*
 * Reports each activity's resume and pause to the statistics SDK, but only once isAppReady says
 * the app is initialised.
 */
package com.velrizo.base.activity;

import com.umeng.analytics.MobclickAgent;

/**
 * 集成友盟页面统计的活动：应用就绪后，在 onResume/onPause 时通知统计 SDK。
 */
public class UmengStatIntegratedActivity extends CentralDataIntegratedActivity {

    /** 统计是否已在 onResume 中开始，保证 onPause 与之成对。 */
    private boolean statResumed;

    /**
     * 应用是否已完成初始化，可以进行统计。子类（如启动页）在初始化完成前返回 false。
     */
    protected boolean isAppReady() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAppReady()) {
            statResumed = true;
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pause is sent only when onResume sent a resume, so a screen not ready at resume sends
        // neither, even if it becomes ready before pausing.
        if (statResumed) {
            statResumed = false;
            MobclickAgent.onPause(this);
        }
    }
}
