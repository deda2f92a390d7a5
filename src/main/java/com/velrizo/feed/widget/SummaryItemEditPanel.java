/*
 * Provides a near-full-height bottom panel for editing the text of one summary item. bindViewModel
 * copies the title, hint, content and length limit from SummaryDetailItemViewModel into the top
 * bar and the EditText, and the top bar's two items route to dismiss and trySave. Every close goes
 * through checkAndDismiss, which compares the input with the model content and either shows an
 * unsaved-changes dialog or closes. The actual close is done by dismissWithoutCheck, which uses
 * the dismissing flag and the keyboard state to close at once or defer the close to a keyboard
 * callback. That keyboard state is tracked by a size-change listener on the root layout.
 * onPanelShown raises the keyboard after a delay unless a close has begun.
 */
package com.velrizo.feed.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.base.IView;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.base.widget.dialog.BaseBottomPanel;
import com.velrizo.base.widget.lifecyclelistenable.ListenableLinearLayout;
import com.velrizo.base.widget.lifecyclelistenable.SizeChangedListener;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.feed.vm.SummaryDetailItemViewModel;

public class SummaryItemEditPanel extends BaseBottomPanel implements IView<SummaryDetailItemViewModel> {
    private ListenableLinearLayout rootContainer;
    private View panelView;
    private TopBar topBar;
    private SummaryDetailItemViewModel viewModel;
    private EditText contentInput;

    private AlertDialog unsavedDialog;
    private TopBarItemVM.TopBarTextItemVM titleItem;
    /**
     * Set only by the two keyboard callbacks in setupKeyboardListener; dismissWithoutCheck reads
     * it to choose between closing now and deferring the close.
     */
    private boolean keyboardOpen;
    /**
     * One-shot actions: each is run at most once by its keyboard callback and then set to null, so
     * later size changes do not repeat it.
     */
    private Runnable onKeyboardOpenAction;
    private Runnable onKeyboardDismissAction;

    public SummaryItemEditPanel(Activity context) {
        super(context);
    }

    @Override
    protected void initDialog(Activity pContext, int pThemeId) {
        super.initDialog(pContext, pThemeId);
        // Touches outside do not close the panel, so a close comes from dismiss() and its
        // unsaved-content check.
        setCanceledOnTouchOutside(false);
        //prevent contentView from being covered by IME
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The backdrop is black with an alpha of 0.7 applied.
        setBackgroundColor(XsColorUtils.applyAlpha(0xFF000000, 0.7));
    }

    @Override
    protected int getPanelHeight() {
        // Screen height minus 84dp; for example, a 1920px screen at density 3 gives 1920 - 252 =
        // 1668px.
        return ScreenUtils.getScreenHeight() - UnitUtils.dipToPx(84.0);
    }

    @Override
    protected View createContentView(Activity pContext, FrameLayout pRootContainer) {
        // Inflated without attaching to the container; the base panel receives it through the
        // return value.
        panelView = LayoutInflater.from(pContext).inflate(R.layout.widget_panel_summary_item_edit, pRootContainer, false);
        // Must run first, because the listener and top bar setup dereference rootContainer, topBar
        // and contentInput.
        findViews();
        setupKeyboardListener();
        setupContent();
        return panelView;
    }

