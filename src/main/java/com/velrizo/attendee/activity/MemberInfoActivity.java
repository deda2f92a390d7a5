/*
 * Shows a member screen driven entirely by an AbsMemberInfoViewModel, which start stores in
 * CentralDataPivot and onCreate fetches back by token. bindViewModel renders everything from it:
 * member cells in rows of four, the see-all count, the bottom button, the editable or plain text
 * rows and the top bar. The view model calls onUiRefresh to make it render again. onCreate must
 * find views and attach listeners before binding, since binding writes into those views. Clicks,
 * text edits, keyboard changes, activity results, resume and finish are all passed back to the
 * view model.
 */
package com.velrizo.attendee.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.attendee.vm.GroupTextInfoViewModel;
import com.velrizo.attendee.vm.abs.AbsMemberInfoViewModel;
import com.velrizo.attendee.widget.TextInfoPlainStyleView;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IActivity;
import com.velrizo.base.IView;
import com.velrizo.base.IViewModel;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ScreenUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.lifecyclelistenable.ListenableLinearLayout;
import com.velrizo.base.widget.lifecyclelistenable.SizeChangedListener;
import com.velrizo.base.widget.recyclerview.MultiTypeAdapter;
import com.velrizo.detail.vm.BiFormatSharePanelViewModel;
import com.velrizo.detail.widget.BiFormatSharePanel;
import com.velrizo.setting.widget.WithClearBtnTitleEditText;

import java.util.List;

public class MemberInfoActivity extends BaseActivity implements IActivity<AbsMemberInfoViewModel> {

    public static String TAG = "MemberInfoActivity";

    public interface ResultCode {
        int CODE_FIRST = 1;
        int CODE_SECOND = 2;
    }

    /**
     * Members per row; each cell gets a quarter of the screen width.
     */
    private static final int COLUMN_COUNT = 4;

    private AbsMemberInfoViewModel viewModel;

    private ListenableLinearLayout rootContainer;

    private TopBar topBar;

    /**
     * Written only by the keyboard listener in setListeners and read through isKeyboardVisible.
     */
    private boolean keyboardVisible;

    public AlertDialog alertDialog;

    private ViewGroup itemsContainer;
    private ScrollView contentScrollView;
    private LinearLayout groupTextInfoContainer;
    private TextView seeAllMemberText;
    private RelativeLayout seeAllMemberContainer;
    private View bottomButtonContainer;
    private TextView bottomButtonText;

    private BiFormatSharePanel sharePanel;

    /**
     * A null view model does nothing at all. Otherwise the keyboard is hidden from the current
     * focus, and a null requestCode starts the screen without waiting for a result.
     */
    public static void start(Activity activity, Integer requestCode, @Nullable AbsMemberInfoViewModel viewModel) {
        if (viewModel != null) {
            Intent intent = new Intent(activity, MemberInfoActivity.class);
            intent.putExtra("intent_key_data_token", CentralDataPivot.storeData(viewModel));
            KeyboardUtils.hideKeyboard(activity.getCurrentFocus());
            if (requestCode == null) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendee);
        findViews();
        setListeners();
        setupViews();

        KeyboardUtils.setSoftInputAlwaysHidden(this);
        AbsMemberInfoViewModel viewModel = (AbsMemberInfoViewModel) getIntentDataFromCentralPivot();
        // Finishing when the fetch returns null keeps the screen from showing with nothing bound.
        if (viewModel == null) {
            finish();
            return;
        } else {
            bindViewModel(viewModel);
        }
    }

    private void findViews() {
        rootContainer = (ListenableLinearLayout) findViewById(R.id.ll_root_container);
        contentScrollView = (ScrollView) findViewById(R.id.sv_event_detail_content_container);
        itemsContainer = (LinearLayout) findViewById(R.id.ll_items_total_container);
        groupTextInfoContainer = (LinearLayout) findViewById(R.id.ll_container_group_text_info);
        seeAllMemberText = (TextView) findViewById(R.id.tv_seeAll_member);
        seeAllMemberContainer = (RelativeLayout) findViewById(R.id.rl_detail_seeAll_member);

        bottomButtonContainer = findViewById(R.id.rl_btn_container_bottom);
        bottomButtonText = (TextView) findViewById(R.id.tv_btn_bottom);
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        itemsContainer = (ViewGroup) findViewById(R.id.ll_items_total_container);
    }

