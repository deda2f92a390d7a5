/*
 * Lets the user pick one of six bundled background images, separately for the schedule view and
 * the schedule detail screens. Two tabs choose which screen is being edited, and each tab switch
 * reloads the selected index from that tab's stored value in AccountManager. Tapping a thumbnail
 * changes only the in-memory index, after which updateSelection darkens and marks that thumbnail
 * and previews the full image as this screen's background. Nothing is stored until the save icon
 * is tapped, which writes the index for the current tab, sets RESULT_OK and leaves.
 */
package com.velrizo.setting.activity;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.account.AccountManager;
import com.velrizo.base.BaseActivity;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;

/**
 * 用户修改背景
 */
public class SettingBackgroundActivity extends BaseActivity implements View.OnClickListener{

	TextView scheduleViewTab;	//日程表的选项
	TextView scheduleDetailTab;	//日程详情的选项
	LinearLayout backgroundLayout;

	/**
	 * Size of backgrounds and marks. The lookups, the loop in setupListeners and the index
	 * cases all assume exactly 6.
	 */
	private final int bgCount = 6;	//可供选择的背景个数

	/**
	 * Expected range is 0 to 5; a stored value outside it is used as is, leaving no thumbnail
	 * highlighted and the preview unchanged.
	 */
	private int selectedIndex = 0;	//被选择的背景索引

	ImageView[] backgrounds = new ImageView[bgCount];
	ImageView[] marks = new ImageView[bgCount];

