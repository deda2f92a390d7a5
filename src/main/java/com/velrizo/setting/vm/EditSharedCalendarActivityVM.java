/*
 * Backs the screen for editing a shared calendar's title, description and color, and for deleting
 * it. fromChannelModel records the channel's current values as the starting point, and the top bar
 * shows a save icon only when the UI's current texts or the chosen color differ from that starting
 * point. Saving hides the keyboard and runs three validations in order. It then writes the new
 * values into the channel model and sends a save request, restoring the old values if the request
 * fails. The color dialog is built lazily from a fixed two-row palette, and its items call back
 * here to change the selected color. Deleting asks for confirmation first, then sends a delete
 * request and closes the activity on success.
 */
package com.velrizo.setting.vm;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.mvvm.IViewModelDefault;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.calendar.CalendarManager;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.models.CalendarChannelModel;
import com.velrizo.setting.activity.EditSharedCalendarActivity;

import org.json.JSONObject;

/** 参见 {@link com.velrizo.setting.activity.EditSharedCalendarActivity}*/
public class EditSharedCalendarActivityVM extends IViewModelDefault<EditSharedCalendarActivity> {

    /** 日历title 最长的长度*/
    public static final int MAX_TITLE_LENGTH = 12;
    /** 最长的日历简介的长度*/
    public static final int MAX_DESCRIPTION_LENGTH = 50;

    /**
     * Set only by fromChannelModel; when it is null, updateCalendar skips the save request
     * entirely.
     */
    private CalendarChannelModel channelModel;
    private TopBarViewModel topBarVM;

    /**
     * Starting title and description that hasChanges compares against. The comparison is
     * String.equals, so it only matches when the stored value is itself a String with the same
     * content.
     */
    private CharSequence name;
    private CharSequence description;
    /** 当前选中的颜色*/
    private int selectedColor;
    /** 原始的颜色*/
    private int originalColor;

    /**
     * Shared second line for every validation dialog, read once when the class is initialized.
     */
    private static String createFailedMessage = ResUtils.getString(R.string.creation_failed);

    private ChooseCalendarColorDialogVM colorDialogVM;

