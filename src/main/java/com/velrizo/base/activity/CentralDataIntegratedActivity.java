package com.velrizo.base.activity;

import com.velrizo.base.data.CentralDataUtils;
import com.velrizo.base.debug.AppDebugLog;

/**
 * <h3>中心数据枢纽</h3>
 * <p>通过中心枢纽存取数据，把数据传入下一个界面。</p>
 * <p><b>该活动的使用：</b>该基类，有两个职能：
 *    1. 生命周期通知枢纽（该类已处理），即，界面结束（finish）后的 {@link #onDestroy()} 时移除枢纽中
 *    该界面对应的数据；因配置变化重建时保留。
 *    2. 数据访问，提供一个访问枢纽的存取数据的接口 {@link #getIntentDataFromCentralPivot()}。
 *    只需要该类的子类调用该接口即可获取枢纽中的数据。</p>
 *
 * <p><b>注意：</b>{@link #onDestroy()} 之后枢纽中的数据已被移除，
 * 子类需要自行保存好需要的数据。</p>
 */
public abstract class CentralDataIntegratedActivity extends WithCentralProgressBarActivity {

    /**
     * The pivot is looked up with the token carried in this activity's intent. T is inferred at
     * the call site, so a wrong target type fails only when the value is assigned.
     */
    protected <T> T getIntentDataFromCentralPivot() {
        AppDebugLog.logStep("getIntentDataFromCentralPivot() called with: class = [" + this.getClass().getSimpleName() + "]");
        return CentralDataUtils.getDataFromIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        removeDataInCentralDataPivotIfNeed();
    }

    private void removeDataInCentralDataPivotIfNeed() {
        AppDebugLog.logStep("removeDataInCentralDataPivotIfNeed() called with: class = [" + this.getClass().getSimpleName() + "]");
        // Only a finishing activity drops the entry. One destroyed to be recreated (a configuration
        // change such as rotation) keeps it, so the new instance with the same intent finds it again.
        if (isFinishing()) {
            CentralDataUtils.removeDataFromIntent(getIntent());
        }
    }
}
