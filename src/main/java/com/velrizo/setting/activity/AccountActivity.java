/*
 * Lets the signed-in user view and edit their own profile and sends the edits to the server.
 * onCreate finds the views, builds the top bar, wires the listeners and then fills the fields from
 * AccountManager. Each edit changes only what is on screen, whether it comes back from a child
 * screen, is picked in a dialog or is cropped from an image. refreshTopBar shows the save icon
 * whenever hasChanges finds a difference from the stored account. Saving runs a chain: an optional
 * avatar upload through UploadManager, then pushAvatarName, then uploadDetails with pushDetail;
 * the shown values are written back to AccountManager only when the last call succeeds, and every
 * outcome of the chain leaves the screen.
 */
package com.velrizo.setting.activity;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.yalantis.ucrop.UCrop;
import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.account.UserRequest;
import com.velrizo.account.enums.Gender;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.FileUtils;
import com.velrizo.base.utils.ImageUtils;
import com.velrizo.base.utils.NetworkUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.SystemUtils;
import com.velrizo.base.utils.ThreadUtils;
import com.velrizo.base.utils.Utils;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.http.HttpCallback;
import com.velrizo.http.HttpRequestError;
import com.velrizo.utils.UploadHandler;
import com.velrizo.utils.UploadManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于显示和更改自己的账户信息，
 * 包括：昵称,头像,签名,性别,生日,所在公司,个人二维码
 */

public class AccountActivity extends BaseActivity {
    /**
     * Row layouts used as click targets; initListeners wires most of them, and chooseMaleLayout
     * and chooseFemaleLayout sit inside sexChooser.
     */
    RelativeLayout setAvatarLayout, setBirthdayLayout, setSexLayout, changeNameLayout, changeCompanyLayout,
            chooseMaleLayout, chooseFemaleLayout, changeSignatureLayout, qrCodeLayout;
    /**
     * What these text views show is also what uploadDetails sends and what hasChanges compares
     * with the stored account.
     */
    TextView birthdayText, sexText, nameText, companyText, signatureText;
    LinearLayout animContainer;
    LinearLayout sexChooser;
    ImageView avatarView;
    /**
     * Shared by the listeners that open child screens; each one assigns a new Intent before use,
     * so no extras carry over from an earlier launch.
     */
    Intent launchIntent;
    ScrollView scrollContainer;
    FrameLayout backgroundLayout;
    /**
     * Uri of the cropped avatar, null until a crop succeeds; when set it takes priority over the
     * stored avatar URL in onResume and in the browse option.
     */
    Uri avatarUri;
    /**
     * Camera output file: initData sets a default, the camera option replaces it with the file
     * returned by SystemUtils.takePhoto, and the crop result deletes it and sets it to null.
     */
    File tempPhotoFile;
    /**
     * Birthday picked in the date dialog as year-month-day without zero padding; while it is null
     * the dialog starts from the stored birthday.
     */
    String birthday;
    /**
     * gender is the current on-screen choice and originalGender the value loaded from storage;
     * hasChanges compares the two.
     */
    Gender gender,originalGender;

    /**
     * Request codes for the child screens; onActivityResult switches on these together with
     * UCrop.REQUEST_CROP.
     */
    public interface RequestCode {
        int REQUEST_PICK_IMAGE = 0;
        int REQUEST_CAPTURE_IMAGE = 1;
        int REQUEST_BROWSE_AVATAR = 2;
        int REQUEST_SIGNATURE = 3;
        int REQUEST_NAME = 4;
        int REQUEST_COMPANY = 5;
    }

    private static final String TAG = "Account Activity";
    private static final String TEMP_AVATAR_NAME = "tempAvatar";
    private static final String PNG_SUFFIX = ".png";
    //上传媒体文件类型标识
    private static final String IMAGE_MIME_TYPE = "image/*";
    private static final String DATE_SEPARATOR = "-";
    public static final String ACTION_IMAGE_CAPTURE = "android.media.action.IMAGE_CAPTURE";
    public static final String DATA = "data";
    //维护修改的个性签名
    public static final String SIGNATURE_DATA = "signature_data";
    //维护修改的姓名
    public static final String NAME_DATA = "name_data";
    //维护修改的公司名称
    public static final String COMPANY_DATA = "company_data";
    //用于判断是修改公司还是姓名
    public static final String NAME_OR_COMPANY_CODE = "name_or_company_code";
    //头像文件夹位置
    private static final String AVATAR_DIR = Environment.getExternalStorageDirectory() + "/Velrizo/Avatar/";

