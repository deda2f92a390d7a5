/*
 * Screen that creates or edits a memo in a rich-text editor fragment and adds photos, either taken
 * or picked, which are uploaded in the background. start stores the view model in CentralDataPivot
 * and passes only its token in the intent, and onCreate reads it back. The editor's content is
 * filled only after the fragment reports it is ready, so bindViewModel runs again at that point
 * through onUiRefresh. Each photo gets a timestamp media id that links the editor placeholder to
 * its upload callbacks, and a failed upload is kept in pendingUploads so tapping retry can send it
 * again. Saving and closing are handed to the view model.
 */
package com.velrizo.detail.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.velrizo.R;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.IActivity;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.style.EnterDirection;
import com.velrizo.base.thirdparty.alibaba.OssUploadAutoRetryManager;
import com.velrizo.base.thirdparty.alibaba.UploadCallback;
import com.velrizo.base.utils.CrashUtils;
import com.velrizo.base.utils.FileUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.StyleUtils;
import com.velrizo.base.utils.SystemUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.detail.vm.MemoEditViewModel;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.wordpress.android.editor.EditorFragment;
import org.wordpress.android.editor.EditorFragmentAbstract;
import org.wordpress.android.editor.EditorMediaUploadListener;
import org.wordpress.android.editor.EditorWebViewAbstract;
import org.wordpress.android.util.AppLog;
import org.wordpress.android.util.helpers.MediaFile;

public class MemoEditActivity extends BaseActivity implements IActivity<MemoEditViewModel>, EditorFragmentAbstract.EditorFragmentListener{

    public static final int REQUEST_CODE_CHOOSE_PIC = 1111;
    public static final String DEFAULT_KEY = "123";

    public static void start(Fragment from, MemoEditViewModel memoEditViewModel, int requestCode) {
        Intent intent = new Intent(from.getActivity(), MemoEditActivity.class);

        // Only a token travels in the intent; the view model itself stays in CentralDataPivot for
        // onCreate to fetch.
        intent.putExtra("intent_key_data_token", CentralDataPivot.storeData(memoEditViewModel));
        from.startActivityForResult(intent, requestCode);
        // Applied right after startActivityForResult so the memo screen slides in from the bottom.
        applyEnterStyle(from);
    }

    private static void applyEnterStyle(Fragment fromFragment) {
        StyleUtils.overridePageTransition((Activity) fromFragment.getActivity(), EnterDirection.BOTTOM2TOP, true);
    }

    private TopBar topBar;
    private TopBarItemVM.TopBarTextItemVM titleItem;

