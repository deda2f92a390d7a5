/*
 * Holds the state of a share-way choice panel, namely the list of share targets and the bottom
 * button, bound to a ShareWayChoicePanel that serves as both the UI and the dialog. The panel is
 * attached through bindUi. The default bottom button dismisses the panel when clicked, so a panel
 * must be bound before that button is pressed.
 */
package com.velrizo.detail.vm;

import android.content.DialogInterface;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.detail.vm.abs.DialogUIProvider;
import com.velrizo.detail.vm.share.ShareWaysHorizontalListViewModel;
import com.velrizo.detail.widget.ShareWayChoicePanel;
import com.velrizo.setting.vm.BottomButtonViewModel;

public class ShareWayChoiceViewModel implements IViewModel, DialogUIProvider {

    private ShareWayChoicePanel panel;

    private ShareWaysHorizontalListViewModel shareWaysModel;

    private BottomButtonViewModel bottomButtonModel;

    /**
     * 绑定View对象
     */
    @Override
    public void bindUi(IUI ui) {
        this.setPanel((ShareWayChoicePanel) ui);
    }

    /**
     * 获取绑定的Dialog
     *
     * @return 绑定的Dialog
     */
    @Override
    public DialogInterface getDialog() {
        return getPanel();
    }

    /**
     * 获取绑定的View
     *
     * @return 绑定的View
     */
    @Override
    public IUI getUi() {
        return getPanel();
    }

    public interface ConcreteHandler {
        void onConfirm();
    }


    public void setShareWaysModel(ShareWaysHorizontalListViewModel shareWaysModel) {
        this.shareWaysModel = shareWaysModel;
    }

    /**
     * Leaves the share list unset, to be supplied later through setShareWaysModel.
     */
    public ShareWayChoiceViewModel() {
        initBottomButton();
    }

    public ShareWayChoiceViewModel(ShareWaysHorizontalListViewModel shareWaysModel) {
        // The two-argument constructor sets the button to null first, then initBottomButton
        // replaces it with the default close button.
        this(shareWaysModel, null);
        initBottomButton();
    }

    /**
     * Uses the close text with blue text on a white background; calling it again replaces any
     * button passed in before.
     */
    public void initBottomButton() {
        bottomButtonModel = new BottomButtonViewModel(ResUtils.getString(R.string.close),
                ResUtils.getColor(R.color.text_blue),
                ResUtils.getColor(R.color.bg_white),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getPanel().dismiss();
                    }
                }
        );
    }

    /**
     * Takes the button as given; no default is created here.
     */
    public ShareWayChoiceViewModel(ShareWaysHorizontalListViewModel shareWaysModel, BottomButtonViewModel bottomButtonModel) {
        this.shareWaysModel = shareWaysModel;
        this.bottomButtonModel = bottomButtonModel;
    }

    public BottomButtonViewModel getBottomButtonModel() {
        return bottomButtonModel;
    }

    public ShareWaysHorizontalListViewModel getShareWaysModel() {
        return shareWaysModel;
    }


    public void setPanel(ShareWayChoicePanel panel) {
        this.panel = panel;
    }


    public ShareWayChoicePanel getPanel() {
        return panel;
    }

    @Override
    public void release() {

    }
}
