/*
 * A press-to-talk voice input panel. It inflates its layout and builds a recognize-and-NLP
 * processor that it hands to the embedded VoiceInputButton, then loads contacts into that
 * processor off the main thread. Mode changes reported by the button switch the hint texts, the
 * mic container background and the central progress dialog through setViewMode. A successful
 * result is written into the bound view model's quick-edit event before the panel returns to IDLE.
 * An error dismisses the progress, returns the panel to IDLE and shows the message in an alert.
 */
package com.velrizo.editevent.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IView;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.voice.VoiceProcessListenerAdapter;
import com.velrizo.base.voice.impl.RecognizeAndNlpVoiceProcessor;
import com.velrizo.base.voice.model.RecognizeAndNlpResult;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.contact.ContactManager;
import com.velrizo.editevent.vm.VoiceInputViewModel;
import com.velrizo.log.LogManager;
import com.velrizo.models.LogRequest;
import com.velrizo.nlp.DefaultTimeProvider;

public class VoiceInputView extends FrameLayout implements IView<VoiceInputViewModel>, VoiceInputButton.OnViewStateChangedListener {
    private VoiceInputViewModel viewModel;

    private View notPressingHint1;
    private View notPressingHint2;
    private View pressingHint1;
    private View pressingHint2;

    private View quickAddMicContainer;
    /**
     * Holds the mode most recently passed to setViewMode; it starts as IDLE because the
     * constructors end with resetState.
     */
    private VoiceInputButton.ViewMode viewMode;

    private VoiceInputButton voiceInputButton;

    /**
     * Created once per instance by initVoiceProcessor and shared with voiceInputButton.
     * setDefaultTimeProvider forwards to it, so it is non-null for any caller after construction.
     */
    public RecognizeAndNlpVoiceProcessor voiceProcessor;

    public VoiceInputView(Context context) {
        super(context);
        initView();
    }

