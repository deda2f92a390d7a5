/*
 * Shows one member as a list row with an avatar, a name, a contact line, a status label and a
 * selection mark used while removing members. bindViewModel fills every field and registers this
 * view on the model. onUiRefresh then redraws only the selection mark from the model's current
 * status. The mark is visible only for selectable members, and updateSelectIcon changes its image
 * only while it is visible.
 */
package com.velrizo.attendee.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.attendee.vm.abs.MemberItemViewModel;
import com.velrizo.base.IView;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.mvvm.IViewDefault;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;

/**
 *成员按列表布局
 */
public class MemberListItemView extends IViewDefault<MemberItemViewModel>{

    private MemberItemViewModel model;

    private View rootContainer;
    private View  deleteFlag;
    private ImageView photoView;
    private TextView nameView;
    private TextView contactView;
    private TextView statusView;

    @Override
    public IView createView(Context context, ViewGroup parent) {
        return inflateView(context,parent);
    }

    public  MemberListItemView(Context context){
        super(context);
    }

    public MemberListItemView inflateView(Context context, ViewGroup parent) {
        // view is the root field inherited from IViewDefault; initViews looks up the child views
        // inside it, so inflation must come first.
        view = LayoutInflater.from(context).inflate(R.layout.item_attendee_listview, parent, false);
        initViews();
        initDefaults();
        return this;
    }

    private void initDefaults(){

    }

    private void initViews(){
        rootContainer = view.findViewById(R.id.rl_root_container__of_item_attendee_listview);
        deleteFlag = view.findViewById(R.id.iv_delete_member_flag);
        photoView =    (ImageView)view.findViewById(R.id.iv_attendee_list_photo);
        nameView =     (TextView)view.findViewById(R.id.tv_attendee_list_name);
        contactView =  (TextView)view.findViewById(R.id.tv_attendee_list_contact);
        statusView =   (TextView) view.findViewById(R.id.tv_attendee_list_status);
    }

    @Override
    public void bindViewModel(MemberItemViewModel model) {
        this.model = model;
        // Hands the model a reference to this view, so the model can reach the row it is bound to.
        model.setView(this);
        ZXImageLoader.displayImageWithOptions(model.getName(), photoView, ImageConfig.getAvatarFadeOptions());
       // getTextColors returns color resource ids: index 0 colors the name and index 1 the contact
       // line, so the array needs at least two entries.
       int[] colorEnable =  model.getTextColors();
        int colorTitle = ResUtils.getColor(colorEnable[0]);
        int colorInfo = ResUtils.getColor(colorEnable[1]);
        String statusStr = model.getItemKey();
        // getItemType is passed to getColor, so it must be a color resource id.
        int statusColor = model.getItemType();

        ViewUtils.setTextIfChanged(nameView, model.getSubtitle());
        nameView.setTextColor(colorTitle);
        ViewUtils.setTextIfChanged(contactView, model.getDisplayName());
        contactView.setTextColor(colorInfo);

        // The status label appears only for enabled members; disabled rows hide it with GONE
        // instead of leaving a gap.
        if(model.isEnabled()){
            ViewUtils.setTextIfChanged(statusView,statusStr);
            statusView.setTextColor(ResUtils.getColor(statusColor));
            ViewUtils.setVisibilityRestoringAlpha(statusView, View.VISIBLE);
        } else{
            ViewUtils.setVisibilityRestoringAlpha(statusView,View.GONE);
        }

        //被选中的条目显示的钩子图标
        ViewUtils.setVisibilityRestoringAlpha(deleteFlag, model.isSelectable() ? View.VISIBLE : View.GONE);
        // Runs after the mark's visibility is set, because updateSelectIcon skips hidden marks; a
        // non-selectable member's mark keeps whatever image it had.
        updateSelectIcon(model.getSelectStatus());

       ViewUtils.setClickListenerNoFast(rootContainer, model);
    }

    /**
     * Update select icon.
     *
     * @param newStatus the new status
     */
    private void updateSelectIcon( MemberItemViewModel.MemberSelectStatus newStatus){
        // Statuses outside the three below leave the background as it was.
        if (deleteFlag.getVisibility() == View.VISIBLE) {
            //没有点击选择的条目显示为未选状态
            switch (newStatus) {
                case SelectedDisable:
                    deleteFlag.setBackgroundResource(R.drawable.icon_radio_check_unavailable); //圆角勾选未操作
                    break;
                case UnSelect:
                    deleteFlag.setBackgroundResource(R.drawable.icon_radio_check_off);
                    break;
                case Selected:
                    deleteFlag.setBackgroundResource(R.drawable.icon_radio_check_on); //圆角勾选已操作
                    break;
                default:
                    break;
            }
        }
    }



    @Override
    public void onUiRefresh() {
        // A refresh updates only the selection mark, leaving text, colors and avatar as last
        // bound; before any bind the model is null and nothing happens.
        if(model!=null)
            updateSelectIcon(model.getSelectStatus());
    }



}
