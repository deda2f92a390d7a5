/*
 * A centered tip dialog showing the tippee avatar and title, a grid of preset amounts three per
 * row, an "other amount" button and a close button. Tapping "other amount" fades this dialog out
 * and shows a reused input AlertDialog. Cancel fades the tip dialog back in; confirm checks the
 * text is a whole number from 2 to 200 and commits it, multiplied by 100, through the view model.
 * Each preset tile gets its own TipPresetAmountViewModel sharing the view model's commit listener.
 * dismiss also closes the input dialog.
 */
package com.velrizo.detail.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velrizo.R;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.utils.BuildUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.utils.XsColorUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.TopToast;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.base.widget.dialog.BaseCentralDialog;
import com.velrizo.detail.vm.TipDialogViewModel;
import com.velrizo.detail.vm.tip.TipPresetAmountViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 打赏dialog。<br/>
 */
public class TipDialog extends BaseCentralDialog {
    /**
     * Number of preset amounts per row; also the partition size.
     */
    private static final int PRESET_COLUMNS = 3;
    /**
     * Gap below each preset row.
     */
    private static final int BOTTOM_MARGIN = UnitUtils.dipToPx(10);

    public TipDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void initDialog(Activity activity, int theme) {
        super.initDialog(activity, theme);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected View createContentView(Activity activity, FrameLayout container) {
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_tip, container, false);
        findViews(root);
        bindOtherAmountClick();
        styleOtherAmountButton();
        return root;
    }

    private void styleOtherAmountButton(){
        // On Lollipop and later the button gets a 4dp ripple corner radius. Older versions instead
        // get a text color selector derived from the current text color.
        if( BuildUtils.IS_LOLLIPOP ){
            ViewUtils.setRippleCornerRadius((View) otherAmountView, UnitUtils.dipToPx(4));
        } else {
            otherAmountView.setTextColor( XsColorUtils.createSelectorFromColor(otherAmountView.getCurrentTextColor()));
        }
    }