    private MemoEditViewModel viewModel;
    /**
     * Set by onEditorFragmentInitialized; until then bindViewModel leaves the editor content
     * alone.
     */
    private boolean editorReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_editor_memo);
        final MemoEditViewModel memoEditViewModel = (MemoEditViewModel) getIntentDataFromCentralPivot();
        // Without a view model there is nothing to edit, so the screen closes before it binds any
        // views.
        if (memoEditViewModel == null) {
            finish();
            return;
        }

        bindViewModel(memoEditViewModel);

        bindViews();
        bindClickListeners();

        initTopBar();

        // Created last, so it stays null if onCreate returns early.
        pendingUploads = new HashMap<>();
    }

    private void bindClickListeners() {
        ViewUtils.setClickListenerNoFast(takePhotoButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is kept so the REQUEST_CODE_TAKE_PHOTO result can find the picture,
                // since that result is read from this field and not from the returned intent.
                photoFile = SystemUtils.takePhoto(MemoEditActivity.this, null, REQUEST_CODE_TAKE_PHOTO);
            }
        });
        ViewUtils.setClickListenerNoFast(choosePicButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = SystemUtils.createPickImageIntent();
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_PIC);
            }
        });
    }

    private void updateTitle() {
        if (titleItem != null) {
            // Empty original content means a new memo, so one title is shown; existing content
            // gets the other title.
            if (TextUtils.isEmpty(viewModel.getOriginalContent())) {
                titleItem.setText("添加个人备忘");
            } else {
                titleItem.setText("编辑个人备忘");
            }
            topBar.onUiRefresh();
        }
    }

    /*************************************************************************************************************/
    //region topbar

    private void initTopBar() {
        setupTopBarModel();
        updateTitle();
    }

    private void setupTopBarModel() {
        TopBarViewModel vm = TopBarViewModel.Factory.create(R.drawable.icon_close_gray, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save takes the editor's current text and leaves validation and the result to the
                // view model.
                getViewModel().trySave(getContent());
            }
        });

        topBar.bindViewModel(vm);
        // Kept so updateTitle can change the title text later without rebuilding the bar.
        titleItem = (TopBarItemVM.TopBarTextItemVM) vm.getTitleItem();
    }

    //endregion

    /*************************************************************************************************************/
    //region views

    private EditorWebViewAbstract webView;

    private View toolBar;
    private ImageView takePhotoButton;
    private ImageView choosePicButton;

    private EditorFragment editorFragment;

    private void bindViews() {
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        toolBar = findViewById(R.id.ll_tool_bar);
        takePhotoButton = (ImageView) findViewById(R.id.iv_btn_take_photo);
        choosePicButton = (ImageView) findViewById(R.id.iv_btn_choose_pic);

        webView = (EditorWebViewAbstract) findViewById(R.id.webview);
    }

    //endregion
    /*************************************************************************************************************/
    //region photo choose and take
    public static final int REQUEST_CODE_TAKE_PHOTO = 1112;

    private File photoFile;

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        if (fragment instanceof EditorFragment) {
            // The editor fragment is captured here when it attaches, not looked up, and all editor
            // calls below depend on it.
            editorFragment = (EditorFragment) fragment;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            Uri photoUri = null;
            String photoPath = null;
            switch (requestCode) {
                case REQUEST_CODE_CHOOSE_PIC:
                    if (data != null) {
                        photoUri = data.getData();
                        photoPath = FileUtils.getPath(photoUri);
                    }
                    break;
                case REQUEST_CODE_TAKE_PHOTO:
                    if (photoFile != null && photoFile.exists()) {
                        photoPath = photoFile.getAbsolutePath();
                        photoUri = FileUtils.getUriFromFile(photoFile);
                        // Cleared so a later result with the same request code cannot reuse an old
                        // picture.
                        photoFile = null;
                    }
                    break;
            }

            if (photoUri != null && photoPath != null) {

                MediaFile mediaFile = new MediaFile();

                // begin upload
                String fileName = String.valueOf(System.currentTimeMillis());
                mediaFile.setMediaId(fileName);
                // A URI whose text contains "video" is marked as a video.
                mediaFile.setVideo(photoUri.toString().contains("video"));

                editorFragment.appendMediaFile(mediaFile, photoUri.toString(), null);
                if (editorFragment instanceof EditorMediaUploadListener) {
                    uploadMedia(fileName, photoPath);
                }
            } else {
                // A missing URI or path is only logged as an exception; nothing is added to the
                // editor.
                CrashUtils.logException(new NullPointerException());
            }
        }
    }

    //endregion

    /*************************************************************************************************************/
    //region EditorFragmentAbstract.EditorFragmentListener implementation
    @Override public void onSettingsClicked() {
    }

    @Override public void onAddMediaClicked() {
    }

    private Map<String, String> pendingUploads;

    @Override
    public void onMediaRetryClicked(String mediaId) {
        // Only uploads that failed are in the map, so retry does nothing for any other id.
        if (pendingUploads.containsKey(mediaId)) {
            uploadMedia(mediaId, pendingUploads.get(mediaId));
        }
    }

    @Override public void onMediaUploadCancelClicked(String mediaId, boolean deleteMedia) {
    }
    @Override public void onFeaturedImageChanged(long mediaId) {
    }

    @Override public void onVideoPressInfoRequested(String videoId) {
    }

    @Override
    public String onAuthHeaderRequested(String url) {
        return "";
    }

    @Override
    public void onEditorFragmentInitialized() {
        editorReady = true;
        // Binding again now that the editor is ready pushes the original content into it.
        onUiRefresh();
        editorFragment.setContentPlaceholder("添加备忘信息...");
    }

    @Override
    public void bindViewModel(MemoEditViewModel model) {
        viewModel = model;
        if (model != null) {
            model.setActivity(this);
            updateTitle();

            // The editor's content is set only once it is ready; an earlier call leaves it to the
            // next rebind.
            if (editorReady) {
                String content = model.getOriginalContent();
                // A missing original is sent to the editor as an empty string.
                if (content == null) {
                    content = "";
                }
                editorFragment.setContent(content);
            }
        }
    }

    /**
     * A refresh is a full rebind, so it also resets the editor content to the view model's
     * original content.
     */
    @Override public void onUiRefresh() {
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
    }

    @Override public void saveMediaFile(MediaFile mediaFile) {
    }

    @Override
    public void onTrackableEvent(EditorFragmentAbstract.TrackableEvent trackableEvent) {
        AppLog.d(AppLog.T.EDITOR, "Trackable event: " + trackableEvent);
    }

    private void uploadMedia(final String mediaId, final String mediaUrl) {
        OssUploadAutoRetryManager.getInstance().uploadRandomNamed(mediaUrl, new UploadCallback() {
            @Override
            public void onSuccess(String url) {
                MediaFile media = new MediaFile();
                // The placeholder is switched to the thumbnail form of the uploaded URL, which is
                // used as both the media id and the file URL.
                String thumbUrl = StringUtils.withThumbnailSuffix(url);

                media.setMediaId(thumbUrl);
                media.setFileURL(thumbUrl);

                editorFragment.onMediaUploadSucceeded(mediaId, media);
                if (pendingUploads.containsKey(mediaId)) {
                    pendingUploads.remove(mediaId);
                }
            }

            @Override
            public void onFailure() {
                // The local path is kept under the same media id so onMediaRetryClicked can upload
                // it again.
                pendingUploads.put(mediaId, mediaUrl);
                editorFragment
                        .onMediaUploadFailed(mediaId, ResUtils.getString(R.string.tap_to_try_again));
            }

            @Override
            public void onProgress(int percent) {
                Log.d("", "onProgress() called with: percentage = [" + percent + "]");
                // Percent is scaled to a fraction for the editor; 50 becomes 0.5.
                editorFragment.onMediaUploadProgress(mediaId, (float) percent * 0.01f);
            }
        });
    }

    //endregion

    @Override
    public void onBackPressed() {
        // The view model decides how to close, for example by asking to save first; close() is the
        // path that really leaves the screen.
        if (getViewModel() != null) {
            getViewModel().onClose();
        } else {
            close();
        }
    }

    public void close() {
        // Goes straight to the default back handling and skips the override above.
        super.onBackPressed();
    }

    public MemoEditViewModel getViewModel() {
        return viewModel;
    }

    @Override
    public void finish() {
        super.finish();
        releaseResources();
        // Runs after super.finish so the exit animation replaces the default one and the screen
        // fades and slides down.
        overridePendingTransition(R.anim.fade_in_light, R.anim.slide_out_to_bottom);
    }

    private void releaseResources() {
    }

    public String getContent() {
        // Returns what is currently in the editor, not the view model's original content.
        return editorFragment.getContent().toString();
    }

    private AlertDialog alertDialog;

    /**
     * Display an DialogViewModel
     *
     * @param dialogViewModel The Alert view model instance
     */
    @Override
    public void showAlertDialog(AlertDialogVM dialogViewModel) {
        // One dialog is created lazily and reused; each call only swaps in the new view model.
        if (alertDialog == null) {
            alertDialog = new AlertDialog(getActivity2());
        }
        alertDialog.setViewModel(dialogViewModel);
        alertDialog.show();
    }

}
