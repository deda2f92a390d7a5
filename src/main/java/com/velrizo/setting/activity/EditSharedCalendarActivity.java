/*
 * Shows a shared calendar's name, description and color and lets the user edit them, using a view
 * model handed over by start() through CentralDataPivot. The screen is always in one of three view
 * modes: plain, typing in one of the two text fields, or picking a color in a dialog.
 * setViewModeWithData drops requests that clash with a transition still under way, and
 * changeViewMode carries out the rest, often parking the follow-up work as a Runnable until the
 * keyboard has closed or the color dialog has been dismissed. Keyboard state is known only from
 * root-layout size changes, and those callbacks and the dialog's dismiss callbacks run the parked
 * Runnables.
 */
package com.velrizo.setting.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IActivity;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.debug.AppDebugLog;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.CursorAutoVisibleEditText;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.dialog.abs.BaseFullScreenAnimDialog;
import com.velrizo.base.widget.lifecyclelistenable.ListenableLinearLayout;
import com.velrizo.base.widget.lifecyclelistenable.SizeChangedListener;
import com.velrizo.setting.vm.ChooseCalendarColorDialogVM;
import com.velrizo.setting.vm.EditSharedCalendarActivityVM;
import com.velrizo.setting.widget.ChooseCalendarColorDialog;
import com.velrizo.setting.widget.WithClearBtnTitleEditText;

/**
 * 显示、设置共享日历相关信息。
 */
public class EditSharedCalendarActivity extends BaseActivity implements IActivity<EditSharedCalendarActivityVM> {

    private static final String TAG = EditSharedCalendarActivity.class.getSimpleName();
    private EditSharedCalendarActivityVM viewModel;
    /**
     * Starts as PLAIN; setupInputFields then switches to INPUT on the name field during onCreate.
     */
    private ViewMode viewMode = ViewMode.PLAIN;
    /**
     * 当前 viewMode 附带的数据，ViewMode=INPUT 时为聚焦的 EditText
     */
    private Object viewModeData;
    /**
     * 用户聚焦的 EditText 对象，包括日历的 title 和 description
     * <p>
     * 仅在 ViewMode=INPUT 时才有效。
     */
    private CursorAutoVisibleEditText focusedEditText;
    /**
     * Set once by finish() and never reset, so repeated finish calls post only one delayed
     * superFinish.
     */
    private boolean finishing;
    private ListenableLinearLayout rootContainer;
    private TopBar topBar;
    // 日历的 title 和 description 对应的 EditText 对象
    private WithClearBtnTitleEditText calendarNameEditText;
    private CursorAutoVisibleEditText groupDescEditText;

    private FrameLayout colorContainer;
    private ImageView dotView;
    private TextView chooseColorClickMask, deleteCalendarView;
    /**
     * dotColor is the color taken from the view model; appliedDotColor is the last color actually
     * drawn, which lets updateDot skip rebuilding the oval when nothing changed.
     */
    private int dotColor, appliedDotColor;
    /**
     * Null until the first updateDot, which guarantees that first call draws the dot.
     */
    private DotStyle dotStyle;
    /**
     * Both input fields, filled in by bindViews; clearFocusExcept walks this array.
     */
    private CursorAutoVisibleEditText[] editTexts;

    private ChooseCalendarColorDialog colorDialog;
    /**
     * True from the start of the dialog's dismiss animation until onDialogDismiss has finished;
     * while set, INPUT requests are dropped.
     */
    private boolean dismissingColorDialog;
    /**
     * Written only by the root-size callbacks, not by the calls that open or hide the keyboard.
     */
    private boolean keyboardVisible;
    /**
     * 打开键盘之后执行的 Runnable
     */
    private Runnable pendingKeyboardOpenAction;
    /**
     * 键盘隐藏之后执行的 Runnable
     */
    private Runnable pendingKeyboardDismissAction;
    /**
     * 颜色对话框隐藏之后执行的 Runnable
     */
    private Runnable pendingDismissAction;
    /**
     * 是否正在等待打开软键盘操作
     */
    private boolean keyboardPending;

