/*
 * Shows a simplified left-side text feed item whose text can be copied and, after a failed send,
 * resent. createView inflates the layout, finds the views, wires the listeners and hides the
 * resend control. bindViewModel writes the text and changes the resend visibility and text colour
 * only when the send state differs from the last one applied. A tap on the resend control asks the
 * model to refresh. A long press on the text, the root or a link opens copy choices for the
 * current text.
 */
package com.velrizo.feed.widget.left;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.AutoLinkifiedTextView;
import com.velrizo.base.widget.textview.LinkColorSpec;
import com.velrizo.feed.SendState;
import com.velrizo.feed.vm.SimplifiedTextFeedItemViewModel;

/**
 * 精简样式的文字
 */
public class SimplifiedTextFeedItemView implements View.OnClickListener, IView<SimplifiedTextFeedItemViewModel> {
    private static final String TAG = "xs[SimplifiedTextFIV]";
    private View rootView, resendContainer;
    private SimplifiedTextFeedItemViewModel viewModel;
    /**
     * The last send state applied to the views; it starts null, so the first bind always applies a
     * style.
     */
    private SendState sendState;
    private AutoLinkifiedTextView contentText;

    public SimplifiedTextFeedItemView(Context context) {

    }

    @Override
    public IView createView(Context context, ViewGroup parent) {
        rootView = LayoutInflater.from(context).inflate(R.layout.widget_item_simplified_feed_text_left, parent, false);
        findViews();
        setupListeners();
        setupStyle();
        return this;
    }

    private void setupListeners() {
        resendContainer.setOnClickListener(this);
        // One listener shared by the text, the root and link long presses, so all three open the
        // same copy choices; returning true consumes the press.
        final View.OnLongClickListener listener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.d(TAG, "弹出文字长按菜单");
                getViewModel().showCopyChoices(contentText.getText().toString());
                return true;
            }
        };
        // The link adapter is built from getActivity(), so the layout must be inflated with an
        // Activity context.
        contentText.setOnClickAndLongClickListener(new AutoLinkifiedTextView.OnClickAndLongClickListener.UrlStrAdapter.SimpleImpl(getActivity()) {
            @Override
            public boolean onUrlLongClick(String url) {
                return listener.onLongClick(contentText);
            }
        });
        contentText.setOnLongClickListener(listener);
        rootView.setOnLongClickListener(listener);
    }

    public Activity getActivity() {
        // The cast throws ClassCastException if the root view's context is not an Activity.
        return (Activity) getAndroidView().getContext();
    }

    private void findViews() {
        contentText = (AutoLinkifiedTextView) rootView.findViewById(R.id.tv_content);
        resendContainer = rootView.findViewById(R.id.fl_resend_icon_container);
    }

    private void setupStyle() {
        contentText.setLinkColorSpec(LinkColorSpec.Factory.getDefault());
        // The resend control stays hidden until a bind sees FAILED.
        resendContainer.setVisibility(View.GONE);
    }

    @Override
    public View getAndroidView() {
        return rootView;
    }

    @Override
    public void bindViewModel(SimplifiedTextFeedItemViewModel viewModel) {
        this.viewModel = viewModel;
        // There is no null check here, so a null model throws; onUiRefresh only rebinds a non-null
        // one.
        viewModel.setView(this);
        final String text = viewModel.getText();

        ViewUtils.setTextIfChanged(contentText, text);
        // For example, going from SENDING to FAILED shows resend and the failed colour, while a
        // second FAILED bind skips this block.
        if (sendState != viewModel.getSendState()) {
            sendState = viewModel.getSendState();
            switch (viewModel.getSendState()) {
                case SENDING:
                    resendContainer.setVisibility(View.GONE);
                    contentText.setTextColor(getValidTextColor());
                    break;
                case FAILED:
                    resendContainer.setVisibility(View.VISIBLE);
                    contentText.setTextColor(getFailedTextColor());
                    break;
                default:
                    resendContainer.setVisibility(View.GONE);
                    contentText.setTextColor(getValidTextColor());
                    break;
            }
        }

    }

    private int getFailedTextColor() {
        return ResUtils.getColor(R.color.text_invalid);
    }

    private int getValidTextColor() {
        return ResUtils.getColor(R.color.text_valid);
    }

    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    @Override
    public void onClick(View v) {
        // Refreshing the model is how a failed send gets retried from the resend control.
        if (viewModel != null) {
            viewModel.refresh();
        }
    }

    public SimplifiedTextFeedItemViewModel getViewModel() {
        return viewModel;
    }
}
