/*
 * Base fragment that keeps one argument Bundle for its whole life, builds its view only while the
 * host BaseActivity is alive, and routes the back key to an overridable hook. Subclasses supply
 * createContentView instead of onCreateView. Toast and progress calls go to the host only when it
 * is ready, and removeFromActivity removes the fragment with a right-to-left transition.
 */
package com.velrizo.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.base.fragment.UmengStatIntegratedFragment;
import com.velrizo.base.style.EnterDirection;
import com.velrizo.base.utils.StyleUtils;

public abstract class BaseFragment extends UmengStatIntegratedFragment {

    public BaseFragment() {
        // Calls the framework method directly, since the override below relies on getArguments
        // already returning a Bundle.
        super.setArguments(new Bundle());
    }

    /**
     * 将传入的参数复制到构造时创建的Bundle中
     * @param args
     */
    @Override
    public void setArguments(Bundle args) {
        // Existing keys are cleared first, so the Bundle ends up holding exactly the new arguments
        // while staying the same object.
        getArguments().clear();
        getArguments().putAll(args);
    }

    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    /**
     * 生成实际的视图对象
     *
     * @param inflater 布局填充器。
     * @param container 显示该fragment的容器。
     * @param savedInstanceState 曾经保存的状态。
     * @return 新创建的视图。
     */
    @Nullable
    public abstract View createContentView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState);

    @Nullable
    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Stays null when the host is missing or no longer alive, and the fragment then shows no
        // view.
        View contentView = null;
        if (getBaseActivity() != null && getBaseActivity().isAlive()) {
            contentView = createContentView(inflater, container, savedInstanceState);
        }
        return contentView;
    }

    public void removeFromActivity() {
        StyleUtils.beginTransition(
                getBaseActivity(),
                EnterDirection.RIGHT2LEFT,
                false
        ).remove(this).commit();
    }

    public void showToast(String text) {
        if (isActivityReady()) {
            getBaseActivity().showToast(text);
        }
    }

    public void showToastWithDuration(String text, int duration) {
        if (isActivityReady()) {
            getBaseActivity().showToastWithDuration(text, duration);
        }
    }

    public void showProgress(String message) {
        if (isActivityReady()) {
            getBaseActivity().showCentralProgress(message);
        }
    }

    public void dismissProgress() {
        if (isActivityReady()) {
            getBaseActivity().dismissCentralProgress();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupKeyListener();
    }

    private void setupKeyListener() {
        if (getView() != null) {
            // The root view must be focusable and focused to receive key events at all.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // onKey fires for both key down and key up, so onBackKeyPressed runs only on
                    // key up.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        return onBackKeyPressed();
                    }
                    // Any other key, and the back key's down event, passes through unconsumed.
                    return false;
                }
            });
        }
    }

    /**
     * 返回是否拦截该返回按键事件，如果返回true，则View不再进行响应该键的返回事件
     */
    protected boolean onBackKeyPressed() {
        // By default the back key is not consumed, so the host handles it as usual.
        return false;
    }

    public boolean isActivityReady() {
        return getBaseActivity() != null && getBaseActivity().isAlive();
    }
}