    //获取相册图片时的操作选项列表
    private CharSequence[] avatarOptions;
    //查看图片，或者直接修改图片时的操作选项列表
    private CharSequence[] browseAvatarOptions;
    //负责文件上传管理
    private UploadManager uploadManager;
    /**
     * Second step of an avatar save, run after the file upload has succeeded and its name has been
     * pushed; on success it moves on to uploadDetails.
     */
    private HttpCallback avatarCallback;
    //上传用户信息
    private HttpCallback detailsCallback;
    //选择图片进行上传工具
    private UploadHandler uploadHandler;
    /**
     * These four are filled from the upload response in uploadHandler.onSuccess; only avatarUrl is
     * stored locally later, and only after the details upload succeeds.
     */
    private String avatarUrl;
    private String ossKey;
    private String fileSize;
    private String fileName;
    private JSONObject detailsJson;
    //顶部操作栏
    private TopBar topBar;
    //顶部操作栏的数据
    private TopBarViewModel topBarViewModel;
    //右上角完成按钮
    private TopBarItemVM saveItemVM;
    //set to tmp cropped file
    private File avatarFile;
    //头像是否已更改
    private boolean avatarChanged = false;
    //性别选择器是否隐藏
    private boolean sexChooserHidden = true;
    //设置头像使用的变量
    private String avatarPath = null;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_account_info);
        //初始化数据
        initData();
        //初始化视图
        initViews();
        // initViews must run first because setupTopBar binds to the TopBar found there. The top
        // bar must exist before the fields are filled below, because the watchers added in
        // initListeners call refreshTopBar on each setText.
        initTopBar();
        //初始化监听器
        initListeners();
        //从设置中取出信息
        //将数据显示出来
        nameText.setText(AccountManager.getName(this));
        signatureText.setText(AccountManager.getSignature(this));
        companyText.setText(AccountManager.getCompany(this));
        birthdayText.setText(AccountManager.getBirthday(this));


    }

    private void initTopBar() {
        setupTopBar();
    }

    private void setupTopBar() {
        // The back icon runs handleBack instead of finishing directly, so pending edits can be
        // confirmed first; the right item starts empty.
        topBarViewModel = TopBarViewModel.Factory.create(R.drawable.icon_back_gray,ResUtils.getString(R.string.activity_title_account_info), new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                handleBack();
            }
        }, null);
        topBar.bindViewModel(topBarViewModel);

        // Only created here; refreshTopBar sets it as the right item while hasChanges is true, and
        // clicking it runs saveChanges.
        saveItemVM = new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_save_blue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChanges();
            }
        });
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Avatar display order: a new crop first, then the default icon when the stored URL is
        // empty, otherwise the stored URL loaded through ImageLoader. Because this runs on each
        // resume, a crop shows as soon as the crop screen returns.
        if (avatarUri != null) {
            avatarView.setImageURI(avatarUri);
        }else if(AccountManager.getAvatarUrl(getApplicationContext()).isEmpty()){
            avatarView.setImageResource(R.drawable.icon_avatar);
        }else{
            ImageLoader.getInstance().displayImage(AccountManager.getAvatarUrl(getApplicationContext()), avatarView, ImageConfig.getAvatarFadeOptions());
        }
        // Gender and originalGender are loaded from the stored account until a gender has been
        // chosen, so returns from the child activities started here keep an unsaved choice.
        if (gender == null) {
            if ((AccountManager.getGender(getApplicationContext())) == null) {
                originalGender = null;
                gender = null;
                sexText.setText("");
            } else {
                originalGender = AccountManager.getGender(getApplicationContext());
                gender = AccountManager.getGender(getApplicationContext());
                sexText.setText(AccountManager.getGender(getApplicationContext()).getDisplayName());
            }
        }
        // Re-checks the save icon after gender may have been reloaded from storage.
        refreshTopBar();
        // Shown on every resume while offline, because saveChanges refuses to upload without a
        // network.
        if (!NetworkUtils.isNetworkConnected()) {
            Toast.makeText(AccountActivity.this, getString(R.string.toast_we_cant_save_changes_without_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    /**
     * Every screen started from this activity, including those launched from its listeners and
     * dialogs, gets the same slide transition through these two overrides.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        this.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    }

    /**
     * Creates the crop destination on first use and reuses it, so every crop in this activity's
     * lifetime writes to the same file.
     */
    public File getAvatarFile() {
        if(null == avatarFile) {
            avatarFile = FileUtils.createCameraImageFile();
        }
        return avatarFile;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Most cases act only on RESULT_OK, so a cancelled child screen leaves the shown values
        // unchanged.
        switch (requestCode) {
            case RequestCode.REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    // A gallery pick goes to the crop screen with getAvatarFile as output; the
                    // crop result comes back later under UCrop.REQUEST_CROP.
                    Uri source = data.getData();
                    Uri dest = Uri.fromFile(getAvatarFile());
                    ImageUtils.startCropActivity(this, source, dest, 200, 200);
                }
                break;
            case RequestCode.REQUEST_CAPTURE_IMAGE:
                if (resultCode == RESULT_OK) {
                    // Cropping starts only if the camera actually wrote the file. The field is
                    // cleared once the crop result has deleted the file.
                    if (tempPhotoFile != null && tempPhotoFile.exists()) {
                        Log.d(TAG, tempPhotoFile.toString());

                        Uri source = Uri.fromFile(tempPhotoFile);
                        Uri dest = Uri.fromFile(getAvatarFile());
                        ImageUtils.startCropActivity(this, source, dest, 200, 200);

                    }
                }
                break;
            case RequestCode.REQUEST_SIGNATURE:
                if (resultCode == RESULT_OK) {
                    String tempData;
                    tempData = data.getStringExtra(SIGNATURE_DATA);
                    signatureText.setText(tempData);
                }
                break;
            case RequestCode.REQUEST_NAME:
                if (resultCode == RESULT_OK) {
                    String tempData;
                    tempData = data.getStringExtra(NAME_DATA);
                    nameText.setText(tempData);
                }
                break;
            case RequestCode.REQUEST_COMPANY:
                if (resultCode == RESULT_OK) {
                    String tempData;
                    // Company also reads NAME_DATA, because the shared SetNameOrCompanyActivity
                    // was started with the company text under that same key.
                    tempData = data.getStringExtra(NAME_DATA);
                    companyText.setText(tempData);
                }
                break;
            case UCrop.REQUEST_CROP:
                //裁剪后返回结果
                if (resultCode == RESULT_OK) {
                    // A successful crop records the output uri and its file path for the later
                    // upload, and sets avatarChanged so that hasChanges turns true and the save
                    // icon appears.
                    avatarUri = UCrop.getOutput(data);
                    avatarPath = FileUtils.getPath(avatarUri);
                    avatarChanged = true;
                    refreshTopBar();
                } else if (resultCode == UCrop.RESULT_ERROR) {
                    final Throwable cropError = UCrop.getError(data);
                    Log.e(TAG, "Crop failed", cropError);
                }
                //删除临时文件
                if (tempPhotoFile != null && tempPhotoFile.exists()) {
                    try {
                        Log.d(TAG, "Temp photo deleted " + tempPhotoFile.delete());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    tempPhotoFile = null;
                }
        }

        super.onActivityResult(requestCode,resultCode,data);
    }

    private void initData() {
        avatarUri = null;
        // Default camera file; the camera option later replaces it with the file from takePhoto.
        tempPhotoFile = new File(Environment.getExternalStorageDirectory(), TEMP_AVATAR_NAME);
        uploadManager = UploadManager.getInstance();
    }

    private void initViews() {
        // Needed before setupTopBar, which binds its view model to this view.
        topBar = (TopBar) findViewById(R.id.cc_top_bar);
        scrollContainer = (ScrollView) findViewById(R.id.sv_account_setting_container);

        //头像
        avatarView = (ImageView) findViewById(R.id.civ_setting_avatar);
        //设置头像
        setAvatarLayout = (RelativeLayout) findViewById(R.id.setting_rl_set_avatar);
        //设置生日
        setBirthdayLayout = (RelativeLayout) findViewById(R.id.setting_rl_set_birthday);
        //设置性别
        setSexLayout = (RelativeLayout) findViewById(R.id.setting_rl_set_sex);
        //修改名字
        changeNameLayout = (RelativeLayout) findViewById(R.id.setting_rl_change_name);
        //修改公司
        changeCompanyLayout = (RelativeLayout) findViewById(R.id.setting_rl_change_company);
        //选择男性
        chooseMaleLayout = (RelativeLayout) findViewById(R.id.setting_rl_choose_male);
        //选择女性
        chooseFemaleLayout = (RelativeLayout) findViewById(R.id.setting_rl_choose_famale);
        //展示出生日期
        birthdayText = (TextView) findViewById(R.id.setting_tv_birthday);
        //展示性别
        sexText = (TextView) findViewById(R.id.setting_tv_sex);
        //显示姓名
        nameText = (TextView) findViewById(R.id.setting_et_set_acount_name);
        //动画容器
        animContainer = (LinearLayout) findViewById(R.id.setting_ll_anim_container);
        //性别选择器
        sexChooser = (LinearLayout) findViewById(R.id.setting_ll_choose_sex);
        //更改签名
        changeSignatureLayout = (RelativeLayout) findViewById(R.id.setting_rl_change_signature);
        //个人二维码相关
        qrCodeLayout = (RelativeLayout) findViewById(R.id.setting_rl_qrcode);
        //显示公司
        companyText = (TextView) findViewById(R.id.setting_et_set_company);
        //显示签名
        signatureText = (TextView) findViewById(R.id.tv_account_signature_text);
        //显示背景
        backgroundLayout = (FrameLayout)findViewById(R.id.fl_account_info_background);

    }

    /**
     * Runs once from onCreate, after the views and the top bar exist. It ends by registering
     * uploadHandler with the UploadManager instance, so the later select call in saveChanges
     * reports back here.
     */
    private void initListeners() {
        setAvatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //初始化头像显示选择器
                avatarOptions = new String[]{getString(R.string.pick_avatar_from_gallery), getString(R.string.pick_avatar_from_camera)};
                browseAvatarOptions = new String[]{getString(R.string.pick_avatar_from_gallery), getString(R.string.pick_avatar_from_camera), getString(R.string.browse_avatar)};

                hideKeyboard();
                hideSexChooser();

                // The browse option is offered only when there is an avatar to show, either a new
                // crop or a stored URL; otherwise the dialog has two items and which never reaches
                // 2.
                CharSequence[] items = (avatarUri != null || !AccountManager.getAvatarUrl(getApplicationContext()).isEmpty()) ? browseAvatarOptions : avatarOptions;
                AlertDialog dialog = new AlertDialog.Builder(AccountActivity.this)
                        .setTitle(getString(R.string.alert_message_what_are_yo_going_to_do))
                        .setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0://从相册选择 设置头像
                                        launchIntent = new Intent();
                                        launchIntent.setAction(Intent.ACTION_PICK);
                                        launchIntent.setType(IMAGE_MIME_TYPE);
                                        startActivityForResult(launchIntent, RequestCode.REQUEST_PICK_IMAGE);
                                        break;
                                    // The camera starts only when external storage is mounted; the
                                    // returned file becomes tempPhotoFile, which the
                                    // REQUEST_CAPTURE_IMAGE case checks for existence.
                                    case 1:
                                        if (FileUtils.isExternalStorageMounted()) {
                                            tempPhotoFile = SystemUtils.takePhoto(AccountActivity.this, null, RequestCode.REQUEST_CAPTURE_IMAGE);
                                        } else {
                                            Toast.makeText(AccountActivity.this, getString(R.string.toast_no_sd_card), Toast.LENGTH_LONG).show();
                                        }
                                        break;
                                    case 2://查看头像
                                        launchIntent = new Intent();
                                        launchIntent.setClass(AccountActivity.this, PictureBrowseActivity.class);
                                        // Shows the unsaved crop when there is one, otherwise the
                                        // stored avatar URL.
                                        if (avatarUri != null) {
                                            launchIntent.putExtra("avatar", avatarUri);
                                            launchIntent.putExtra("type", PictureBrowseActivity.TYPE_URI);
                                        } else {
                                            launchIntent.putExtra("type", PictureBrowseActivity.TYPE_URL);
                                            launchIntent.putExtra("url", AccountManager.getAvatarUrl(getApplicationContext()));
                                        }
                                        startActivity(launchIntent);
                                        break;
                                }
                            }
                        }).show();
            }
        });

        //监听生日选择
        setBirthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                hideSexChooser();
                // The dialog starts from the last picked birthday, then the stored one, then
                // 1970-1-1. Each is split into year, month and day; for example, a stored
                // "1990-3-7" opens the dialog on 7 March 1990.
                String[] birthdays;
                if (birthday == null) {
                    if (AccountManager.getBirthday(getApplicationContext()).isEmpty()) {
                        birthdays = "1970-1-1".split("-");
                    } else {
                        birthdays = AccountManager.getBirthday(getApplicationContext()).split("-");
                    }
                } else {
                    birthdays = birthday.split(DATE_SEPARATOR);
                }
                new DatePickerDialog(AccountActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so 1 is added here and subtracted
                        // again when parsing above; picking 5 January 2001 gives "2001-1-5".
                        birthday = year + DATE_SEPARATOR + (monthOfYear + 1) + DATE_SEPARATOR + dayOfMonth;
                        birthdayText.setText(birthday);
                        refreshTopBar();
                    }
                }, Integer.parseInt(birthdays[0]), Integer.parseInt(birthdays[1]) - 1, Integer.parseInt(birthdays[2])).show();
            }
        });

        //监听性别选择
        setSexLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                hideKeyboard();
                // sexChooserHidden mirrors the chooser's visibility so each tap toggles it;
                // hideSexChooser resets both together.
                if (sexChooserHidden) {
                    sexChooser.setVisibility(View.VISIBLE);
                    sexChooserHidden = false;
                } else {
                    sexChooser.setVisibility(View.GONE);
                    sexChooserHidden = true;
                }
            }
        });

        chooseMaleLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                hideSexChooser();
                // Once gender is non-null, onResume stops reloading it from storage, so the choice
                // survives trips to child screens until it is saved or dropped.
                gender = Gender.Male;
                sexText.setText(gender.getDisplayName());
                refreshTopBar();
            }
        });

        chooseFemaleLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                hideSexChooser();
                gender = Gender.Female;
                sexText.setText(gender.getDisplayName());
                refreshTopBar();
            }
        });

        //监听签名更改
        changeSignatureLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                launchIntent = new Intent();
                launchIntent.putExtra(SIGNATURE_DATA, signatureText.getText().toString());
                launchIntent.setClass(AccountActivity.this, ChangeSignatureActivity.class);
                startActivityForResult(launchIntent, RequestCode.REQUEST_SIGNATURE);
            }
        });

        //监听姓名更改
        changeNameLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                launchIntent = new Intent();
                launchIntent.putExtra(NAME_DATA, nameText.getText().toString());
                // The shared name/company screen is told which field to edit with 0 for name and 1
                // for company; it gets the current text under NAME_DATA either way.
                launchIntent.putExtra(NAME_OR_COMPANY_CODE, 0);
                launchIntent.setClass(AccountActivity.this, SetNameOrCompanyActivity.class);
                startActivityForResult(launchIntent, RequestCode.REQUEST_NAME);
            }
        });

        //监听公司更改
        changeCompanyLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                launchIntent = new Intent();
                launchIntent.putExtra(NAME_DATA, companyText.getText().toString());
                launchIntent.putExtra(NAME_OR_COMPANY_CODE, 1);
                launchIntent.setClass(AccountActivity.this, SetNameOrCompanyActivity.class);
                startActivityForResult(launchIntent, RequestCode.REQUEST_COMPANY);
            }
        });

        //监听个人二维码
        qrCodeLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                launchIntent = new Intent();
                launchIntent.setClass(AccountActivity.this, MyQrCodeActivity.class);
                startActivity(launchIntent);
            }
        });

        //监听文本改变以处理右上角按钮的出现和隐藏
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change to name, company or signature, including those made in onCreate and
                // onActivityResult, re-checks hasChanges to show or hide the save icon.
                refreshTopBar();
            }
        };
        nameText.addTextChangedListener(watcher);
        companyText.addTextChangedListener(watcher);
        signatureText.addTextChangedListener(watcher);


        scrollContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false lets the scroll view still handle the touch, so the keyboard
                // closes without blocking scrolling.
                return false;
            }
        });

        // uploadDetails shows its own progress message, which replaces the avatar one shown by
        // saveChanges.
        avatarCallback = new HttpCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                Log.d(TAG, "--->Push avatar name succeeded, See object: " + object.toString());
                //头像上传成功则上传其他信息
                uploadDetails();
            }

            @Override
            public void onFailure(HttpRequestError error) {
                // Each failure in the chain dismisses the progress, shows a toast and leaves the
                // screen, so nothing is written to AccountManager and the edits are dropped.
                Log.d(TAG, "--->Push avatar name failed, See error: " + error.toString());
                dismissCentralProgress();
                Toast.makeText(AccountActivity.this, getString(R.string.toast_failed_in_uploading_avatar), Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        };

        detailsCallback = new HttpCallback() {//处理上传其他个人信息的回调
            @Override
            public void onSuccess(JSONObject object) {
                Log.d(TAG, "-->Succeeded in uploading details " + object.toString());
                //保存到本地
                AccountManager.setName(getApplicationContext(), nameText.getText().toString());
                AccountManager.setBirthday(getApplicationContext(), birthdayText.getText().toString());
                AccountManager.setGender(getApplicationContext(), gender);
                AccountManager.setCompany(getApplicationContext(), companyText.getText().toString());
                AccountManager.setSignature(getApplicationContext(), signatureText.getText().toString());
                if(avatarChanged && null != avatarUrl) {
                    AccountManager.setAvatarUrl(getApplicationContext(), avatarUrl);
                }
                Log.d(TAG, "-->Account info saved on local");
                dismissCentralProgress();
                Intent i = new Intent();
                onBackPressed();
            }
            @Override
            public void onFailure(HttpRequestError error) {
                Log.d(TAG, "-->Failed in uploading details " + error);
                Toast.makeText(AccountActivity.this, getString(R.string.toast_failed_in_uploading_details), Toast.LENGTH_SHORT).show();
                dismissCentralProgress();
                onBackPressed();
            }
        };

        uploadHandler = new UploadHandler() {//UploadManager的回调接口
            @Override
            public void onSelected(String path) {
                Log.d(TAG, "-->File selected");
            }

            @Override
            public void onProgress(String path, int percent) {
            }

            @Override
            public void onSuccess(String path, JSONObject object) {
                // optString gives an empty string for a missing key. The name, key and size go to
                // pushAvatarName, while avatarUrl is kept until the details upload succeeds.
                avatarUrl = object.optString("url");
                fileName = object.optString("name");
                ossKey = object.optString("oss_key");
                fileSize = object.optString("size");
                UserRequest.pushAvatarName(fileName, ossKey, fileSize, avatarCallback);
            }

            @Override
            public void onFailure(String path, int errCode) {
                Log.d(TAG, "--->Avatar file upload failed, error code: " + errCode);
                // Posted to the main thread because the progress, the toast and onBackPressed
                // touch the UI and this callback is not assumed to arrive there.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                dismissCentralProgress();
                Toast.makeText(AccountActivity.this, getString(R.string.toast_failed_in_uploading_avatar), Toast.LENGTH_SHORT).show();
                onBackPressed();
                    }
                });
            }
        };
        // From here on, each file passed to uploadManager.select reports its progress, success or
        // failure to uploadHandler above.
        uploadManager.setUploadHandler(uploadHandler);
    }


    /**
     * The guard skips the update if it is called before setupTopBar has built the model; otherwise
     * the save icon is shown exactly while hasChanges is true.
     */
    private void refreshTopBar() {
        if(null != topBarViewModel) {
            topBarViewModel.setRightItem(hasChanges() ? saveItemVM : null);
            topBarViewModel.release();
        }
    }

    /**
     * Checks run in order: being offline shows a dialog and an invalid name shows a toast, and
     * only then does any upload start. A changed avatar with a known path goes through the file
     * upload first; anything else goes straight to uploadDetails, so a signature-only edit never
     * touches UploadManager.
     */
    private void saveChanges() {
        hideKeyboard();
        hideSexChooser();
        if (!NetworkUtils.isNetworkConnected()) {
            InformAlertDialog.show(this, ResUtils.getString(R.string.opration_failed__please_check_your_network));
        } else if (!Utils.isValidUsername(nameText.getText().toString())) {
            Toast.makeText(AccountActivity.this, getString(R.string.name_is_invalid), Toast.LENGTH_SHORT).show();
        } else if (avatarChanged&&null!=avatarPath) {
            showCentralProgress(getString(R.string.progress_message_uploading_avatar));
            uploadManager.select(avatarPath);
        } else {
            uploadDetails();
        }
    }

    /**
     * Asks before discarding only when there are changes and the network is up; offline or with
     * nothing changed, it leaves at once. Confirming calls onBackPressed, while cancel only closes
     * the dialog.
     */
    private void handleBack() {
        hideSexChooser();
        hideKeyboard();
        if (hasChanges() && NetworkUtils.isNetworkConnected()) {
            com.velrizo.base.widget.AlertDialog alertDialog = new com.velrizo.base.widget.AlertDialog(AccountActivity.this);
            alertDialog.setViewModel(
                    new AlertDialogVM().setMessage(getString(R.string.alert_sure_to_abort_changes))
                            .setPositiveButtonText(ResUtils.getString(R.string.sure), new com.velrizo.base.widget.AlertDialog.OnBtnClickWithInputListener() {
                                @Override
                                public void onClick(com.velrizo.base.widget.AlertDialog dialog, String inputMessage) {
                                    onBackPressed();
                                }
                            }).setNegativeButtonText(ResUtils.getString(R.string.cancel)));
            alertDialog.show();

        } else {
            onBackPressed();
        }
    }

    /**
     * 该功能用于发送用户信息，并同时储存在本地
     */
    private void uploadDetails() {
        // Sends every field in one payload. Area, career and email are re-sent unchanged from
        // storage, and gender becomes an empty string when none is set. detailsCallback dismisses
        // the progress started here on both outcomes.
        showCentralProgress(getString(R.string.progress_message_uploading_details));
        detailsJson = new JSONObject();
        try {

            detailsJson.put("name", nameText.getText().toString());//name
            detailsJson.put("username", AccountManager.getPhone(getApplicationContext()));//phone
            detailsJson.put("2", birthdayText.getText().toString());//birthday
            detailsJson.put("3", signatureText.getText().toString());//signature
            detailsJson.put("4", gender == null ? "" : gender.getValue());//gender

            detailsJson.put("5", AccountManager.getArea(getApplicationContext()));//area
            detailsJson.put("6", AccountManager.getCareer(getApplicationContext()));//career
            detailsJson.put("0", AccountManager.getEmail(getApplicationContext()));//email
            detailsJson.put("7", companyText.getText().toString());//company
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserRequest.pushDetail(detailsJson.toString(), detailsCallback);
    }

    /**
     * Text fields are compared with their stored values, so an edit reverted by hand no longer
     * counts. For gender, when both the stored and the current value are set, the current one is
     * matched against originalGender; otherwise any chosen gender counts. For example, stored null
     * with Male picked gives true, and stored Male with Male picked gives false. avatarChanged
     * stays true once any crop has succeeded.
     */
    private boolean hasChanges() {
        boolean nameChanged = !(nameText.getText().toString().equals(AccountManager.getName(getApplicationContext())));
        boolean birthdayChanged = !(birthdayText.getText().toString().equals(AccountManager.getBirthday(getApplicationContext())));
        boolean companyChanged = !(companyText.getText().toString().equals(AccountManager.getCompany(getApplicationContext())));
        boolean signatureChanged = !(signatureText.getText().toString().equals(AccountManager.getSignature(getApplicationContext())));
        boolean sexChanged;
        if (AccountManager.getGender(getApplicationContext()) != null && gender != null) {
            sexChanged = !((gender.matchesGender(originalGender)));
        } else {
            sexChanged = gender != null;
        }

        return nameChanged || signatureChanged || birthdayChanged || companyChanged || sexChanged || avatarChanged;
    }

    /**
     * 隐藏性别选择器
     */
    private void hideSexChooser() {
        sexChooserHidden = true;
        sexChooser.setVisibility(View.GONE);
    }

    /**
     * The name field's window token is used because that view always exists after initViews; the
     * call closes the soft keyboard for the whole window.
     */
    private void hideKeyboard() {
        //强制隐藏键盘
        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(nameText.getWindowToken(), 0);
    }
}