    private void setupKeyboardListener() {
        // Keyboard state is read from height changes of the root container, which the
        // ADJUST_RESIZE mode set in initDialog produces when the keyboard moves.
        rootContainer.setOnSizeChangedListener(new SizeChangedListener() {
            @Override
            public void onSizeChanged(int oldX, final int oldY, int newX, final int newY) {
                // The old and new heights are handed to KeyboardUtils, which calls one of the two
                // callbacks below.
                KeyboardUtils.notifyKeyboardStatus(oldY, newY, new KeyboardUtils.OnKeyboardStatusChangedListener() {
                    @Override
                    public void onKeyboardShown() {
                        // This callback runs any pending dismiss action and then records
                        // keyboardOpen as false.
                        AppDebugLog.logMarker("onDismiss() called with: mOnKeyboardDismissAction = [" + onKeyboardDismissAction + "]");
                        if(onKeyboardDismissAction != null) {
                            onKeyboardDismissAction.run();
                            // Cleared after running, so a deferred dismiss runs only once.
                            onKeyboardDismissAction = null;
                        }

                        keyboardOpen = false;
                    }

                    @Override
                    public void onKeyboardHidden() {
                        // This callback runs any pending open action and then records keyboardOpen
                        // as true.
                        AppDebugLog.logMarker("onOpen() called with: mOnKeyboardOpenAction = [" + onKeyboardOpenAction + "]");
                        if(onKeyboardOpenAction != null) {
                            onKeyboardOpenAction.run();
                            onKeyboardOpenAction = null;
                        }

                        keyboardOpen = true;
                    }
                });
            }
        });
    }

    private void setupContent() {
        setupTopBar();

        // Lets the EditText scroll its own text when it is longer than the view.
        contentInput.setMovementMethod(new ScrollingMovementMethod());
    }