    /**
     * Only the token returned by CentralDataPivot.storeData travels in the intent; onCreate gets
     * the view model back through getIntentDataFromCentralPivot.
     */
    public static void start(Activity activity, EditSharedCalendarActivityVM vm) {
        Intent intent = new Intent(activity, EditSharedCalendarActivity.class);
        intent.putExtra("intent_key_data_token", CentralDataPivot.storeData(vm));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawable(new ColorDrawable(ResUtils.getColor(R.color.bg_gray)));

        setContentView(R.layout.activity_create_shared_calendar);

        //----------------------UI初始化----------------------
        bindViews();
        // Listeners and the initial field setup run before any view model is bound, and the text
        // watcher can already fire then, which is why updateTopBar returns early while viewModel
        // is null.
        bindListeners();
        setupInputFields();

        //----------------------数据初始化----------------------
        EditSharedCalendarActivityVM viewModel = (EditSharedCalendarActivityVM) getIntentDataFromCentralPivot();
        // When no view model comes back, the activity finishes without binding anything.
        if (viewModel == null) {
            finish();
        } else {
            bindViewModel(viewModel);
        }
    }


    @Override
    public void finish() {
        // The keyboard is hidden first and the real finish runs 200 ms later.
        if (!finishing) {
            finishing = true;

            //隐藏软键盘
            KeyboardUtils.hideKeyboard(getCurrentFocus());

            //延迟退出当前Activity
            ThreadUtils.postToMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // superFinish calls the base finish directly, bypassing the guard in this
                    // override.
                    superFinish();
                }
            }, 200);
        }
    }

    private void setupInputFields() {
        //限定 12 个有效字符
        ViewUtils.setMaxTextLength(calendarNameEditText.getTextView(), 12);
        // The description is capped at 50 characters.
        ViewUtils.setMaxTextLength(groupDescEditText, 50);

        calendarNameEditText.setTextAndHint("", "日历名称 (12个字以内)");
        //输入框默认不自动打开键盘
        calendarNameEditText.getTextView().setAutoOpenKeyboard(false);
        groupDescEditText.setAutoOpenKeyboard(false);

        // Puts the screen in INPUT on the name field. Coming from PLAIN with no keyboard reported,
        // this runs the focus action at once.
        setViewModeWithData(ViewMode.INPUT, calendarNameEditText.getTextView());
    }

    private void bindListeners() {
        rootContainer.setOnSizeChangedListener(new SizeChangedListener() {
            @Override
            public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
                // Keyboard visibility is inferred only from height changes of the root layout.
                // keyboardVisible is written nowhere else.
                // With (new height, old height) a shrinking root (the keyboard opening) arrives as
                // onKeyboardHidden, one that grows back as onKeyboardShown.
                KeyboardUtils.notifyKeyboardStatus(height, oldHeight, new KeyboardUtils.OnKeyboardStatusChangedListener() {
                    @Override
                    public void onKeyboardHidden() {
                        onKeyboardOpen();
                    }

                    @Override
                    public void onKeyboardShown() {
                        onKeyboardDismiss();
                    }
                });
            }
        });

        ViewUtils.setClickListenerOrClear(chooseColorClickMask, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewMode == null) {
                    return;
                }

                // Tapping the color row toggles: from CHOOSING_COLOR back to PLAIN, and from any
                // other mode into CHOOSING_COLOR.
                switch (viewMode) {
                    case CHOOSING_COLOR:
                        setViewMode(ViewMode.PLAIN);
                        break;

                    default:
                        setViewMode(ViewMode.CHOOSING_COLOR);
                        break;
                }
            }
        });

        ViewUtils.setClickListenerOrClear(groupDescEditText, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the other field while already in INPUT still passes the change check,
                // because the data object differs.
                setViewModeWithData(ViewMode.INPUT, groupDescEditText);
            }
        });

        ViewUtils.setClickListenerOrClear(calendarNameEditText.getTextView(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setViewModeWithData(ViewMode.INPUT, calendarNameEditText.getTextView());
            }
        });

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit in either field rebinds the top bar from the view model.
                updateTopBar();
            }
        };
        calendarNameEditText.getTextView().addTextChangedListener(textWatcher);
        groupDescEditText.addTextChangedListener(textWatcher);
    }

    private void updateTopBar() {
        if (viewModel == null) {
            return;
        }

        topBar.bindViewModel(viewModel.getTopBarVM());
    }

    public void setViewMode(ViewMode viewMode) {
        setViewModeWithData(viewMode, null);
    }

    public void setViewModeWithData(ViewMode viewMode, Object data) {
        AppDebugLog.logSharedCalendar("doChangeViewMode() called with: viewMode = [" + viewMode + "], data = [" + data + "], mViewMode = [" + this.viewMode + "], mViewModeData = [" + viewModeData + "]");

        // A request is ignored only when both the mode and the data are unchanged; the data is
        // compared by reference.
        if (viewMode != this.viewMode || data != viewModeData) {
            if (viewMode == ViewMode.INPUT) {
                // INPUT is refused while in CHOOSING_COLOR with the dialog showing or not yet
                // created, so tapping a field under the dialog does nothing.
                if (isChoosingColorDismissed()) {
                    // 正在显示 colorDialog

                    return;
                }

                if (dismissingColorDialog) {
                    // colorDialog 正在隐藏

                    return;
                }
            }

            if (viewMode == ViewMode.CHOOSING_COLOR) {
                // keyboardPending is set when the INPUT action asks for the keyboard while none is
                // visible, and either keyboard callback clears it. A color tap in that window is
                // dropped.
                if (isKeyboardPending()) {
                    // 软键盘正在打开

                    return;
                }
            }

            changeViewMode(viewMode, data);
        }
    }

    private void changeViewMode(ViewMode viewMode, Object data) {
        AppDebugLog.logSharedCalendar("onChangeViewMode() called with: viewMode = [" + viewMode + "], data = [" + data + "]");

        // The previous mode decides how it is left before the new one is entered.
        ViewMode finalViewMode = this.viewMode;

        // Mode and data are updated before any deferred action runs, so the Runnables' checks on
        // viewMode see the newest mode and do nothing if it has moved on.
        this.viewMode = viewMode;
        viewModeData = data;

        switch (viewMode) {
            case INPUT:
                // For INPUT the data must be a CursorAutoVisibleEditText; any other non-null
                // object makes this cast throw.
                focusedEditText = (CursorAutoVisibleEditText) data;

                Runnable inputAction = new Runnable() {
                    @Override
                    public void run() {
                        AppDebugLog.logSharedCalendar("run() called, mViewMode = [" + EditSharedCalendarActivity.this.viewMode + "]");

                        // Checked again because the action may run later, after the dialog or
                        // keyboard has closed and the mode may have changed.
                        if (EditSharedCalendarActivity.this.viewMode == ViewMode.INPUT && focusedEditText != null) {
                            if (!keyboardVisible) {
                                // Marks the keyboard as on its way so that CHOOSING_COLOR requests
                                // wait until a keyboard callback clears the flag.
                                keyboardPending = true;
                            }
                            focusedEditText.requestFocusAndOpenKeyboard();
                            ViewUtils.moveCursorToEnd(focusedEditText);
                            // Only the focused field keeps its cursor.
                            clearFocusExcept(focusedEditText);
                        }
                    }
                };

                // Leaving CHOOSING_COLOR runs inputAction after the dialog is dismissed. Leaving
                // PLAIN with the keyboard up runs it 200 ms after the keyboard closes. In other
                // cases, such as switching between the two fields, it runs at once.
                switch (finalViewMode) {
                    case CHOOSING_COLOR:
                        // 当前正在显示颜色对话框

                        pendingDismissAction = inputAction;
                        // onDialogDismiss runs pendingDismissAction; viewMode is already INPUT by
                        // then, so its fallback to PLAIN is skipped.
                        dismissColorDialog();
                        break;

                    case PLAIN:
                        if (keyboardVisible) {
                            // 键盘正在显示

                            pendingKeyboardDismissAction = inputAction;
                            KeyboardUtils.hideKeyboard(getCurrentFocus());
                        } else {
                            inputAction.run();
                        }
                        break;

                    default:
                        inputAction.run();
                        break;
                }
                break;

            case CHOOSING_COLOR:
                Runnable showColorAction = new Runnable() {
                    @Override
                    public void run() {
                        // Dropped if the mode changed while waiting for the keyboard to close.
                        if (EditSharedCalendarActivity.this.viewMode == ViewMode.CHOOSING_COLOR) {
                            showColorDialogForViewModel();
                        }
                    }
                };

                // The keyboard is closed before the dialog opens; onKeyboardDismiss then posts
                // this action 200 ms later.
                if (keyboardVisible) {
                    // 当前输入状态

                    pendingKeyboardDismissAction = showColorAction;
                    KeyboardUtils.hideKeyboard(getCurrentFocus());
                } else {
                    showColorAction.run();
                }
                // Cursors are hidden right away, even when the dialog only appears later.
                clearEditTextFocus();
                break;

            case PLAIN:
            default:
                // PLAIN tears everything down: cursors are hidden, the keyboard is closed if the
                // size callbacks report it visible, and the dialog is dismissed once it exists.
                clearEditTextFocus();
                if (keyboardVisible) {
                    KeyboardUtils.hideKeyboard(getCurrentFocus());
                }
                dismissColorDialog();
                break;
        }

        // The color row is highlighted only while picking a color.
        switch (viewMode) {
            case CHOOSING_COLOR:
                chooseColorClickMask.setTextColor(ResUtils.getColor(R.color.text_white));
                colorContainer.setBackgroundColor(ResUtils.getColor(R.color.bg_blue));
                break;

            default:
                chooseColorClickMask.setTextColor(ResUtils.getColor(R.color.text_valid));
                colorContainer.setBackgroundColor(ResUtils.getColor(R.color.bg_white));
                break;
        }

        // The dot is redrawn with a stroke in CHOOSING_COLOR and as a plain fill otherwise.
        updateDot();
    }

    private boolean isKeyboardPending() {
        return keyboardPending;
    }

    private boolean isChoosingColorDismissed() {
        // True in CHOOSING_COLOR when the dialog is either not created yet or showing;
        // setViewModeWithData uses it to block INPUT.
        return viewMode == ViewMode.CHOOSING_COLOR && (colorDialog == null || colorDialog.isShowing());
    }

    private void clearEditTextFocus() {
        clearFocusExcept(null);
    }

    /**
     * 还原日历的 title 和 description 的聚焦状态
     */
    private void clearFocusExcept(CursorAutoVisibleEditText exceptedEditText) {
        // editTexts stays null only until bindViews runs.
        if (editTexts != null) {
            for (CursorAutoVisibleEditText editText : editTexts) {
                // Reference comparison; passing null hides the cursor on both fields.
                if (editText != exceptedEditText) {
                    editText.hideCursor();
                }
            }
        }
    }

    private void showColorDialogForViewModel() {
        // Dereferences viewModel directly, so it depends on bindViewModel having run.
        showColorDialog(viewModel.getColorDialogVM());
    }

    private void showColorDialog(ChooseCalendarColorDialogVM chooseCalendarColorDialogVM) {
        // The dialog and its two listeners are created once and then reused; later calls only
        // rebind the view model and show the dialog again.
        if (colorDialog == null) {
            colorDialog = new ChooseCalendarColorDialog(getActivity2());
            colorDialog.setOnDismissAnimStartListener(new BaseFullScreenAnimDialog.OnDismissAnimStartListener() {
                @Override
                public void onDismissAnimStart() {
                    // The dismiss window starts at the beginning of the animation, not at the end.
                    markDialogDismissing();
                }
            });
            colorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onDialogDismiss();
                }
            });
        }

        colorDialog.bindViewModel(chooseCalendarColorDialogVM);
        colorDialog.show();
    }

    private void markDialogDismissing() {
        dismissingColorDialog = true;
    }

    /**
     * 当颜色对话框被隐藏时执行该方法
     */
    protected void onDialogDismiss() {
        AppDebugLog.logSharedCalendar("onDialogDismiss() called");

        // This runs before the mode check. When an INPUT transition closed the dialog, viewMode
        // has already left CHOOSING_COLOR, so the fallback to PLAIN below is skipped.
        if (pendingDismissAction != null) {
            pendingDismissAction.run();
            pendingDismissAction = null;
        }

        if (viewMode == ViewMode.CHOOSING_COLOR) {
            // 如果选择日历颜色的对话框状态没有从 CHOOSING_COLOR 变化，则改变 viewMode 为 PLAIN

            setViewMode(ViewMode.PLAIN);
        }

        // 颜色对话框已隐藏完毕
        dismissingColorDialog = false;
    }

    private void dismissColorDialog() {
        if (colorDialog != null) {
            colorDialog.dismiss();
        }
    }

    private void onKeyboardOpen() {
        AppDebugLog.logSharedCalendar("onKeyboardOpen() called");

        // Clearing keyboardPending lets CHOOSING_COLOR requests through again.
        keyboardVisible = true;
        keyboardPending = false;

        if (pendingKeyboardOpenAction != null) {
            pendingKeyboardOpenAction.run();
            pendingKeyboardOpenAction = null;
        }
    }

    private void onKeyboardDismiss() {
        AppDebugLog.logSharedCalendar("onKeyboardDismiss() called");

        keyboardVisible = false;
        keyboardPending = false;

        // A queued transition is posted to run 200 ms later rather than inside this size callback.
        // With nothing queued, a keyboard closed by the user while typing drops the screen back to
        // PLAIN, which hides the cursors.
        if (pendingKeyboardDismissAction != null) {
            ThreadUtils.postToMainThreadDelayed(pendingKeyboardDismissAction, 200);
            pendingKeyboardDismissAction = null;
        } else if (viewMode == ViewMode.INPUT) {
            setViewMode(ViewMode.PLAIN);
        }
    }

    private void bindViews() {
        rootContainer = (ListenableLinearLayout) findViewById(R.id.ll_root_container);

        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        groupDescEditText = (CursorAutoVisibleEditText) findViewById(R.id.et_group_desc);
        calendarNameEditText = (WithClearBtnTitleEditText) findViewById(R.id.cc_et_calendar_name);
        colorContainer = (FrameLayout) findViewById(R.id.fl_container_calendar_color);
        dotView = (ImageView) findViewById(R.id.iv_dot);
        chooseColorClickMask = (TextView) findViewById(R.id.tv_choose_color_click_mask);
        deleteCalendarView = (TextView) findViewById(R.id.tv_delete_calendar);
        // Holds the name widget's inner text view, the same object the click listeners pass as
        // INPUT data, so the reference comparisons in clearFocusExcept and setViewModeWithData
        // match.
        editTexts = new CursorAutoVisibleEditText[]{groupDescEditText, calendarNameEditText.getTextView()};
    }

    protected void superFinish() {

        super.finish();
    }

    @Override
    public void bindViewModel(EditSharedCalendarActivityVM viewModel) {
        this.viewModel = viewModel;
        // Registers this activity with the view model before the views are filled.
        viewModel.bindUi(this);

        ViewUtils.setVisibilityIfChanged(deleteCalendarView, viewModel.isDeletable() ? View.VISIBLE : View.GONE);
        // A delete listener is attached only when the view model marks the calendar as deletable.
        if (deleteCalendarView.getVisibility() == View.VISIBLE) {
            ViewUtils.setClickListenerOrClear(deleteCalendarView, viewModel.getDeleteClickListener());
        }

        ViewUtils.setTextIfChanged(calendarNameEditText.getTextView(), viewModel.getName());
        ViewUtils.moveCursorToEnd(calendarNameEditText.getTextView());
        ViewUtils.setTextIfChanged(groupDescEditText, viewModel.getDescription());

        loadDotColor(viewModel);

        updateTopBar();
    }

    protected void loadDotColor(EditSharedCalendarActivityVM viewModel) {
        // Stores the color only; updateDot redraws just when the color or the style differs from
        // what was last drawn.
        dotColor = viewModel.getSelectedColor();
        updateDot();
    }

    private void updateDot() {
        if (viewMode == null) {
            return;
        }

        DotStyle dotStyle;
        switch (viewMode) {
            case CHOOSING_COLOR:
                dotStyle = DotStyle.WITH_STROKE;
                break;

            default:
                dotStyle = DotStyle.COLOR;
                break;
        }

        // For example, a refresh with the same color in PLAIN changes neither value and skips
        // drawing; entering CHOOSING_COLOR changes the style and redraws the dot with a 1 dp white
        // stroke.
        if (dotStyle != this.dotStyle || dotColor != appliedDotColor) {
            this.dotStyle = dotStyle;
            appliedDotColor = dotColor;

            switch (dotStyle) {
                case WITH_STROKE:
                    dotView.setBackgroundDrawable(ViewUtils.createOval(dotColor, UnitUtils.dipToPx(1.0), ResUtils.getColor(R.color.stroke_white)));
                    break;

                case COLOR:
                default:
                    dotView.setBackgroundDrawable(ViewUtils.createOval(dotColor, 0, 0));
                    break;
            }
        }
    }

    @Override
    public void onUiRefresh() {
        // Refreshes only the dot and the top bar; the text fields are not reloaded, so what the
        // user typed stays.
        if (viewModel == null) {
            return;
        }

        loadDotColor(viewModel);
        updateTopBar();
    }

    /**
     * 获取输入框的文字的列表。
     *
     * @return index=0 对应共享日历的名字；index=1 对应共享日历的备注
     */
    public CharSequence[] getTexts() {
        return new CharSequence[]{calendarNameEditText.getTextView().getText(), groupDescEditText.getText()};
    }

    /**
     * COLOR is a filled oval; WITH_STROKE adds a 1 dp outline and is used while picking a color.
     */
    private enum DotStyle {
        COLOR, WITH_STROKE
    }

    /**
     * setupInputFields moves it to INPUT; changeViewMode carries out each later transition.
     */
    public enum ViewMode {
        PLAIN, INPUT, CHOOSING_COLOR
    }

}