    private void bindOtherAmountClick(){
        ViewUtils.setClickListenerOrClear(otherAmountView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ... 隐藏当前对话框 ...
                fadeOut();

                // Created lazily once and reused; every click gives it a fresh view model.
                if (inputDialog == null) {
                    inputDialog = new AlertDialog(getActivity());
                }
                AlertDialogVM avm = new AlertDialogVM()
                        .setTitle((CharSequence) "其他金额")
                        .setShowInput(true)
                        .setSubtitle("可填写2-200之间的金额")
                        .setCanceledOnTouchOutside(false)
                        .setNegativeButton(new AlertDialogVM.AlertDialogButtonVM("取消",
                                new AlertDialog.OnBtnClickWithInputListener() {
                            @Override
                            public void onClick(AlertDialog dialog, String input) {
                                dialog.dismiss();
                                // Brings the faded tip dialog back after the input dialog closes.
                                fadeIn();
                            }
                        }))
                        .setPositiveButtonText("确认", new AlertDialog.OnBtnClickWithInputListener() {
                            @Override
                            public void onClick(AlertDialog dialog, String input) {
                                // submitCustomAmount does not dismiss the input dialog itself,
                                // neither on success nor on a validation toast.
                                submitCustomAmount(input);
                            }
                        });
                inputDialog.setViewModel(avm);
                inputDialog.show();
            }
        });

        ViewUtils.setClickListenerOrClear(closeView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden dismiss, so an open input dialog closes too.
                dismiss();
            }
        });
    }

    private void submitCustomAmount(String input){
        // ... 首先判断input是否有效 ...
        // 1.input不是null
        // 2.input要符合[0-9]的正则表达式
        if( !android.text.TextUtils.isEmpty(input) ){
            boolean valid = true;
            int len = input.length();
            // Only ASCII digits pass, so "2.5", "-3" or " 5" are rejected before parsing.
            for(int i = 0;i < len;i ++){
                char c = input.charAt(i);
                if( c < '0' || c > '9' ){
                    valid = false;
                    break;
                }
            }
            int amount = 0;
            if( valid ){
                try {
                    // A digit-only string can still overflow int, for example "99999999999".
                    // parseInt then throws and the input counts as invalid.
                    amount = Integer.parseInt(input) ;
                } catch (Exception e) {
                    valid = false;
                }
            }
            if( !valid ){
                TopToast.showToast(getActivity(), "请输入2-200之间的整数金额");
                return;
            }
            /*
             * 前面只对input是否符合纯数字的格式做了检测，
             * 那么如果输入的纯数字本身是大于200的，那么也要给予提示 ...
             */
            if( amount < 2 ){
                TopToast.showToast(getActivity(), "打赏金额不能低于2元哦");
                return;
            }
            if( amount > 200 ){
                TopToast.showToast(getActivity(), "打赏金额不能高于200元哦");
                return;
            }
            // For example, 5 becomes 500 and 200 becomes 20000.
            requestTip(amount*100);
        } else {
            TopToast.showToast(getActivity(),"请输入金额");
        }
    }

    private void requestTip(int amountInFen){
        // Requires bindViewModel to have stored the view model first.
        viewModel.commitAmount(amountInFen);
    }

    private void findViews(View root){
        avatarView = (ImageView) root.findViewById(R.id.iv_tippee_avatar);
        titleView = (TextView) root.findViewById(R.id.tv_title_tip);
        presetContainer = (LinearLayout) root.findViewById(R.id.ll_container_preset_tip_amounts);
        otherAmountView = (TextView) root.findViewById(R.id.tv_other_amount);
        closeView = root.findViewById(R.id.iv_close);
    }

    public void bindViewModel(TipDialogViewModel viewModel){
        this.viewModel = viewModel;
        // Gives the view model a back reference to this dialog.
        this.viewModel.setDialog(this);

        ImageLoader.getInstance().displayImage(viewModel.getTitle(),avatarView,ImageConfig.getAvatarFadeOptions());
        ViewUtils.setTextIfChanged(titleView, "打赏 " + viewModel.getMessage());
        // Clears rows from any earlier bind so rebinding does not duplicate them.
        presetContainer.removeAllViewsInLayout();

        // ... 构建layout参数 ...
        LinearLayout.LayoutParams verticalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        verticalParams.bottomMargin = BOTTOM_MARGIN;
        // Width 0, 1px height and weight 1: the gaps between tiles split a row's leftover width
        // equally. The same params object is reused for every gap.
        LinearLayout.LayoutParams horizontalParams = new LinearLayout.LayoutParams(0, 1, 1f);

        // Seven amounts give rows of 3, 3 and 1.
        List<List<Integer>> partitions = partition(viewModel.getAmounts(),PRESET_COLUMNS);
        int rows = partitions.size();
        for(int row = 0;row < rows;row ++){
            List<Integer> segment = partitions.get(row);
            // A new LinearLayout defaults to horizontal orientation, so the row's tiles sit side
            // by side.
            LinearLayout segmentContainer = new LinearLayout(getActivity());

            int numOfAmounts = segment.size();
            for(int col = 0;col < numOfAmounts;col ++){
                TipPresetAmountView tav = new TipPresetAmountView();
                tav.createView(getActivity(),segmentContainer);

                // ... 创建绑定的vm ...
                TipPresetAmountViewModel tavm = new TipPresetAmountViewModel(segment.get(col),this.viewModel.getCommitListener());
                tav.bindViewModel(tavm);

                segmentContainer.addView(tav.getAndroidView());

                // Gaps go only between tiles: a full row has two, and a single-tile last row has
                // none.
                if(col != numOfAmounts-1){
                    segmentContainer.addView(new View(getActivity()), horizontalParams);
                }
            }

            presetContainer.addView(segmentContainer,verticalParams);
        }
    }

    @Override
    public void dismiss() {
        if( inputDialog != null ) {
            inputDialog.dismiss();
        }
        super.dismiss();
    }

    private List<List<Integer>> partition(List<Integer> target,int preferredLen){
        List<List<Integer>> partitions = new ArrayList<>();
        // 向上取整，最后一行可以不满
        int partitionCount = (target.size() + preferredLen - 1) / preferredLen;
        for(int i= 0;i<partitionCount;i++){
            // subList returns views backed by the source list rather than copies.
            partitions.add(target.subList(i * preferredLen, Math.min((i + 1) * preferredLen,target.size())));
        }
        return partitions;
    }

    private ImageView avatarView;
    private TextView titleView;
    private LinearLayout presetContainer;
    private TextView otherAmountView;
    private View closeView;

    private TipDialogViewModel viewModel;
    /**
     * Kept so dismiss can close it along with this dialog.
     */
    private AlertDialog inputDialog;
}
