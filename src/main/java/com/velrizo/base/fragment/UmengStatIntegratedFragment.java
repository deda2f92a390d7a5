/*
 * Counts each resumed-to-paused span as one statistics page, named by the runtime class's simple
 * name, so each subclass reports its own name.
 */
package com.velrizo.base.fragment;

import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 集成友盟页面统计的 Fragment：可见期间记为一个页面。
 */
public class UmengStatIntegratedFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