    public VoiceInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VoiceInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VoiceInputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * findViews must run first because initVoiceProcessor and resetState both dereference
     * voiceInputButton. Listeners are skipped in the layout editor (isInEditMode), where there is
     * no bound view model or activity to receive results.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_voice_input, this);
        findViews();
        initVoiceProcessor();
        if (!isInEditMode()) {
            initListeners();
        }

        resetState();
    }

    private void resetState() {
        setViewMode(VoiceInputButton.ViewMode.IDLE, false);
        voiceInputButton.setBadNetworkAlertText(ResUtils.getString(R.string.network_error_voice_input));
    }

    /**
     * Nothing waits for the background task, so a recording that finishes before setContacts runs
     * is processed by a processor that has no contacts set yet.
     */
    private void initVoiceProcessor() {
        voiceProcessor = new RecognizeAndNlpVoiceProcessor(ApplicationUtils.getAppContext());
        voiceInputButton.setVoiceProcessor(voiceProcessor);

        // 在后台线程加载联系人
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                voiceProcessor.setContacts(ContactManager.getContacts(1));
            }
        });
    }

    private void initListeners() {
        voiceInputButton.addStateListener(this);

        voiceInputButton.addProcessListener(new VoiceProcessListenerAdapter<RecognizeAndNlpResult>() {

            // viewModel is dereferenced without a null check, so bindViewModel must have been
            // called before any result arrives. The audio URL is set on the event before
            // applyParseResult runs, and the view goes back to IDLE last.
            @Override
            public void onResult(RecognizeAndNlpResult result) {
                // 完成处理
                String audioPath = result.getRecognizeResult().getAudioPath();

                // 设置结果
                viewModel.getQuickEdit().getEditEventVM().getEditModel().getCalendarEvent().audioUrl = audioPath;
                // The recognized text and the NLP result from the same recognition are applied
                // together to the quick-edit model.
                viewModel.getQuickEdit().applyParseResult(result.getRecognizeResult().getText(), result.getNlpResult());

                // 结束编辑，刷新界面
                setViewMode(VoiceInputButton.ViewMode.IDLE, true);
                // release runs after the switch to IDLE, so the progress dialog has already been
                // dismissed by then.
                viewModel.getQuickEdit().getEditEventVM().release();

                LogManager.logCalendarEvent(LogRequest.EventLogType.VoiceAdd);
            }

            @Override
            public void onError(String errorMessage) {
                // The progress dialog is dismissed before the alert opens, so the alert is not
                // shown under the progress overlay.
                hideProgress();
                setViewMode(VoiceInputButton.ViewMode.IDLE, true);
                InformAlertDialog.show(getBaseActivity(), errorMessage);
            }
        });
    }

    private void findViews() {
        // 快速添加栏
        notPressingHint1 = findViewById(R.id.tv_not_pressing_hint1);
        notPressingHint2 = findViewById(R.id.tv_not_pressing_hint2);
        pressingHint1 = findViewById(R.id.tv_pressing_hint1);
        pressingHint2 = findViewById(R.id.tv_pressing_hint2);
        quickAddMicContainer = findViewById(R.id.rl_quick_add_mic_container);

        voiceInputButton = (VoiceInputButton) findViewById(R.id.cc_btn_voice_input);
    }

    private void showProgress() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.showCentralProgress(getResources().getString(R.string.progress_message_recognizing));
        }
    }

    /**
     * Returns null when the view's context is not a BaseActivity, for example a wrapped context.
     * The progress helpers then do nothing.
     */
    private BaseActivity getBaseActivity() {
        BaseActivity baseActivity = null;
        if (getContext() instanceof BaseActivity) {
            baseActivity = (BaseActivity) getContext();
        }
        return baseActivity;
    }

    private void hideProgress() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.dismissCentralProgress();
        }
    }

    @Override
    public IView createView(Context context, ViewGroup container) {
        return this;
    }

    @Override
    public View getAndroidView() {
        return this;
    }

    @Override
    public void bindViewModel(VoiceInputViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Rebinding only stores the same reference again; no widgets here depend on the view model's
     * fields.
     */
    @Override
    public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    /**
     * Modes reported by the button pass instantly as false, while both result paths in
     * initListeners pass true.
     */
    @Override
    public void onViewModeChanged(VoiceInputButton.ViewMode viewMode) {
        setViewMode(viewMode, false);
    }

    /**
     * A null mode would throw inside the switch. IDLE shows the idle hints, clears the background
     * and dismisses progress. PRESSING shows the pressing hints on the edit-event background.
     * PROCESSING hides all four hints and shows the recognizing progress. Hints use INVISIBLE
     * rather than GONE, so they keep their layout space and the panel does not resize between
     * modes.
     */
    public void setViewMode(VoiceInputButton.ViewMode viewMode, boolean instantly) {
        VoiceInputButton.ViewMode oldViewMode = this.viewMode;
        this.viewMode = viewMode;

        switch (viewMode) {
            case IDLE:
                notPressingHint1.setVisibility(View.VISIBLE);
                notPressingHint2.setVisibility(View.VISIBLE);
                pressingHint1.setVisibility(View.INVISIBLE);
                pressingHint2.setVisibility(View.INVISIBLE);
                quickAddMicContainer.setBackgroundColor(Color.TRANSPARENT);

                hideProgress();
                break;
            case PRESSING:
                notPressingHint1.setVisibility(View.INVISIBLE);
                notPressingHint2.setVisibility(View.INVISIBLE);
                pressingHint1.setVisibility(View.VISIBLE);
                pressingHint2.setVisibility(View.VISIBLE);
                quickAddMicContainer.setBackgroundColor(getResources().getColor(R.color.bg_edit_event));
                break;
            case PROCESSING:
                notPressingHint1.setVisibility(View.INVISIBLE);
                notPressingHint2.setVisibility(View.INVISIBLE);
                pressingHint1.setVisibility(View.INVISIBLE);
                pressingHint2.setVisibility(View.INVISIBLE);
                quickAddMicContainer.setBackgroundColor(getResources().getColor(R.color.bg_edit_event));
                showProgress();
                break;
        }
    }

    /**
     * Safe to call at any time after construction because every constructor creates
     * voiceProcessor.
     */
    public void setDefaultTimeProvider(DefaultTimeProvider defaultTimeProvider) {
        voiceProcessor.setTimeProvider(defaultTimeProvider);
    }
}
