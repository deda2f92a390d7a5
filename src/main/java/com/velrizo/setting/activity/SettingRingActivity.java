/*
 * Lets the user pick a ring sound and shows hints and dialogs that guide linking and following a
 * WeChat account. onCreate finds the views, copies the ring titles out of the static ringResources
 * map, builds the list, hints and top bar, then registers a local broadcast receiver for bind
 * results. The chosen title is kept in default preferences under "checked_ring_title"; the static
 * helpers read it back as a list index, a title or a raw resource id, and RingAdapter writes it
 * when a row is tapped. onResume and the receiver move the open dialog between its BIND, FOLLOW
 * and PASTE states. The same dialog fields are shared by click handlers, onResume and the
 * receiver.
 */
package com.velrizo.setting.activity;

import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.SharedPreferencesManager;
import com.velrizo.base.network.HttpErrorHandler;
import com.velrizo.base.utils.ApplicationUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.editevent.util.BindWXResultReceiver;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.setting.adapters.RingAdapter;
import com.velrizo.setting.widget.BindAndFollowDialog;
import com.velrizo.setting.widget.FollowAndPasteDialog;
import com.velrizo.setting.widget.FollowDialog;
import com.velrizo.setting.widget.PasteDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SettingRingActivity extends BaseActivity {

    private TopBar topBar;
    private RecyclerView recyclerView;
    private RingAdapter ringAdapter;

    private List<String> ringTitles;
    private TextView hint2Text;
    private TextView hint1Text;

    private ProgressDialog progressDialog;

    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;

    private View startDialogView;
    BindWXResultReceiver wxBindReceiver;

    private BindAndFollowDialog bindAndFollowDialog;
    private FollowDialog followDialog;
    private PasteDialog pasteDialog;
    private FollowAndPasteDialog followAndPasteDialog;

    /**
     * Cancels the progress dialog when it receives a STATE_ACTIVE message and ignores other
     * message codes; getHandler hands this handler out so other code can send that message.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STATE_ACTIVE:
                    if (progressDialog.isShowing()) {
                        progressDialog.cancel();
                    }
                    break;
            }
        }
    };


    /**
     * LinkedHashMap keeps insertion order, and that order sets the list positions, the index
     * getCheckedRingIndex returns, the default title and the SoundPool load order in RingAdapter.
     * Keys are localized titles resolved when the class is first loaded, so a stored title only
     * matches in the same language.
     */
    public static final Map<String,Integer> ringResources = new LinkedHashMap<String,Integer>();

    static {
        ringResources.put(ResUtils.getString(R.string.bb_ring_title), R.raw.alarm_clock1_3_times_duration2);
        ringResources.put(ResUtils.getString(R.string.forest_ring_title), R.raw.forest);
        ringResources.put(ResUtils.getString(R.string.star_sky_ring_title), R.raw.star_sky);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_ring);

        // Views must be found before setupViews, and the titles built before the adapter is
        // created in setupRecyclerView.
        findViews();

        initRingTitles();

        setupViews();

        setupWxBindReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The user may return here from WeChat after linking an account; a non-empty nickname
        // shows the link took hold, so the dialog advances from BIND to FOLLOW.
        if (bindAndFollowDialog != null && bindAndFollowDialog.isShowing() && bindAndFollowDialog.getState().equals(BindAndFollowDialog.State.BIND)) {
            String weChat=AccountManager.getWechatUserNickname(ApplicationUtils.getAppContext());
            if (!TextUtils.isEmpty(weChat)){
                bindAndFollowDialog.setState(BindAndFollowDialog.State.FOLLOW);
                bindAndFollowDialog.updateButtonStates();
            }
        }
        // A dialog already in PASTE state, or the follow-and-paste dialog, has served its purpose
        // once the user comes back, so it is closed.
        if (bindAndFollowDialog != null && bindAndFollowDialog.isShowing() && bindAndFollowDialog.getState().equals(BindAndFollowDialog.State.PASTE)){
            bindAndFollowDialog.hideWithAnimation();
            bindAndFollowDialog.cancel();
        }

        if (followAndPasteDialog!=null&&followAndPasteDialog.isShowing()){
            followAndPasteDialog.hideWithAnimation();
            followAndPasteDialog.cancel();
        }

        refreshBindStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in setupWxBindReceiver, and release frees the adapter's
        // SoundPool.
        LocalBroadcastManager.getInstance(SettingRingActivity.this).unregisterReceiver(wxBindReceiver);
        ringAdapter.release();
    }

    private void setupViews() {
        setupTopBar();

        setupRecyclerView();

        setupHint();
    }

    private void setupHint() {

        // Sets hint visibility before the styled text is applied, so the hints show in their
        // current state while the network refresh runs.
        refreshBindStatus();

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(getResources().getString(R.string.text_ring_hint2));
        // Colors characters at indexes 3 through 6 of the hint string; the string resource must be
        // at least 7 characters long, or setSpan throws.
        stringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_498fe1)), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        hint2Text.setText(stringBuilder);

        startDialogView = findViewById(R.id.view_start_dialog);
        ViewUtils.setClickListenerOrClear(startDialogView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no WeChat nickname stored, the user still has to link an account, so the
                // bind-and-follow dialog opens; otherwise the follow-and-paste dialog opens. Any
                // preview sound is stopped either way.
                if (TextUtils.isEmpty(AccountManager.getWechatUserNickname(ApplicationUtils.getAppContext()))){
                    bindAndFollowDialog = new BindAndFollowDialog(SettingRingActivity.this);
                    bindAndFollowDialog.show();
                } else {
                    followAndPasteDialog = new FollowAndPasteDialog(SettingRingActivity.this);
                    followAndPasteDialog.show();
                }
                ringAdapter.stopPlaying();
            }
        });

    }

    private void setupRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        ringAdapter = new RingAdapter(ringTitles, recyclerView, SettingRingActivity.this);
        recyclerView.setAdapter(ringAdapter);
    }

    private void initRingTitles() {
        // Keys are added in map iteration order, so titles.get(i) names the ring at map position
        // i.
        ringTitles = new ArrayList<String>(3);
        for (Map.Entry<String, Integer> entry : ringResources.entrySet()) {
            ringTitles.add(entry.getKey());
        }
    }

    private void findViews() {
        topBar = (TopBar) findViewById(R.id.cc_top_bar__in_settings);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view_setting_ring);
        hint2Text = (TextView) findViewById(R.id.ring_hint2);
        hint1Text = (TextView) findViewById(R.id.ring_hint1);
    }

    /**
     * Builds the same hint text with a tap target over characters 3 to 6; a tap opens the bind
     * dialog when no nickname is stored and the follow dialog otherwise, and stops the preview.
     */
    private SpannableString createHintSpannable() {

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(AccountManager.getWechatUserNickname(ApplicationUtils.getAppContext()))){
                    bindAndFollowDialog = new BindAndFollowDialog(SettingRingActivity.this);
                    bindAndFollowDialog.show();
                } else {
                    followDialog = new FollowDialog(SettingRingActivity.this);
                    followDialog.show();
                }
                ringAdapter.stopPlaying();
            }
        };

        SpannableString spannableString = new SpannableString(getResources().getString(R.string.text_ring_hint2));
        spannableString.setSpan(new Clickable(clickListener), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Span that draws its text in blue without an underline and forwards taps to the wrapped
     * listener.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener listener;

        public Clickable(View.OnClickListener onClickListener) {
            listener = onClickListener;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(getResources().getColor(R.color.event_type_blue));
            ds.setUnderlineText(false);
        }


        @Override
        public void onClick(View widget) {
            listener.onClick(widget);
        }

    }

    /**
     * Applies the locally stored follow state at once, then fetches user info and applies it again
     * on success; on failure a toast is shown and the local result stays on screen.
     */
    private void refreshBindStatus() {
        updateHintVisibility();

        AccountManager.fetchUserInfo(ApplicationUtils.getAppContext(), new HttpCallback() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                updateHintVisibility();
            }

            @Override
            public void onFailure(HttpRequestError httpRequestError) {
                HttpErrorHandler.showErrorToast(httpRequestError);
            }

        });
    }

    /**
     * Both hints are hidden once the WeChat account is followed and shown otherwise.
     */
    private void updateHintVisibility() {
        if (AccountManager.isWeChatFollowed(SettingRingActivity.this)){
            hint1Text.setVisibility(View.GONE);
            hint2Text.setVisibility(View.GONE);
        } else {
            hint1Text.setVisibility(View.VISIBLE);
            hint2Text.setVisibility(View.VISIBLE);
        }
    }

    private void setupTopBar() {

        TopBarViewModel viewModel = new TopBarViewModel();
        // The back icon goes through onBackPressed, so it also stops any playing preview.
        viewModel.setLeftItem(new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_back_gray, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }));

        viewModel.setTitleItem(new TopBarItemVM.TopBarTextItemVM(
                ResUtils.getString(R.string.browse_ring),
                ResUtils.getColor(R.color.text_title),
                null
        ));

        topBar.bindViewModel(viewModel);

    }

    /**
     * Stores the title text itself rather than an index; the getters map it back and normalize
     * retired titles.
     */
    public static void saveCheckedRingTitle(String checkedRingTitle) {
        SharedPreferencesManager.getDefaultPreferences().putString("checked_ring_title", checkedRingTitle);
    }


    /**
     * Returns the map position of the stored title, or 0. For example, a stored forest title gives
     * 1, a stored apple title normalizes to forest and also gives 1, and an empty or unknown title
     * gives 0.
     */
    public static int getCheckedRingIndex() {

        int checkedIndex = 0;

        String checkedRingTitle = SharedPreferencesManager.getDefaultPreferences().getString("checked_ring_title", "");

        if (!checkedRingTitle.equals("")) {

            checkedRingTitle = normalizeRingTitle(checkedRingTitle);

            // check if it exists
            for (Map.Entry<String, Integer> entry :
                    ringResources.entrySet()) {
                if (entry.getKey().equals(checkedRingTitle)) {
                    break;
                }
                checkedIndex++;
            }
            // The loop finishing without a match leaves the index equal to the map size, 3 here,
            // which is past the end, so it falls back to the first ring.
            if (checkedIndex == ringResources.size()) {
                checkedIndex = 0;
            }

        }

        return checkedIndex;
    }

    public static String getDefaultRingTitle() {
        Iterator<Map.Entry<String, Integer>> iterator = ringResources.entrySet().iterator();
        // Returns the first key in insertion order, or an empty string when the map has no
        // entries.
        return ringResources.size() > 0 ? iterator.next().getKey() : "";
    }



    public PasteDialog getPasteDialog() {
        return pasteDialog;
    }

    public void setPasteDialog(PasteDialog pasteDialog) {
        this.pasteDialog = pasteDialog;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ringAdapter.stopPlaying();
    }

    public static String getCheckedRingTitle() {
        // When nothing is stored, the default title is returned, and normalizing leaves it
        // unchanged.
        return normalizeRingTitle(SharedPreferencesManager.getDefaultPreferences().getString("checked_ring_title", getDefaultRingTitle()));
    }

    public static int getCheckedRingResId() {
        // Falls back to the default ring when the stored title, after normalizing, is not a key of ringResources.
        Integer resId = ringResources.get(getCheckedRingTitle());
        return resId != null ? resId : ringResources.get(getDefaultRingTitle());
    }

    // Maps titles of retired rings to their replacements
    private static String normalizeRingTitle(String checkedRingTitle) {
        // The resource string is the receiver of equals, so a null argument matches neither case
        // and is returned as is.
        if (ResUtils.getString(R.string.apple_ring_title).equals(checkedRingTitle)) {
            checkedRingTitle = ResUtils.getString(R.string.forest_ring_title);
        } else if (ResUtils.getString(R.string.bbm_ring_title).equals(checkedRingTitle)) {
            checkedRingTitle = ResUtils.getString(R.string.star_sky_ring_title);
        }
        return checkedRingTitle;
    }

    /**
     * The listener compares the broadcast text to the success string: on success a dialog still in
     * BIND advances to FOLLOW, and any other text closes the dialog and shows that text in an
     * alert.
     */
    private void setupWxBindReceiver() {
        wxBindReceiver = new BindWXResultReceiver();

        wxBindReceiver.setResultListener(new BindWXResultReceiver.OnBindWXResult() {
            @Override
            public void showMessage(String result) {
                Log.e("showDialog", result);
                if (getResources().getString(R.string.wechat_bind_succeed).equals(result)) {
                    if (bindAndFollowDialog.isShowing() && bindAndFollowDialog.getState().equals(BindAndFollowDialog.State.BIND)) {
                        bindAndFollowDialog.setState(BindAndFollowDialog.State.FOLLOW);
                        bindAndFollowDialog.updateButtonStates();
                    }
                } else {
                    if (bindAndFollowDialog.isShowing()) {
                        bindAndFollowDialog.hideWithAnimation();
                        bindAndFollowDialog.cancel();
                    }
                    InformAlertDialog.show(getActivity2(), result);
                }
            }
        });

        // Registered on LocalBroadcastManager, so only broadcasts sent inside this app with this
        // action reach the receiver.
        IntentFilter rfIntentFilter = new IntentFilter("com.velrizo.wechat.bind.response");

        LocalBroadcastManager.getInstance(SettingRingActivity.this).registerReceiver(wxBindReceiver, rfIntentFilter);
    }

    public Handler getHandler() {
        return handler;
    }
}
