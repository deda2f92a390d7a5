/*
 * Shows three vertical spinner wheels side by side and reports their selected indices once all of
 * them have stopped scrolling. createView delegates to inflateView, which inflates the layout,
 * looks up the wheels, attaches one shared scroll listener and sets wrapping and scroll behaviour,
 * in that order because the later steps use the wheel fields. bindViewModel copies the model's
 * three layout weights, adapters and current indices onto the wheels. The scroll callback reads
 * the model stored by that bind, so nothing is reported before bindViewModel runs.
 */
package com.velrizo.editevent.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.AbstractWheelView;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.editevent.vm.ThreePickerWheelsViewModel;

/**
 * <ul>
 * <li>Description<br/>
 *     <ul>
 *         <li>三个滚轮的初级视图</li>
 *     </ul>
 * </li>
 * </ul>
 *
 */
public class ThreePickerWheelsView extends IViewDefault<ThreePickerWheelsViewModel> {

    private static final String TAG = "ThreePickerWheelsView";

    /**
     * Number of wheels scrolling right now, shared by the one listener on all three; it is back at
     * 0 only when every wheel has stopped.
     */
    private int scrollingCount;

    private WheelVerticalView firstWheel;
    private WheelVerticalView secondWheel;
    private WheelVerticalView thirdWheel;

    private ThreePickerWheelsViewModel viewModel;

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return inflateView(context, parent);
    }

    //使用当前控件必须使用 主构造函数（即 只有 1 个参数 Context 的那个 构造函数 ）
    public ThreePickerWheelsView(Context context) {
        super(context);
    }

    public ThreePickerWheelsView inflateView(Context context, ViewGroup parent) {
        // The inherited view field holds the inflated layout, which bindWheels searches; the
        // layout is not attached to parent here.
        view = LayoutInflater.from(context).inflate(R.layout.widget_time_picker_wheels, parent, false);

        // 1、绑定控件
        bindWheels();

        // 2、设置监听
        attachListeners();

        // 3、设置滚轮的循环与滑动系数
        configureWheels();

        return this;
    }

    private void configureWheels()
    {
        // configureWheel makes every wheel cyclic, then the first is switched back, so only the
        // second and third wrap around; calling configureWheel after setCyclic(false) would make
        // the first wrap too.
        configureWheel(firstWheel);
        firstWheel.setCyclic(false);

        configureWheel(secondWheel);
        configureWheel(thirdWheel);
    }

    private void configureWheel(AbstractWheelView wheelView){
        wheelView.setCyclic(true);
        wheelView.setPassiveCoeff(0.8F);
    }

    private void attachListeners() {
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                scrollingCount++;
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // With the first and third wheels started the count is 2; the first stopping drops
                // it to 1 with no report, and the third stopping reaches 0 and reports all three
                // current items at once.
                scrollingCount--;

                //scrollingCount == 0 代表三个轮子全部停止了滚动
                if (scrollingCount == 0 && viewModel != null && viewModel.getListener() != null) {
                    viewModel.getListener().onScrollFinished(firstWheel.getCurrentItem(),
                                                                secondWheel.getCurrentItem(),
                                                                thirdWheel.getCurrentItem());
                }
            }
        };

        // Sharing one listener instance is what lets the counter span all three wheels.
        firstWheel.addScrollingListener(scrollListener);
        secondWheel.addScrollingListener(scrollListener);
        thirdWheel.addScrollingListener(scrollListener);
    }

    public void bindWheels() {

        firstWheel = (WheelVerticalView) view.findViewById(R.id.wheel_1);
        secondWheel = (WheelVerticalView) view.findViewById(R.id.wheel_2);
        thirdWheel = (WheelVerticalView) view.findViewById(R.id.wheel_3);

    }

    @Override
    public void bindViewModel(ThreePickerWheelsViewModel viewModel) {
        this.viewModel = viewModel;
        // Values are applied as layout weights; this array and the two below must each have at
        // least three entries, one per wheel in order.
        int[] wheelWeights = viewModel.getValues();
        setWheelWeight(wheelWeights[0], firstWheel);
        setWheelWeight(wheelWeights[1], secondWheel);
        setWheelWeight(wheelWeights[2], thirdWheel);
        WheelViewAdapter[] adapters = viewModel.getAdapters();
        // Adapters are compared by reference, so rebinding the same adapter instance skips
        // setViewAdapter.
        setAdapterIfChanged(firstWheel, adapters[0]);
        setAdapterIfChanged(secondWheel, adapters[1]);
        setAdapterIfChanged(thirdWheel, adapters[2]);
        int[] indices = viewModel.getIndices();
        // Each index is set after its adapter so it refers to that adapter's items, and each wheel
        // then gets invalidateItemsLayout(false).
        firstWheel.setCurrentItem(indices[0]);
        firstWheel.invalidateItemsLayout(false);
        secondWheel.setCurrentItem(indices[1]);
        secondWheel.invalidateItemsLayout(false);
        thirdWheel.setCurrentItem(indices[2]);
        thirdWheel.invalidateItemsLayout(false);

    }

    private void setAdapterIfChanged(WheelVerticalView wheel, WheelViewAdapter adapter){
        if (wheel.getViewAdapter() != adapter) {
            wheel.setViewAdapter(adapter);
        }
    }

    private void setWheelWeight(int value, WheelVerticalView wheel) {
        // The cast needs the wheels to sit in a LinearLayout. The float weight is compared with
        // the int value and layout params are reapplied only on a change: weight 1.0 with value 2
        // updates, 2.0 with value 2 does not.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) wheel.getLayoutParams();
        if (params.weight != value) {
            params.weight = value;
            wheel.setLayoutParams(params);
        }
    }

}