	HorizontalScrollView scrollView;	//横向滚动
	/**
	 * Starts on the schedule view tab, matching initData, which loads the starting index from
	 * getBackground.
	 */
	CurrentTab currentTab = CurrentTab.view;	//默认操作日程表背景
	private TopBar topBar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_background);
		scrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView_background);
		// findViews must run before setupListeners and initData, since both use the arrays and the
		// top bar it fills.
		findViews();
		setupListeners();
		initData();
	}

	private void findViews() {

		topBar = (TopBar) findViewById(R.id.cc_top_bar);

		backgrounds[0] = (ImageView) findViewById(R.id.iv_background1);
		backgrounds[1] = (ImageView) findViewById(R.id.iv_background2);
		backgrounds[2] = (ImageView) findViewById(R.id.iv_background3);
		backgrounds[3] = (ImageView) findViewById(R.id.iv_background4);
		backgrounds[4] = (ImageView) findViewById(R.id.iv_background5);
		backgrounds[5] = (ImageView) findViewById(R.id.iv_background6);

		marks[0] = (ImageView) findViewById(R.id.iv_mark1);
		marks[1] = (ImageView) findViewById(R.id.iv_mark2);
		marks[2] = (ImageView) findViewById(R.id.iv_mark3);
		marks[3] = (ImageView) findViewById(R.id.iv_mark4);
		marks[4] = (ImageView) findViewById(R.id.iv_mark5);
		marks[5] = (ImageView) findViewById(R.id.iv_mark6);

		backgroundLayout = (LinearLayout) findViewById(R.id.background);

		scheduleViewTab = (TextView)findViewById(R.id.tv_setting_schedule_view);
		scheduleDetailTab = (TextView)findViewById(R.id.tv_setting_schedule_detail);
	}

	/**
	 * Runs once from initData; each image is decoded at full size and only then cropped to a
	 * square of background_thumbnail_size, so the bundled images' size decides how much memory
	 * this takes.
	 */
	private void setThumbnails(){
		backgrounds[0].setImageBitmap(ThumbnailUtils.extractThumbnail(	//将资源解码成Bitmap后，再缩放到方形
				BitmapFactory.decodeResource(getResources(), R.drawable.bg01),
				getResources().getInteger(R.integer.background_thumbnail_size),
				getResources().getInteger(R.integer.background_thumbnail_size)));
		backgrounds[1].setImageBitmap(ThumbnailUtils.extractThumbnail(
				BitmapFactory.decodeResource(getResources(), R.drawable.bg02),
				getResources().getInteger(R.integer.background_thumbnail_size),
				getResources().getInteger(R.integer.background_thumbnail_size)));
		backgrounds[2].setImageBitmap(ThumbnailUtils.extractThumbnail(
				BitmapFactory.decodeResource(getResources(), R.drawable.bg03),
				getResources().getInteger(R.integer.background_thumbnail_size),
				getResources().getInteger(R.integer.background_thumbnail_size)));
		backgrounds[3].setImageBitmap(ThumbnailUtils.extractThumbnail(
				BitmapFactory.decodeResource(getResources(), R.drawable.bg04),
				getResources().getInteger(R.integer.background_thumbnail_size),
				getResources().getInteger(R.integer.background_thumbnail_size)));
		backgrounds[4].setImageBitmap(ThumbnailUtils.extractThumbnail(
				BitmapFactory.decodeResource(getResources(), R.drawable.bg05),
				getResources().getInteger(R.integer.background_thumbnail_size),
				getResources().getInteger(R.integer.background_thumbnail_size)));
		backgrounds[5].setImageBitmap(ThumbnailUtils.extractThumbnail(
				BitmapFactory.decodeResource(getResources(), R.drawable.bg06),
				getResources().getInteger(R.integer.background_thumbnail_size),
				getResources().getInteger(R.integer.background_thumbnail_size)));
	}

	private void setupListeners(){
		for(int i = 0;i < 6;i++){
			backgrounds[i].setOnClickListener(this);
		}
		scheduleDetailTab.setOnClickListener(this);
		scheduleViewTab.setOnClickListener(this);
	}

	private void initData(){

		setupTopBar();
		setThumbnails();

		// The schedule view tab is active by default, so its stored index is the starting
		// selection.
		selectedIndex = AccountManager.getBackground(getApplicationContext());
		updateSelection();
	}

	private void setupTopBar(){

		TopBarViewModel topBarVM = new TopBarViewModel();
		topBarVM.setLeftItem(new TopBarItemVM.TopBarIconItemVM(
				R.drawable.icon_back_white, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}));
		topBarVM.setTitleItem(new TopBarItemVM.TopBarTextItemVM(
				ResUtils.getString(R.string.browse_background_picture),
				ResUtils.getColor(R.color.text_white), null));
		topBarVM.setRightItem(new TopBarItemVM.TopBarIconItemVM(
				R.drawable.icon_save_white, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSelection();
			}
		}));
		topBar.bindViewModel(topBarVM);
	}

	@Override
	public void onClick(View v) {

		// Thumbnail taps only change the index; tab taps also change which setting save writes and
		// reload the index, discarding an unsaved pick. For example, choosing thumbnail 5 on the
		// view tab and then opening the detail tab replaces index 4 with the stored detail value.
		switch (v.getId()) {
		case R.id.iv_background1:
			selectedIndex = 0;
			break;
		case R.id.iv_background2:
			selectedIndex = 1;
			break;
		case R.id.iv_background3:
			selectedIndex = 2;
			break;
		case R.id.iv_background4:
			selectedIndex = 3;
			break;
		case R.id.iv_background5:
			selectedIndex = 4;
			break;
		case R.id.iv_background6:
			selectedIndex = 5;
			break;
		case R.id.tv_setting_schedule_view:	//操作日程表背景
			currentTab = CurrentTab.view;
			// The active tab is drawn at full opacity and the other at half.
			scheduleViewTab.setAlpha(1.0f);
			scheduleDetailTab.setAlpha(0.5f);
			selectedIndex = AccountManager.getBackground(getApplicationContext());
			break;
		case R.id.tv_setting_schedule_detail:	//操作日程详情背景
			currentTab = CurrentTab.detail;
			scheduleViewTab.setAlpha(0.5f);
			scheduleDetailTab.setAlpha(1.0f);
			selectedIndex = AccountManager.getBackgroundMode(getApplicationContext());
			break;
		default:
			break;
		}

		updateSelection();
	}

	/**
	 * Writes only the setting of the tab currently shown; the other tab's stored value is
	 * untouched.
	 */
	private void saveSelection(){

		if(currentTab == CurrentTab.view){
			AccountManager.setBackground(getApplicationContext(), selectedIndex);
		}else{
			AccountManager.setBackgroundMode(getApplicationContext(), selectedIndex);
		}

		// The result is set before onBackPressed so it is the one delivered when the activity
		// finishes.
		setResult(RESULT_OK);
		onBackPressed();
	}

	/**
	 * Walks all six slots so the previously chosen thumbnail is cleared. For index 2, the third
	 * thumbnail is multiplied with gray and its mark shown, the other five are cleared with marks
	 * hidden, and bg03 becomes the preview background.
	 */
	private void updateSelection(){

		for(int i = 0;i < bgCount;i++){
			if (i == selectedIndex) {
				backgrounds[i].setColorFilter(Color.GRAY,
						PorterDuff.Mode.MULTIPLY);
				marks[i].setVisibility(View.VISIBLE);

				switch (selectedIndex){
				case 0:
					backgroundLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg01));
					break;
				case 1:
					backgroundLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg02));
					break;
				case 2:
					backgroundLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg03));
					break;
				case 3:
					backgroundLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg04));
					break;
				case 4:
					backgroundLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg05));
					break;
				case 5:
					backgroundLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg06));
					break;
				default :break;
				}

			} else {
				backgrounds[i].clearColorFilter();
				// INVISIBLE rather than GONE keeps each mark's space, so the row layout does not
				// shift as the selection moves.
				marks[i].setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Which screen's background is being edited: view reads and writes
	 * getBackground/setBackground, detail reads and writes getBackgroundMode/setBackgroundMode.
	 */
	enum CurrentTab{
		view,detail;
	}
}
