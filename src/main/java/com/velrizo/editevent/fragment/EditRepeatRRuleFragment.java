/*
 * Shows the repeat-rule choices as a list and offers a button that opens a custom repeat editor,
 * all driven by an EditRepeatRRuleFragmentVM. A VM can be bound before or after the views exist.
 * bindViewModel always stores it, but it builds the list only once rootView is set, so
 * createContentView binds any stored VM again after inflating and loading the names. Tapping a row
 * changes the type on the held RepeatMode and submits it to the VM. An accepted submission blocks
 * further row clicks until unlockClicks runs. The custom editor is a child CustomRepeatFragment
 * inside customRepeatContainer, and paired slide animations swap it with repeatMainLayout.
 */
package com.velrizo.editevent.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.BaseFragment;
import com.velrizo.base.IFragment;
import com.velrizo.base.mvvm.impl.OnClickListenerViewModel;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.widget.DividerView;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.divider.DividerViewModel;
import com.velrizo.base.widget.listview.ListMultiTypeAdapter;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.calendar.utils.RepeatMode;
import com.velrizo.editevent.vm.EditRepeatRRuleFragmentVM;
import com.velrizo.editevent.widget.EditRepeatBottomItemView;
import com.velrizo.editevent.widget.EditRepeatListItemView;
import com.velrizo.setting.vm.SimpleTextViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 包含添加重复的主要内容,可以嵌入到添加或编辑页面使用</br>
 *
 * 控件使用内置的{@link EditRepeatRRuleFragmentVM}对象来控制<br/>
 *     - 使用{@link EditRepeatRRuleFragment#bindViewModel(EditRepeatRRuleFragmentVM)} 完成VM的绑定<br/>
 *     - 使用{@link EditRepeatRRuleFragmentVM#setRepeatMode(RepeatMode)}设置来自编辑或添加页面的重复规则<br/>
 *     - 使用{@link EditRepeatRRuleFragmentVM#getRepeatMode}获取当前选择的重复规则<br/>
 *     - 使用{@link EditRepeatRRuleFragmentVM#getEndTime}获取当前设置的截止日期<br/>
 */
public class EditRepeatRRuleFragment extends BaseFragment implements IFragment<EditRepeatRRuleFragmentVM> {

    /**
     * Can be set before the views exist; createContentView then finishes binding with it.
     */
    private EditRepeatRRuleFragmentVM viewModel;

    public View rootView;//根布局
    LinearLayout repeatMainLayout;  //包含主要内容的布局(不包含自定义内容)
    FrameLayout customRepeatContainer; //包含自定义重复布局
    RelativeLayout repeatTypeContainer; //包含重复内容的布局
    ImageView repeatIcon;
    ImageView repeatNeverStopIcon; //永不过期的标志
    ListView repeatListView; //展示重复内容的列表
    TextView repeatTypeText; //指示当前选择的重复类型的文本显示
    RelativeLayout customRepeatLayout; // 自定义重复的布局
    CustomRepeatFragment customRepeatFragment; // 自定义重复的页面

    Animation customSlideInAnimation; //显示自定义重复时从底部滑入的动画
    Animation customSlideOutAnimation; //隐藏自定义重复时退出到底部的动画
    Animation mainSlideInAnimation; //隐藏自定义重复时主要界面滑入的动画
    Animation mainSlideOutAnimation; //显示自定义重复时主要界面滑出的动画

    /**
     * Working rule taken from the VM in bindViewModel, or a new RepeatMode when the VM returns
     * null. Row clicks change it in place.
     */
    RepeatMode repeatMode; // 当前的重复对象
    /**
     * Index i holds the label for repeat type i. Types at or past the array length have no entry
     * here, and updateRepeatModeView uses getDescription for them.
     */
    String[] repeatModeNames; // 重复的内容,不包含自定义内容,
    /**
     * Read from the VM in bindViewModel and passed on to the custom editor's VM.
     */
    long repeatEndTime;

    // 选中当前的一个选项时,设置一个禁止再点击其他的标志位,防止用户的误操作,避免快速点击
    // 通过unlockClicks()解除此限制
    private boolean ignoreClicks;

    /**
     * 分割线ViewModel,在重复Bean组装时作为一个元素加入结构
     */
    private DividerViewModel dividerViewModel;

    public EditRepeatRRuleFragment() {
        // The divider is drawn inside a ListView, so it is given AbsListView.LayoutParams, the
        // type ListView children use; of its four offsets only the first is non-zero, at 48dp.
        dividerViewModel = new DividerViewModel(ResUtils.getDimensionPixelSize(R.dimen.divider_line_width),
                new int[]{UnitUtils.dipToPx(48.0),0,0,0},
                ResUtils.getColor(R.color.divider_gray_half),
                ResUtils.getColor(R.color.bg_white))
                .setLayoutParamsClass(AbsListView.LayoutParams.class);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_set_repeat,container,false);
        // Must be loaded before bindViewModel runs, because binding indexes into these names.
        repeatModeNames = getRepeatModeNames();
        initViews(rootView);
        initAnimations();
        initEvents();
        // Finishes a binding that arrived before the views existed.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
        return rootView;
    }

    /**
     * Reads the string array afresh on each call; position i names repeat type i.
     */
    public static String[] getRepeatModeNames() {
        return ResUtils.getResources().getStringArray(R.array.repeat_mode_list);
    }

    /**
     * 重选择成功后,允许再选择其他选项
     */
    public void unlockClicks() {
        // Clears the flag set after an accepted submission, so row clicks can submit again.
        ignoreClicks = false;
    }

    @Override
    public void onUiRefresh() {
    }

    @Override
    public void bindViewModel(EditRepeatRRuleFragmentVM viewModel) {

        // Stored even before the views exist, so createContentView can bind it later.
        this.viewModel = viewModel;
        if (rootView == null) {
            return;
        }

        repeatMode = viewModel.getRepeatMode();
        repeatEndTime = viewModel.getEndTime();
        if (repeatMode == null) {
            repeatMode = new RepeatMode();
        }

        final List comb = new ArrayList<>();
        String[] dataNames = null;

        // 当前选择的重复类型不出现在列表中
        for (int i = 0; i < repeatModeNames.length; i++) {
            if (repeatMode.repeatType == i) {
                dataNames = new String[repeatModeNames.length - 1];
                System.arraycopy(repeatModeNames,0, dataNames,0,i);
                System.arraycopy(repeatModeNames,i + 1, dataNames,i, repeatModeNames.length - (i + 1));
                break;
            }
        }

        if (dataNames == null) {
            dataNames = repeatModeNames;
        }

        // Each row is followed by a divider except the last. Three names give row, divider, row,
        // divider, row, and then the custom button.
        for (int i = 0; i < dataNames.length; i++) {
            final int index = i;
            String repeatModeName = dataNames[i];
            comb.add(new SimpleTextViewModel(repeatModeName,new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ignoreClicks) {
                        return;
                    }
                    // Snapshot taken so the rule can be restored if the VM rejects the new type.
                    RepeatMode modeBackup = repeatMode.copy();
                    // Turns the list position back into a type, since the selected type was left
                    // out. With repeatType 1 and list [A,C,D], position 0 gives type 0 and
                    // position 1 gives type 2.
                    if (index < repeatMode.repeatType) {
                        // 当前选择的项目不会出现在列表中,调整index
                        repeatMode.setRepeatType(index);
                    } else {
                        repeatMode.setRepeatType(index + 1);
                    }
                    // With no VM bound, the new type stays in repeatMode and nothing is submitted.
                    if (EditRepeatRRuleFragment.this.viewModel != null) {
                        // 通知之前的界面可以安全的返回,且已经完成选择
                        boolean accepted = EditRepeatRRuleFragment.this.viewModel.submitRepeatMode(repeatMode);
                        if (accepted) {
                            // 等待unlockClicks()解除
                            ignoreClicks = true;
                            return;
                        }
                        // 不支持,还原重复规则
                        repeatMode = modeBackup;
                    }
                }
            }));
            if (i != dataNames.length - 1){ //最后一项不需要分割线
                comb.add(dividerViewModel);
            }
        }

        // The last item is the custom entry; it opens the child editor through showCustomRepeat.
        comb.add(new OnClickListenerViewModel(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开自定义按钮
                showCustomRepeat();
            }
        }));
        // Tells the adapter which view class draws each item VM class in comb.
        Map<Class,Class> mapping = new HashMap<>();
        mapping.put(OnClickListenerViewModel.class,EditRepeatBottomItemView.class);
        mapping.put(SimpleTextViewModel.class, EditRepeatListItemView.class);
        mapping.put(DividerViewModel.class,DividerView.class);
        ListMultiTypeAdapter adapter = new ListMultiTypeAdapter(getActivity(),comb,mapping);
        repeatListView.setAdapter(adapter);
        // Updates the header text to match the type now held.
        updateRepeatModeView();
    }

    /**
     * 初始化Android系统动画
     */
    public void initAnimations() {
        // Loaded with the activity as context, so this needs the fragment to be attached;
        // createContentView calls it after initViews.
        customSlideInAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.fragment_slide_in_from_bottom);
        customSlideOutAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.fragment_slide_out_to_bottom);
        mainSlideInAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.fragment_main_slide_in);
        mainSlideOutAnimation = AnimationUtils.loadAnimation(getActivity(),R.anim.fragment_main_slide_out);

        // The container becomes visible as the slide starts, so the motion is seen. The main
        // layout is set to GONE only once the slide has finished.
        customSlideInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                customRepeatContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                repeatMainLayout.setVisibility(View.GONE);
                if (customRepeatFragment != null) {
                    // The child's submitted state is reset every time it has fully slid in.
                    customRepeatFragment.resetSubmitted();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        customSlideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The main layout is shown as soon as the slide-out starts, so it sits behind the
                // leaving editor.
                repeatMainLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                customRepeatContainer.setVisibility(View.GONE);
                // This runs only after closeEditor on the custom VM has started the slide-out, and
                // that VM exists only once showCustomRepeat has created customRepeatFragment.
                getChildFragmentManager().beginTransaction().hide(customRepeatFragment).commit();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * 初始化UI布局
     * @param root 根布局
     */
    private void initViews(View root) {
        repeatMainLayout = (LinearLayout) root.findViewById(R.id.ll_set_repeat_main);
        customRepeatContainer = (FrameLayout) root.findViewById(R.id.fl_set_custom_repeat_container);

        // The top bar and its listeners are built once, here; each listener checks viewModel when
        // clicked, so it sees whichever VM is bound at that moment.
        TopBar topBar = (TopBar) root.findViewById(R.id.cc_top_bar);
        // The first listener calls closeEditor and the second reports the current mode. Return values
        // are ignored; the VM acts on the calls themselves.
        topBar.bindViewModel(TopBarViewModel.Factory.create(R.drawable.icon_close_gray,
                getString(R.string.set_repeat_mode), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.closeEditor();
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewModel != null) {
                    viewModel.submitRepeatMode(repeatMode);
                }
            }
        }));

        repeatTypeContainer = (RelativeLayout) root.findViewById(R.id.rl_set_repeat_type_container);
        repeatIcon = (ImageView) root.findViewById(R.id.iv_repeat_icon);
        repeatNeverStopIcon = (ImageView) root.findViewById(R.id.iv_repeat_never_stop);
        repeatListView = (ListView) root.findViewById(R.id.lv_repeats);
        customRepeatLayout = (RelativeLayout) root.findViewById(R.id.ll_set_custom_repeat);
        repeatTypeText = (TextView) root.findViewById(R.id.tv_set_repeat_type);
        // The default divider is removed because dividers are supplied as DividerViewModel items.
        repeatListView.setDivider(null);
    }

    private void initEvents() {
    }

    /**
     * 打开自定义内容列表
     */
    public void showCustomRepeat() {
        // The child is created and added on the first open; later opens show the existing
        // instance.
        final boolean createAndShow = customRepeatFragment == null;
        if (createAndShow) {
            customRepeatFragment = new CustomRepeatFragment();
        }

        // A new VM is made on each open. closeEditor slides back to the main layout with animation;
        // submitRepeatMode forwards the mode and hides the child without animating.
        EditRepeatRRuleFragmentVM customVM = new EditRepeatRRuleFragmentVM() {
            @Override
            public boolean closeEditor() {
                // 通知主页面显示,且隐藏自定页面
                customRepeatContainer.startAnimation(customSlideOutAnimation);
                repeatMainLayout.startAnimation(mainSlideInAnimation);
                return false;
            }

            @Override
            public boolean submitRepeatMode(RepeatMode repeatMode) {
                // 通知上级修改重复数据
                if (viewModel != null) {
                    // The outer VM decides whether the rule is accepted; only acceptance locks row
                    // clicks here.
                    boolean accepted = viewModel.submitRepeatMode(repeatMode);
                    if (accepted) {
                        // 等待unlockClicks()解除
                        ignoreClicks = true;
                    }
                }
                // 返回主页面,隐藏子页面
                getChildFragmentManager().beginTransaction().hide(customRepeatFragment).commit();
                repeatMainLayout.setVisibility(View.VISIBLE);
                // Returns true even when the outer VM rejects the rule or no VM is bound.
                return true;
            }
        };
        // The editor starts from the rule and end time held at the moment it is opened.
        customVM.setRepeatMode(repeatMode);
        customVM.setEndTime(repeatEndTime);
        customRepeatFragment.bindViewModel(customVM);

        if (createAndShow) {
            // Added into the container from the fragment_set_repeat layout that is now being
            // animated in.
            getChildFragmentManager().beginTransaction().add(R.id.fl_set_custom_repeat_container,
                    customRepeatFragment).commit();
        } else {
            getChildFragmentManager().beginTransaction().show(customRepeatFragment).commit();
        }

        // Both animations start together, so the editor slides up while the main layout slides
        // out.
        customRepeatContainer.startAnimation(customSlideInAnimation);
        repeatMainLayout.startAnimation(mainSlideOutAnimation);
    }

    /**
     * 数据改变时刷新UI
     */
    private void updateRepeatModeView() {
        // A type that has an entry in the array shows its label, and any higher value shows the
        // rule's own description. With five names, type 3 shows names[3] and type 5 shows
        // getDescription().
        if (repeatMode.repeatType < repeatModeNames.length) {
            repeatTypeText.setText(repeatModeNames[repeatMode.repeatType]);
        } else {
            repeatTypeText.setText(repeatMode.getDescription());
        }
        repeatListView.setVisibility(View.VISIBLE);
    }
}