    private void setupTopBar() {
        // The first click listener closes through dismiss() and the second saves through
        // trySave(). The empty title is filled in later by setTitleText when a model is bound.
        TopBarViewModel viewModel = TopBarViewModel.Factory.create(R.drawable.icon_close_gray, "", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trySave();
            }
        });
        // The cast expects the factory to have built a text title item. It is kept so that each
        // bind can change its text and size.
        titleItem = (TopBarItemVM.TopBarTextItemVM) viewModel.getTitleItem();
        titleItem.setTextSize(UnitUtils.spToPx(18.0));
        topBar.bindViewModel(viewModel);
    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(contentInput);
    }

    @Override
    public void dismiss() {
        // Every call to this public dismiss passes the unsaved-content check. The base dismiss is
        // reached only through dismissWithoutCheck.
        checkAndDismiss();
    }

    /**
     * True from the start of dismissWithoutCheck until getAnimDuration() after the base dismiss
     * has run. It blocks repeated closes and the delayed keyboard show in onPanelShown.
     */
    private boolean dismissing;

    private void dismissWithoutCheck() {
        if(dismissing) {
            return;
        }
        dismissing = true;
        // The keyboard is hidden first; when it was open, the resulting size change fires the
        // callback that runs the deferred close.
        hideKeyboard();
        final Runnable doDismiss = new Runnable() {
            @Override
            public void run() {
                // The qualified super reaches BaseBottomPanel.dismiss from inside the Runnable,
                // skipping this class's unsaved-content check.
                SummaryItemEditPanel.super.dismiss();
                ThreadUtils.postToMainThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //wait until the keyboard switching animation end
                        dismissing = false;
                    }
                }, getAnimDuration());
            }
        };
        AppDebugLog.logMarker("dismissWithoutCheck() called with: mIsKeyboardOpen = [" + keyboardOpen + "]");
        if(keyboardOpen) {
            // Runs from the size-change listener once the keyboard state changes. The dismissing
            // guard keeps a second dismiss from replacing it.
            onKeyboardDismissAction = doDismiss;
        } else {
            //if keyboard is not showing, dismiss immediately
            doDismiss.run();
        }
    }

    private void checkAndDismiss() {
        // The input counts as edited when its text differs from the model content; for example,
        // content "abc" with input "abcd" shows the dialog, while "abc" closes the panel. A null
        // content never equals the input string, so it always shows the dialog. With no model
        // bound, the panel closes directly.
        if(getViewModel() != null && !contentInput.getText().toString().equals(getViewModel().getContent())) {
            hideKeyboard();
            showUnsavedDialog();
        } else {
            dismissWithoutCheck();
        }
    }

    private void showUnsavedDialog() {
        // The dialog is created once and reused; only its view model is rebuilt on each call.
        if(unsavedDialog == null) {
            unsavedDialog = new AlertDialog(getActivity());
        }

        // Save runs trySave and the neutral button closes the panel while dropping the edits. The
        // negative button is given only a label here.
        AlertDialogVM vm = new AlertDialogVM().setCancelable(true).setCanceledOnTouchOutside(true)
                .setMessage("您有尚未保存的修改内容，需要保存吗？")
                .setPositiveButtonText("保存", new AlertDialog.OnBtnClickWithInputListener() {
                    @Override
                    public void onClick(AlertDialog pDialog, String pInputText) {
                        trySave();
                    }
                })
                .setNegativeButtonText("取消")
                .setNeutralButton(new AlertDialogVM.AlertDialogButtonVM("不保存", new AlertDialog.OnBtnClickWithInputListener() {
                    @Override
                    public void onClick(AlertDialog pDialog, String pInputText) {
                        dismissWithoutCheck();
                    }
                }));
        unsavedDialog.setViewModel(vm);
        unsavedDialog.show();
    }

    private void trySave() {
        // The prompt shows, and the panel stays open, only when hasContent returns false.
        if(!hasContent()) {
            InformAlertDialog.show(getActivity(), "请输入内容");
        } else {
            save();
        }
    }

    private boolean hasContent() {
        // Calls getViewModel() directly, so a model must already be bound. For example, an
        // editable model with an empty input returns true, while a non-editable model with an
        // empty input returns false.
        return getViewModel().isEditable() || !TextUtils.isEmpty(contentInput.getText());
    }

    private void save() {
        if(getViewModel() != null) {
            // The text is written to the model, then release is called on it. With no model bound,
            // the panel still closes below.
            getViewModel().updateContent(contentInput.getText().toString());
            getViewModel().release();
        }
        // Closes without comparing, since the text has just been written to the model.
        dismissWithoutCheck();
    }

    private void findViews() {
        rootContainer = (ListenableLinearLayout) panelView.findViewById(R.id.ll_root_container);
        topBar = (TopBar) panelView.findViewById(R.id.cc_top_bar);
        contentInput = (EditText) panelView.findViewById(R.id.et_summary_content);
    }

    @Override
    public IView createView(Context pContext, ViewGroup pParent) {
        return this;
    }

    @Override
    public View getAndroidView() {
        return panelView;
    }

    @Override
    public void bindViewModel(SummaryDetailItemViewModel pItem) {
        this.viewModel = pItem;
        // setTitleText also refreshes the top bar so the new title is drawn.
        setTitleText(pItem.getSimplifiedTitle());
        contentInput.setHint(pItem.getHint());
        ViewUtils.setTextIfChanged(contentInput, pItem.getContent());
        // The cursor is moved to the end only when the model has content to place it after.
        if(pItem.getContent() != null) {
            ViewUtils.moveCursorToEnd(contentInput);
        }
        // A limit of zero or less means no limit. For example, a limit of 200 caps the input at
        // 200 characters, while 0 sets Integer.MAX_VALUE.
        if(pItem.getLimit() > 0) {
            ViewUtils.setMaxTextLength(contentInput, pItem.getLimit());
        } else {
            ViewUtils.setMaxTextLength(contentInput, Integer.MAX_VALUE);
        }
    }

    private void setTitleText(String pTitleText) {
        titleItem.setText(pTitleText);
        topBar.onUiRefresh();
    }

    @Override
    public void onUiRefresh() {
        // Rebinds the stored model; before the first bind there is nothing to refresh.
        if(viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    public SummaryDetailItemViewModel getViewModel() {
        return viewModel;
    }

    @Override
    protected void onPanelShown() {
        super.onPanelShown();

        // Waits config_mediumAnimTime before raising the keyboard. The isShowing and dismissing
        // checks skip it if the panel has closed or begun closing during that wait.
        ThreadUtils.postToMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                if(isShowing()) {
                    if(!dismissing) {
                        KeyboardUtils.showKeyboard(contentInput);
                    }
                }
            }
        }, ResUtils.getInteger(R.integer.config_mediumAnimTime));
    }

    @NonNull
    @Override
    protected FrameLayout.LayoutParams createLayoutParams() {
        // The content fills the whole root container.
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