    /**
     * Hides the soft keyboard both through the focused view and at the activity level, then saves.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardUtils.hideKeyboard(getHostActivity().getCurrentFocus());
            KeyboardUtils.setSoftInputHidden(getHostActivity());
            saveCalendar();
        }
    };

    /**
     * Placed on the top bar by getTopBarVM only while hasChanges reports a difference.
     */
    private TopBarItemVM.TopBarIconItemVM saveIconItem = new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_save_blue, saveClickListener);

    /**
     * Passes the channel's summary, introduction and color int to the constructor, so they become
     * the baseline for hasChanges. It then attaches the model so updateCalendar and deleteCalendar
     * can act on it.
     */
    public static EditSharedCalendarActivityVM fromChannelModel(CalendarChannelModel channelModel) {
        EditSharedCalendarActivityVM viewModel = new EditSharedCalendarActivityVM(
                channelModel.getSummary(),
                channelModel.getIntroduction(),
                channelModel.getColorInt());
        viewModel.channelModel = channelModel;

        return viewModel;
    }

    /** 颜色选择器的调色板*/
    private static final int[][] colorPalette = new int[][] {
            new int[] {
                ResUtils.getColor(R.color.event_type_red),
                ResUtils.getColor(R.color.event_type_orange),
                ResUtils.getColor(R.color.calendar_orange_yellow),
                ResUtils.getColor(R.color.event_type_green_1),
                ResUtils.getColor(R.color.event_type_green_2),
            },
            new int[] {
                    ResUtils.getColor(R.color.event_type_cyan),
                    ResUtils.getColor(R.color.event_type_blue),
                    ResUtils.getColor(R.color.event_type_purple_1),
                    ResUtils.getColor(R.color.event_type_wine_red),
                    ResUtils.getColor(R.color.calendar_dark_taupe),
            }
    };

    /**
     * selectedColor and originalColor start equal, so hasChanges reports no color change until
     * onColorSelected or setSelectedColor alters selectedColor.
     */
    public EditSharedCalendarActivityVM(CharSequence name, CharSequence description, int color) {
        this.name = name;
        this.description = description;
        selectedColor = color;
        originalColor = selectedColor;

        // 空值按空串处理
        if(this.name == null){
            this.name = "";
        }

        if(this.description == null){
            this.description = "";
        }
    }

    /**
     * The first call builds one item per palette entry and preselects the one equal to
     * selectedColor. Later calls reuse those items and only resync their selected flags, which
     * relies on the item array keeping the palette's shape. For example, if selectedColor equals
     * the blue entry, only item [1][1] is selected; if it matches no entry, none is.
     */
    public ChooseCalendarColorDialogVM getColorDialogVM(){
        if(colorDialogVM == null){
            colorDialogVM = new ChooseCalendarColorDialogVM();
            ChooseCalendarColorItemViewModel[][] pool = new ChooseCalendarColorItemViewModel[colorPalette.length][];
            for(int i = 0; i < colorPalette.length; i++){
                ChooseCalendarColorItemViewModel[] line = new ChooseCalendarColorItemViewModel[colorPalette[i].length];
                pool[i] = line;
                for(int j = 0; j < colorPalette[i].length; j++){
                    // Copied into a final local so each anonymous listener captures its own
                    // palette color.
                    final int color = colorPalette[i][j];
                    line[j] = new ChooseCalendarColorItemViewModel(color, selectedColor == color, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onColorSelected(color);
                        }
                    });
                }
            }
            colorDialogVM.setItemViewModels(pool);
        }else{
            for(int i = 0; i < colorPalette.length; i++){
                for(int j = 0; j < colorPalette[i].length; j++){
                    colorDialogVM.getItemViewModels()[i][j].setSelected(colorPalette[i][j] == selectedColor);
                }
            }
        }

        return colorDialogVM;
    }

    /**
     * The parameter shadows the field. It stores the choice, then asks the UI, if one is still
     * attached, to refresh and switch to PLAIN view mode.
     */
    private void onColorSelected(int selectedColor) {
        this.selectedColor = selectedColor;
        EditSharedCalendarActivity ui = getUi();
        if(ui != null){
            ui.onUiRefresh();
            ui.setViewMode(EditSharedCalendarActivity.ViewMode.PLAIN);
        }
    }

    /**
     * Creates the bar once, with the back icon, the title and a back handler. The right item is
     * recomputed on every call, so this must be called again after edits to show or hide the save
     * icon.
     */
    public TopBarViewModel getTopBarVM(){
        if(topBarVM == null){
            topBarVM = TopBarViewModel.Factory.create(
                    R.drawable.icon_back_gray,
                    getTitleText(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getUi().onBackPressed();
                        }
                    },
                    null);
        }

        if(hasChanges()){
            topBarVM.setRightItem(saveIconItem);
        }else{
            topBarVM.setRightItem(null);
        }

        return topBarVM;
    }

    protected String getTitleText(){
        return "编辑共享日历";
    }

    /** 是否发生变化*/
    private boolean hasChanges(){
        // Index 0 of getTexts is the title and index 1 the description; if either is null, no
        // change is reported. Example: with an unchanged color, a stored name "Team" and a current
        // title "Team " (trailing space), the result is true.
        CharSequence[] texts = getUi().getTexts();
        CharSequence titleText = texts[0];
        CharSequence descriptionText = texts[1];
        boolean result = false;
        if(!(titleText == null || descriptionText == null)){
            String titleString = titleText.toString();
            String descriptionString = descriptionText.toString();
            result = selectedColor != originalColor
                    || !titleString.equals(name)
                    || !descriptionString.equals(description);
        }
        return result;
    }

    /**
     * The validations short-circuit in this order, so at most one dialog appears. An empty title,
     * for example, only shows the name prompt and never reaches the length checks.
     */
    private void saveCalendar() {
        CharSequence[] texts = getUi().getTexts();
        CharSequence titleText = texts[0];
        CharSequence descriptionText = texts[1];
        Activity activity = getHostActivity();
        if(validateTitleNotEmpty(activity, titleText) &&
                validateTitleLength(activity, titleText) &&
                validateDescriptionLength(activity, descriptionText)){
            updateCalendar(titleText.toString(), descriptionText.toString(), selectedColor);
        }
    }

    /** 验证描述的长度*/
    public static boolean validateDescriptionLength(Activity activity, CharSequence descriptionText) {
        boolean result = true;
        if(descriptionText != null && descriptionText.length() > MAX_DESCRIPTION_LENGTH){
            result = false;
            InformAlertDialog.show(activity, "日历简介过长", createFailedMessage);
        }
        return result;
    }

    /** 验证标题的长度*/
    public static boolean validateTitleLength(Activity activity, CharSequence titleText) {
        boolean result = true;
        if(titleText.length() > MAX_TITLE_LENGTH){
            result = false;
            InformAlertDialog.show(activity, "日历标题过长", createFailedMessage);
        }
        return result;
    }

    /**
     * TextUtils.isEmpty rejects both null and "", but whitespace-only titles pass.
     */
    public static boolean validateTitleNotEmpty(Activity activity, CharSequence titleText) {
        boolean result = true;
        if(TextUtils.isEmpty(titleText)){
            result = false;
            InformAlertDialog.show(activity, "请输入日历名称", createFailedMessage);
        }
        return result;
    }

    /**
     * Writes the new values into the model before sending, so the request carries them, and keeps
     * the old values in locals for rollback. On success the model is cached and the activity
     * closes; on failure the error is shown and the model is restored.
     */
    protected void updateCalendar(String title, String description, int color) {
        if(channelModel != null){
            String oldSummary = channelModel.getSummary();
            String oldIntroduction = channelModel.getIntroduction();
            String oldBackground = channelModel.getBackgroundColor();
            channelModel.setSummary(title);
            channelModel.setIntroduction(description);
            channelModel.setBackgroundColor(toHexColor(color));
            getUi().showCentralProgress("");
            CalendarManager.getInstance().saveSharedCalendarChannelRequest(
                    channelModel, new HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject rawData) {
                            // 保存在缓存
                            CalendarManager.getInstance().saveCalendarChannel(channelModel);
                            getUi().dismissCentralProgress();
                            getHostActivity().finish();
                        }

                        @Override
                        public void onFailure(HttpRequestError error) {
                            getUi().dismissCentralProgress();
                            HttpErrorHandler.showErrorDialog(getHostActivity(), error);
                            // 还原数据
                            channelModel.setSummary(oldSummary);
                            channelModel.setIntroduction(oldIntroduction);
                            channelModel.setBackgroundColor(oldBackground);
                        }
                    });
        }
    }

    /**
     * Passes 6 as the digit count to StringUtils.formatHexColor; the result is stored as the
     * channel's background color.
     */
    protected static String toHexColor(int color) {
        return StringUtils.formatHexColor(color, 6);
    }

    private Activity getHostActivity(){
        return getUi().getActivity2();
    }

    private BaseActivity getBaseActivity(){
        return getUi().getBaseActivity();
    }

    public CharSequence getDeleteLabel() {
        return "删除共享日历";
    }

    /**
     * getDeleteLabel returns a constant here, so this is true unless an override of getDeleteLabel
     * returns null.
     */
    public boolean isDeletable() {
        return getDeleteLabel() != null;
    }

    /**
     * Builds a new listener on each call.
     */
    public View.OnClickListener getDeleteClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm();
            }
        };
    }

    /**
     * The message embeds the stored starting name, not the title currently being edited. The red
     * positive button runs deleteCalendar.
     */
    private void showDeleteConfirm() {
        AlertDialogVM alertVM = new AlertDialogVM()
                .setTitle((CharSequence)"删除共享日历")
                .setMessage("确认将共享日历“" + name + "”删除吗")
                .setNegativeButtonText("取消")
                .setPositiveButton(new AlertDialogVM.AlertDialogButtonVM("删除",  new AlertDialog.OnBtnClickWithInputListener() {
                    @Override
                    public void onClick(AlertDialog dialog, String input) {
                        deleteCalendar();
                    }
                }, ResUtils.getColor(R.color.text_red)));
        getUi().showAlertDialog(alertVM);
    }

    /**
     * Shows progress through getBaseActivity, whereas updateCalendar goes through getUi. On
     * success it notifies CalendarManager of the deleted calendar id and closes; on failure the
     * activity stays open with an error dialog.
     */
    private void deleteCalendar() {
        getBaseActivity().showCentralProgress("");
        CalendarManager.getInstance().deleteSharedCalendarChannelRequest(
                channelModel.getCalendarId(), new HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject rawData) {
                        CalendarManager.getInstance().deleteSharedCalendarChannelNotify(channelModel.getCalendarId());
                        getBaseActivity().dismissCentralProgress();
                        getHostActivity().finish();
                    }

                    @Override
                    public void onFailure(HttpRequestError error) {
                        getBaseActivity().dismissCentralProgress();
                        HttpErrorHandler.showErrorDialog(getHostActivity(), error);
                    }
                });
    }

    public CharSequence getName() {
        return name;
    }

    /**
     * Replaces the baseline used by hasChanges; unlike the constructor, it does not turn null into
     * "".
     */
    public void setName(CharSequence name) {
        this.name = name;
    }

    public CharSequence getDescription() {
        return description;
    }

    public void setDescription(CharSequence description) {
        this.description = description;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * Changes the current color without touching originalColor or refreshing the UI.
     */
    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    /**
     * getTopBarVM reuses a bar set here and only updates its right item.
     */
    public void setTopBarVM(TopBarViewModel topBarVM) {
        this.topBarVM = topBarVM;
    }
}
