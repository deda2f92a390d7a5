/*
 * Bottom panel showing a title, three action rows and a cancel row, driven by a
 * MomentAccountShareDialogVM. createContentView inflates the layout, looks up the views and wires
 * cancel to dismiss. bindViewModel then links the model back to this dialog and copies its title
 * and action listeners onto the rows. onUiRefresh does nothing, so model changes show only after
 * bindViewModel runs again.
 */
package com.velrizo.moment.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.IUI;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.dialog.BaseBottomPanel;
import com.velrizo.moment.vm.MomentAccountShareDialogVM;

public class MomentAccountShareDialog extends BaseBottomPanel implements IUI<MomentAccountShareDialogVM> {

    private View rootView;
    private View contentView;
    private TextView cancelView;
    private TextView tertiaryActionView;
    private TextView secondaryActionView;
    private TextView primaryActionView;
    private TextView titleView;

    public MomentAccountShareDialog(Activity p){
        super(p);
    }

    /**
     * The height comes from the layout params of the content container, so it is valid only after
     * createContentView has set contentView; before that, this throws a NullPointerException.
     */
    @Override
    protected int getPanelHeight() {
        return contentView.getLayoutParams().height;
    }

    @Override
    protected View createContentView(Activity activity, FrameLayout frameLayout) {
        rootView = LayoutInflater.from(activity).inflate(
                R.layout.layout_account_share_panel, frameLayout, false);

        bindViews();

        bindListeners();

        return rootView;
    }

    private void bindListeners() {
        // Cancel is wired once at creation and is not touched by bindViewModel, so it always just
        // dismisses the panel.
        ViewUtils.setClickListenerOrClear(cancelView, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MomentAccountShareDialog.this.dismiss();
            }
        });

    }

    private void bindViews() {

        contentView = rootView.findViewById(R.id.layout_content);
        titleView = (TextView) rootView.findViewById(R.id.moment_desc);
        primaryActionView = (TextView) rootView.findViewById(R.id.primary_action);
        secondaryActionView = (TextView) rootView.findViewById(R.id.secondary_action);
        tertiaryActionView = (TextView) rootView.findViewById(R.id.tertiary_action);
        cancelView = (TextView) rootView.findViewById(R.id.cancel);
    }

    @Override
    public void bindViewModel(MomentAccountShareDialogVM viewModel) {
        // Setting the back-reference first lets the model return this dialog from getDialog and
        // getDialogUI.
        viewModel.setDialog(this);

        ViewUtils.setTextIfChanged(titleView, viewModel.getTitle());

        ViewUtils.setClickListenerOrClear(primaryActionView, viewModel.getPrimaryListener());

        ViewUtils.setClickListenerOrClear(secondaryActionView, viewModel.getSecondaryListener());

        ViewUtils.setClickListenerOrClear(tertiaryActionView, viewModel.getTertiaryListener());
    }

    @Override
    public void onUiRefresh() {

    }

}