    private void setListeners() {
        // Tapping see-all calls loadData and tapping the bottom button calls refreshData; both
        // read the view model at click time through getViewModel.
        seeAllMemberContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getViewModel().loadData();
            }
        });
        bottomButtonContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getViewModel().refreshData();
            }
        });

        // The listener checks viewModel for null because setListeners runs before bindViewModel,
        // so a size change can arrive with nothing bound.
        final KeyboardUtils.OnKeyboardStatusChangedListener listener = new KeyboardUtils.OnKeyboardStatusChangedListener() {
            @Override
            public void onKeyboardShown() {
                MemberInfoActivity.this.keyboardVisible = false;
                if (viewModel != null) {
                    viewModel.onPause();
                }
            }

            @Override
            public void onKeyboardHidden() {
                MemberInfoActivity.this.keyboardVisible = true;
                if (viewModel != null) {
                    viewModel.onDestroy();
                }
            }
        };

        // Keyboard state is inferred from height changes of the root layout:
        // KeyboardUtils.notifyKeyboardStatus compares the new and old heights and calls the
        // listener.
        rootContainer.setOnSizeChangedListener(new SizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                KeyboardUtils.notifyKeyboardStatus(h, oldh, listener);
            }
        });
    }

    private void setupViews() {
        setupDefaults();
        setupScrollView();
    }

    private void setupScrollView() {
        ScrollView scrollView = contentScrollView;
        // Because the scroll view can take focus before its children, a touch on it pulls focus
        // off an edit text. onTouch returns false, so the scroll view still handles the gesture.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });
    }

    private void setupDefaults() {
    }

    /**
     * Starts at -1 so that the first update always sets the text, even for zero members.
     */
    private int lastMemberCount = -1;

    private void updateSeeAllText(AbsMemberInfoViewModel viewModel) {
        int count = viewModel.getCount();
        // The text is rewritten only when the count changes: a count of 8 followed by 8 again sets
        // it once.
        if (count != lastMemberCount) {
            lastMemberCount = count;
            seeAllMemberText.setText("查看所有成员(" + count + ")");
        }
    }

    public AbsMemberInfoViewModel getViewModel() {
        return viewModel;
    }
    @Override
    public void bindViewModel(AbsMemberInfoViewModel viewModel) {
        // Must be assigned first, because renderMemberItems reads the adapter through
        // getViewModel().
        this.viewModel = viewModel;
        viewModel.bindUi(this);
        renderMembers(viewModel);
        updateSeeAllText(viewModel);
        String bottomText = viewModel.getSubtitle();
        // An empty subtitle hides the bottom button with INVISIBLE, so its space stays in the
        // layout.
        if (TextUtils.isEmpty(bottomText)) {
            ViewUtils.setVisibilityIfChanged(bottomButtonContainer, View.INVISIBLE);
        } else {
            ViewUtils.setVisibilityIfChanged(bottomButtonContainer, View.VISIBLE);
            ViewUtils.setTextIfChanged(bottomButtonText, bottomText);
        }
        renderGroupTextInfo(viewModel);
        updateTopBar(viewModel);
    }

    protected void updateTopBar(AbsMemberInfoViewModel viewModel) {
        topBar.bindViewModel(viewModel.getTopBar());
    }

    private void renderGroupTextInfo(AbsMemberInfoViewModel viewModel) {
        List<GroupTextInfoViewModel> textItems = viewModel.getTextItems();
        // A null or empty list hides the whole section.
        if (textItems == null || textItems.isEmpty()) {
            ViewUtils.setVisibilityIfChanged(groupTextInfoContainer, View.GONE);
            return;
        }
        ViewUtils.setVisibilityIfChanged(groupTextInfoContainer, View.VISIBLE);
        // The section is rebuilt from scratch on every bind, so titleEditText and descEditText
        // point to newly created views after each one.
        groupTextInfoContainer.removeAllViews();
        View addView;
        int size = textItems.size();
        for (int i = 0; i < size; i++) {
            GroupTextInfoViewModel model = textItems.get(i);
            switch (model.getStyle()) {
                case DESC_EDITABLE:
                    // Descriptions are limited to 50 characters. The text is set before the
                    // watcher is attached, so filling in the initial text does not trigger a top
                    // bar update.
                    descEditText = (EditText) LayoutInflater.from(getActivity2()).inflate(R.layout.widget_group_desc_edit_text, groupTextInfoContainer, false);
                    descEditText.setHint(model.getTitle());
                    descEditText.setText(model.getText());
                    addView = descEditText;
                    ViewUtils.setMaxTextLength(descEditText, 50);
                    bindTextWatcher(descEditText);
                    break;
                case TITLE_EDITABLE:
                    // Titles are limited to 12 characters, with the cursor moved to the end; the
                    // watcher is again attached only after the text is set.
                    titleEditText = new WithClearBtnTitleEditText(getActivity2());
                    EditText tv = titleEditText.getTextView();
                    tv.setHint(model.getTitle());
                    tv.setText(model.getText());
                    ViewUtils.moveCursorToEnd(tv);
                    addView = titleEditText;
                    ViewUtils.setMaxTextLength(tv, 12);
                    bindTextWatcher(tv);
                    break;
                default:
                    TextInfoPlainStyleView textInfoPlainStyleView = new TextInfoPlainStyleView(getActivity2());
                    textInfoPlainStyleView.inflateView(getActivity2(), groupTextInfoContainer).bindViewModel(model);
                    addView = textInfoPlainStyleView.getAndroidView();
                    break;
            }
            groupTextInfoContainer.addView(addView);
            // A divider follows every item except the last: 3 items give 2 dividers.
            if (i != size - 1) {
                DividerView dividerView = new DividerView(getActivity2());
                dividerView.bindViewModel(DividerViewModel.Factory.create(DividerViewModel.Factory.Option.PLAIN_LINE_HALF));
                groupTextInfoContainer.addView(dividerView.getAndroidView());
            }
        }
    }

    private void bindTextWatcher(EditText tv) {
        tv.addTextChangedListener(textWatcher);
    }

    private void renderMembers(AbsMemberInfoViewModel viewModel) {
        List<IViewModel> memberViewModels = viewModel.getItems();
        // With no member items the method returns before renderMemberItems, so itemsContainer is
        // not cleared and keeps whatever rows it had.
        if (memberViewModels == null || memberViewModels.isEmpty()) {
            return;
        }
        renderMemberItems(memberViewModels);
    }

    @Override
    public void onUiRefresh() {
        // This is the view model's signal to redraw: it reruns the full bindViewModel on the
        // current view model.
        if(viewModel != null){
            bindViewModel(viewModel);
        }
    }

    public void renderMemberItems(List<IViewModel> vmList) {
        itemsContainer.removeAllViews();
        int count = vmList.size();
        // Rounds up: 10 members give 2 full rows plus 1, so 3 rows.
        int rowCount = count / COLUMN_COUNT + (count % COLUMN_COUNT > 0 ? 1 : 0);
        MultiTypeAdapter adapter = getViewModel().getAdapter();
        int screenWidth = ScreenUtils.getScreenWidth();
        // Integer division drops the remainder: a 1082-pixel screen gives 270 pixels per cell and
        // leaves 2 pixels unused.
        int widthUnit = screenWidth / COLUMN_COUNT;
        for (int iRow = 0; iRow < rowCount; iRow++) {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemsContainer.addView(layout, layoutParams);
            boolean isLastLine = iRow == rowCount - 1;
            // The last row takes whatever remains after iRow full rows: 10 members leave 10 - 2*4
            // = 2 cells, and exactly 8 leave 8 - 4 = 4.
            int cellCount = isLastLine
                    ?
                    count - (iRow - 1 + 1) * COLUMN_COUNT
                    :
                    COLUMN_COUNT;
            for (int i = 0; i < cellCount; i++) {
                int index = iRow * COLUMN_COUNT + i;
                IViewModel itemViewModel = vmList.get(index);
                // The view type is looked up by the item's index in the whole list, and a new view
                // is created for every cell on each render.
                int viewType = adapter.getItemViewType(index);
                IView view = adapter.createView(viewType, layout);
                view.bindViewModel(itemViewModel);
                layout.addView(view.getAndroidView(), new LinearLayout.LayoutParams(widthUnit, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    public void showSharePanel(BiFormatSharePanelViewModel sharePanelViewModel) {
        // Created once and rebound with the new view model every time it is shown; the alert
        // dialog below works the same way.
        if (sharePanel == null) {
            sharePanel = new BiFormatSharePanel(getActivity2());
        }
        sharePanel.bindViewModel(sharePanelViewModel);
        sharePanel.show();
    }


    @Override
    public void showAlertDialog(AlertDialogVM viewModel) {
        if (alertDialog == null) {
            alertDialog = new AlertDialog(getBaseActivity());
        }
        alertDialog.setViewModel(viewModel);
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the base handling, and only once a view model is bound.
        if (getViewModel() != null) {
            getViewModel().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // Every finish with a bound view model calls refresh first. The early finish in onCreate
        // skips it because no view model is bound yet.
        if (getViewModel() != null) {
            getViewModel().refresh();
        }
        super.finish();
    }

    public WithClearBtnTitleEditText titleEditText;
    public EditText descEditText;

    /**
     * Current title and description input, empty where the field is absent.
     */
    public String[] getTitleAndDescription() {
        String title = "";
        String desc = "";
        if (titleEditText != null) {
            title = titleEditText.getTextView().getText().toString();
        }
        if (descEditText != null) {
            desc = descEditText.getText().toString();
        }
        // Index 0 holds the title and index 1 the description.
        return new String[]{title, desc};
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards only a resume that follows a pause (the base class's paused flag), with a view model bound.
        if (paused && viewModel != null) {
            viewModel.onResume();
        }
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (viewModel != null) {
                updateTopBar(viewModel);
            }
        }
    };

}
