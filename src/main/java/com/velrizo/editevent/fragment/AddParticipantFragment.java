/*
 * Lets the user pick participants from a contact list held by an AddParticipantFragmentVM, and
 * shows the picks as a horizontal strip of avatar chips and group chips. The view model owns the
 * contact wrappers, the selected wrappers, the selected groups and the group members. The fragment
 * only reads them and redraws through refreshSelection, which the view model can also start
 * through onUiRefresh once bindUi has registered the fragment. createContentView inflates and
 * wires every view before binding, so a view model set earlier is applied when the view appears.
 * Saving copies the selection and returns it to the view model through setParticipants, possibly
 * after a confirmation dialog.
 */
package com.velrizo.editevent.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.BaseFragment;
import com.velrizo.base.IFragment;
import com.velrizo.base.ZXImageLoader;
import com.velrizo.base.bugworkaround.MaxSizeHorizontalScrollView;
import com.velrizo.base.imageloader.ImageConfig;
import com.velrizo.base.list.BaseListActivity;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.utils.UnitUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.CursorAutoVisibleEditText;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.base.widget.topbar.vm.TopBarItemVM;
import com.velrizo.calendar.utils.DBAsyncTask;
import com.velrizo.editevent.adapter.InviteAppFriendAdapter;
import com.velrizo.editevent.fragment.abs.IAddParticipantFragment;
import com.velrizo.editevent.vm.AddParticipantFragmentVM;
import com.velrizo.editevent.vm.ContactEntityWrapper;
import com.velrizo.editevent.vm.SelectContactGroupActivityVM;
import com.velrizo.editevent.widget.TextHeaderView;
import com.velrizo.message.widgets.TextIndexOverScrollListView;
import com.velrizo.models.ContactEntity;
import com.velrizo.models.ContactGroupModel;
import com.velrizo.setting.widget.SideBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddParticipantFragment extends BaseFragment implements IFragment<AddParticipantFragmentVM>,IAddParticipantFragment
{

    public static final String TAG = "xs[InviteAppFriendF]";


    private TopBar topBar;
    private View selectGroupView;
    private View dividerView;
    RelativeLayout inviteContactLayout;
    RelativeLayout wechatLayout;
    SideBar sideBar;
    TextIndexOverScrollListView friendListView;
    TextView sidebarTextView;
    ImageView searchIcon;

    CursorAutoVisibleEditText inputEditText;
    MaxSizeHorizontalScrollView selectedScrollView;
    LinearLayout selectedContainer;
    FrameLayout fragmentContainer;
    LinearLayout mainContainer;

    InviteAppFriendAdapter adapter;
    List<String> sectionLetters;


    FragmentManager fragmentManager;
    InvitePhoneContactFragment phoneContactFragment;
    /**
     * Set while a group removal runs on a background task; list clicks and chip removals are
     * ignored until onPostExecute clears it, so the selection is not changed while the removal is
     * in flight.
     */
    private boolean busy;

    private View rootView;

    private TopBarItemVM.TopBarTextItemVM titleItem;

    /**
     * Chip views now in the selected strip, keyed by the server id of the entity or group.
     * updateSelectedViews reuses a view found here instead of building a new one on each refresh,
     * and then replaces these maps.
     */
    public Map<Long, TextHeaderView> textHeaderViews = new HashMap<>();
    public Map<Long, ImageView> imageViews = new HashMap<>();
    public Map<Long, TextView> groupViews = new HashMap<>();

    private AddParticipantFragmentVM viewModel;

    @Override
    public Activity getHostActivity()
    {
        return super.getActivity();
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Views are inflated, looked up and wired before any binding, because bindViewModel skips
        // loading while rootView is null and the listeners dereference these fields.
        rootView = inflater.inflate(R.layout.fragment_detail_add_invite_app_friend,container,false);
        initViews(rootView);
        setupListeners();
        setupViews();
        // A view model bound before the view existed was only stored, so it is bound again here to
        // load the list and the strip.
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
        return rootView;

    }

    private void setupViews()
    {

        setupTopBar();
        // The strip grows with its chips up to 244dp and scrolls horizontally past that width.
        selectedScrollView.setMaxWidth(UnitUtils.dipToPx(244));//设置最大宽度

    }

    private void setupTopBar()
    {
        TopBarViewModel vm = new TopBarViewModel();
        final TopBarItemVM leftItem = new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_close_gray, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                onBackKeyPressed();
            }
        });
        vm.setLeftItem(leftItem);

        final TopBarItemVM rightItem = new TopBarItemVM.TopBarIconItemVM(R.drawable.icon_save_blue, new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                AddParticipantFragmentVM viewModel = AddParticipantFragment.this.viewModel;
                if (viewModel != null) {
                    // Copies the selection into a LinkedHashSet, keeping its iteration order, so
                    // the collection passed on is fixed and later clicks do not change it.
                    Set<ContactEntity> contacts = new java.util.LinkedHashSet<ContactEntity>(viewModel.getSelectedContacts());

                    confirmInvite(contacts);
                }
            }
        });
        vm.setRightItem(rightItem);

        titleItem = new TopBarItemVM.TopBarTextItemVM(getString(R.string.invite_contacts));
        vm.setTitleItem(titleItem);
        topBar.bindViewModel(vm);
    }

    /**
     * An empty selection shows an inform dialog and stops. With an empty or null title the
     * participants are set at once. Otherwise a non-cancelable dialog uses the title as its
     * heading and shows the first contact's name and the total count, with wording picked by
     * invite type. Only its positive button sets the participants; cancel leaves the view model
     * unchanged.
     */
    private void confirmInvite(final Collection<? extends ContactEntity> contacts)
    {
        if (contacts.isEmpty()){
            InformAlertDialog.show(getActivity(),"未选中任何联系人");
        }
        else {
            if (TextUtils.isEmpty(viewModel.getTitle())){
                viewModel.setParticipants(contacts);
            }
            else {
                // SHARED_CALENDAR and GROUP_MEMBER each get their own wording; any other type,
                // null included, falls to the last branch.
                AddParticipantFragmentVM.InviteType type = viewModel.getInviteType();
                String message;
                if (type == AddParticipantFragmentVM.InviteType.SHARED_CALENDAR){
                    message = "名联系人将会被加入本共享日历中";
                }
                else if (type == AddParticipantFragmentVM.InviteType.GROUP_MEMBER){
                    message = "名联系人将会被加入本群组中";
                }
                else {
                    message = "名联系人将会收到日程邀请";
                }
                // The emptiness check above guarantees that iterator().next() has an element. For
                // three contacts the message reads "点击确定， <first name> 等3" followed by the suffix
                // for the type.
                StringBuffer sb = new StringBuffer("点击确定，")
                        .append(" ").append(contacts.iterator().next().getName()).append(" 等" + contacts.size() + message);
                final AlertDialogVM vm = new AlertDialogVM().setCancelable(false).setTitle(viewModel.getTitle()).setMessage(sb).setNegativeButton(new AlertDialogVM
                        .AlertDialogButtonVM(ResUtils.getString(R.string.cancel)));

                vm.setPositiveButtonText(ResUtils.getString(R.string.sure), new AlertDialog.OnBtnClickWithInputListener() {
                    @Override
                    public void onClick(AlertDialog dlg, String text)
                    {
                        viewModel.setParticipants(contacts);
                    }
                });
                AlertDialog dialog = new AlertDialog(getBaseActivity());
                dialog.setViewModel(vm);
                dialog.show();
            }
        }
    }

    /**
     * Must run before setupListeners and setupViews, which call methods on these fields without
     * null checks.
     */
    public void initViews(View rootView)
    {

        selectGroupView = rootView.findViewById(R.id.tv_select_a_group);
        dividerView = rootView.findViewById(R.id.v_divider_below_select_a_group);
        inviteContactLayout = (RelativeLayout) rootView.findViewById(R.id.rl_detail_add_invite_contact);
        wechatLayout = (RelativeLayout) rootView.findViewById(R.id.rl_detail_add_invite_wechat);
        sideBar = (SideBar) rootView.findViewById(R.id.sb_detail_add_invite_index);
        friendListView = (TextIndexOverScrollListView) rootView.findViewById(R.id.lv_detail_add_invite_friend_list);
        sidebarTextView = (TextView) rootView.findViewById(R.id.tv_detail_add_invite_sidebar);
        searchIcon = (ImageView) rootView.findViewById(R.id.iv_detail_add_invite_search);
        inputEditText = (CursorAutoVisibleEditText) rootView.findViewById(R.id.et_detail_add_invite_input);
        selectedScrollView = (MaxSizeHorizontalScrollView) rootView.findViewById(R.id.sv_detail_add_invited_selected);
        selectedContainer = (LinearLayout) rootView.findViewById(R.id.ll_detail_add_invited_selected);
        fragmentContainer = (FrameLayout) rootView.findViewById(R.id.fl_fragment_container);
        mainContainer = (LinearLayout) rootView.findViewById(R.id.ll_main_container);
        topBar = (TopBar) rootView.findViewById(R.id.cc_top_bar);
    }

    /**
     * Builds the sidebar letters from the view model's wrappers and creates a new adapter over the
     * same list. It runs from loadContacts each time a view model is bound while the view exists,
     * replacing any earlier adapter.
     */
    public void setupContactList()
    {

        List<ContactEntityWrapper> wrappers = viewModel.getContactWrappers();
        // buildLetterIndex only merges neighbouring equal letters, so the wrappers need to come
        // grouped by index letter.
        sectionLetters = buildLetterIndex(wrappers);
        sideBar.setLetters(sectionLetters);
        sideBar.setTextView(sidebarTextView);

        friendListView.setIndexTextView(sidebarTextView);

        adapter = new InviteAppFriendAdapter(getActivity());
        adapter.setWrappers(wrappers);
        friendListView.setAdapter(adapter);
    }


    public void setupListeners()
    {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onLetterChanged(String s)
            {
                // The touched letter's first char picks the section. When -1 is returned the
                // section has no row and the list stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    friendListView.markScrolling();
                    friendListView.setSelection(position);
                }
            }
        });

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Runs after every edit; filterContacts restores the full list when the text is
                // empty.
                filterContacts(s.toString());
            }
        });

        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // Clicks are dropped while a group removal is running.
                if (!busy) {
                    inputEditText.hideCursor();
                    KeyboardUtils.hideKeyboard(inputEditText);
                    // The wrapper comes from the clicked row's tag under R.id.data and not from
                    // the position index.
                    ContactEntityWrapper wrapper = (ContactEntityWrapper) view.getTag(R.id.data);

                    // Only UNSELECTED and SELECTED rows toggle. Any other state returns before
                    // refreshSelection, so such rows cannot be changed from the list.
                    switch (wrapper.getSelectedState()) {
                        case UNSELECTED:
                            viewModel.selectWrapper(wrapper, true);
                            break;
                        case SELECTED:
                            viewModel.selectWrapper(wrapper, false);
                            break;
                        default:
                            return;
                    }
                    // Redraws both the list rows and the chip strip with no scroll delay.
                    refreshSelection(0);
                }

            }
        });

        friendListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Touch scrolling and flinging hide the text cursor; the idle state changes
                // nothing.
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        inputEditText.hideCursor();

                        break;
                }
            }


            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {

            }
        });

        friendListView.setOnScrollTextIndexChangedListener(new TextIndexOverScrollListView.OnScrollTextIndexChangedListener() {
            @Override
            public String getIndexText(int firstPosition)
            {
                // The int section from the adapter is cast to a char for the floating index label,
                // so section 65 shows "A".
                return String.valueOf((char) adapter.getSectionForPosition(firstPosition));
            }
        });


        inviteContactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A new phone-contact fragment is created on each click and added over
                // fl_fragment_container while the main container is hidden; nothing in this class
                // removes it again.
                phoneContactFragment = new InvitePhoneContactFragment();

                ArrayList<ContactEntity> contacts = new ArrayList<>();
                Set<ContactEntityWrapper> wrappers = viewModel.getSelectedWrappers();

                for (ContactEntityWrapper wrapper : wrappers) {
                    ContactEntity entity = wrapper.getEntity();
                    // Only selected entities whose getType() returns 2 are passed to the new
                    // fragment under the "attendees" key.
                    if (entity.getType() == 2) {

                        contacts.add(entity);

                    }
                }

                Bundle arguments = new Bundle();
                arguments.putParcelableArrayList("attendees", contacts);
                phoneContactFragment.setArguments(arguments);
                fragmentManager = getFragmentManager();

                fragmentManager.beginTransaction().add(R.id.fl_fragment_container, phoneContactFragment, "InvitePhoneContactFragment").commit();
                fragmentContainer.setVisibility(View.VISIBLE);

                mainContainer.setVisibility(View.GONE);
            }
        });

        wechatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            }
        });



        ViewUtils.setClickListenerNoFast(selectGroupView, new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Opens group selection with request code 0 and hands over this same view model,
                // so the chosen groups are stored in it.
                BaseListActivity.startFragmentForResult(AddParticipantFragment.this,0,
                        new SelectContactGroupActivityVM(viewModel));
            }
        });
    }

    @Override
    public void refreshSelection(long selectedDelay)
    {
        adapter.notifyDataSetChanged();
        updateSelectedViews(selectedDelay);
    }

    /**
     * Walks the wrappers in order and appends a letter only when it differs from the last one
     * appended, so A,A,B,C,C gives [A,B,C] while A,B,A gives [A,B,A]. An empty list gives an empty
     * index.
     */
    private List<String> buildLetterIndex(List<ContactEntityWrapper> wrappers)
    {


        List<String> letters = new ArrayList<>();

        for (ContactEntityWrapper wrapper : wrappers) {
            ContactEntity entity = wrapper.getEntity();
            if (letters.isEmpty()) {
                letters.add(entity.getIndexLetter());
            }
            else {
                String lastName = letters.get(letters.size() - 1);
                if (!lastName.equals(entity.getIndexLetter())) {
                    letters.add(entity.getIndexLetter());
                }
            }
        }
        return letters;
    }


    /**
     * The title count is the group members plus the selected wrappers, so 2 members and 3 contacts
     * show "(5)". The strip is hidden and the search icon shown only when no wrappers and no
     * groups are selected; otherwise the strip is rebuilt with contacts first and then groups.
     */
    private void updateSelectedViews(long delayMillis)
    {
        Set<ContactEntityWrapper> wrappers = viewModel.getSelectedWrappers();
        Set<ContactGroupModel> groups = viewModel.getSelectedGroups();

        if (!wrappers.isEmpty() || !viewModel.getGroupMembers().isEmpty()) {
            titleItem.setText(getString(R.string.invite_contacts) + "(" + (viewModel.getGroupMembers().size() +
                    wrappers.size()) + ")");
        }
        else {
            titleItem.setText(getString(R.string.invite_contacts));
        }
        topBar.onUiRefresh();
        if (wrappers.isEmpty() && groups.isEmpty()) {
            selectedScrollView.setVisibility(View.GONE);
            searchIcon.setVisibility(View.VISIBLE);
        }
        else {
            selectedScrollView.setVisibility(View.VISIBLE);
            searchIcon.setVisibility(View.GONE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UnitUtils.dipToPx(36), UnitUtils
                    .dipToPx(36));
            params.leftMargin = UnitUtils.dipToPx(12);

            // The old maps become pools of views. Each reused view is taken out of its pool and
            // put into the new maps, and views still left in a pool after the loops are dropped
            // with it.
            final Map<Long, TextHeaderView> tmpDrawableMap = textHeaderViews;
            final Map<Long, ImageView> tmpImageMap = imageViews;
            final Map<Long, TextView> tmpGroupMap = groupViews;
            textHeaderViews = new HashMap<>();
            imageViews = new HashMap<>();
            groupViews = new HashMap<>();
            // Emptying the container first lets reused chips be added again, because a view can be
            // attached to only one parent.
            selectedContainer.removeAllViews();
            for (ContactEntityWrapper wrapper : wrappers) {
                ContactEntity entity = wrapper.getEntity();
                final ContactEntityWrapper finalWrapper = wrapper;
                View.OnClickListener clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        removeContact(finalWrapper);
                    }
                };
                // Contacts with no avatar URL get a text chip showing their name; the others get
                // an image view that loads the avatar.
                if (TextUtils.isEmpty(entity.getAvatar())) {//使用文字
                    TextHeaderView drawable;

                    Long key = entity.getServerId();
                    if (tmpDrawableMap.containsKey(key)) {
                        drawable = tmpDrawableMap.remove(key);
                    }
                    else {

                        drawable = new TextHeaderView(getActivity());
                        // Only new views get the id and the click listener; a reused view keeps
                        // the listener set when it was created.
                        drawable.setId(R.id.selected_contact_id);
                        ViewUtils.setClickListenerNoFast(drawable, clickListener);

                    }
                    drawable.setName(entity.getName());
                    textHeaderViews.put(key, drawable);

                    selectedContainer.addView(drawable, params);
                }
                else {//使用图片

                    ImageView drawable;
                    Long key = entity.getServerId();
                    if (tmpImageMap.containsKey(key)) {
                        drawable = tmpImageMap.remove(key);
                    }
                    else {
                        drawable = new ImageView(getActivity());
                        drawable.setId(R.id.selected_contact_id);
                        ViewUtils.setClickListenerNoFast(drawable, clickListener);
                    }
                    ZXImageLoader.displayImageWithOptions(entity.getAvatar(), drawable,
                            ImageConfig.getAvatarOptions());
                    imageViews.put(key, drawable);
                    selectedContainer.addView(drawable, params);


                }
            }
            //add groups
            Iterator<ContactGroupModel> iterator = groups.iterator();

            // Group chips share one height of 36dp and one left margin of 12dp, matching the
            // contact chips.
            LinearLayout.LayoutParams groupLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
                    .MATCH_PARENT, UnitUtils.dipToPx(36));
            groupLayoutParams.leftMargin = UnitUtils.dipToPx(12);
            final int groupPadding = UnitUtils.dipToPx(8);
            final int drawablePadding = UnitUtils.dipToPx(4);

            // A radius of 18dp is half the 36dp chip height, so both ends of a group chip are
            // fully round.
            final int radiusSize = UnitUtils.dipToPx(18);
            final int strokeSize = UnitUtils.dipToPx(0.5);

            final int backgroundColor = ResUtils.getColor(R.color.bg_item_gray_3);
            final int borderColor = ResUtils.getColor(R.color._10_percent_black);
            final int textSize = UnitUtils.spToPx(14);
            while (iterator.hasNext()) {
                final ContactGroupModel group = iterator.next();


                TextView textView;
                Long key = group.getServerId();
                if (tmpGroupMap.containsKey(key)) {
                    textView = tmpGroupMap.remove(key);
                }
                else {
                    textView = new AppCompatTextView(getActivity());
                    textView.setId(R.id.text_group_name_id);
                    textView.setGravity(Gravity.CENTER);
                    ViewUtils.setTextSizePx(textView, textSize);
                    textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_delete_group, 0);
                    textView.setCompoundDrawablePadding(drawablePadding);
                    // Pressed state shows a black rounded rect; the normal state is a gray fill
                    // with a 0.5dp border at 10 percent black.
                    Drawable background = ViewUtils.createPressedStateDrawable(ViewUtils.createRoundedRect(Color.BLACK,
                            radiusSize), ViewUtils.createRoundedRectWithStroke(backgroundColor, radiusSize,
                            strokeSize, borderColor));
                    textView.setBackgroundDrawable(background);
                    textView.setPadding(groupPadding, groupPadding, groupPadding, groupPadding);
                    ViewUtils.setClickListenerNoFast(textView, new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            removeGroup(group);
                        }
                    });

                }
                // Group names are cut with StringUtils.truncateToLength at a limit of 5.
                ViewUtils.setTextIfChanged(textView, StringUtils.truncateToLength(group.getName(), 5));

                selectedContainer.addView(textView, groupLayoutParams);
            }
            // Scrolls to the right end so the last added chip is in view; waiting 100ms plus the
            // caller's delay gives the new chips time to be laid out before fullScroll measures
            // them.
            selectedScrollView.postDelayed(new Runnable() {
                @Override
                public void run()
                {

                    selectedScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }, 100 + delayMillis);
        }
    }

    /**
     * Runs only when nothing else is busy. The group is removed from the view model in
     * doInBackground, and onPostExecute redraws, dismisses the progress and clears busy, so taps
     * made while it runs are ignored.
     */
    private void removeGroup(final ContactGroupModel group)
    {

        if (!busy) {
            busy = true;

            getBaseActivity().showCentralProgress("");
            new DBAsyncTask<Object, Object, Object>() {

                @Override
                protected Object doInBackground(Object... params)
                {

                    viewModel.removeContactGroup(group);
                    return null;
                }

                @Override
                protected void onPostExecute(Object o)
                {
                    super.onPostExecute(o);
                    refreshSelection(0);

                    dismissProgress();
                    busy = false;
                }
            }.execute();
        }
    }

    /**
     * Deselects on the calling thread and redraws at once; ignored while a group removal is
     * running.
     */
    private void removeContact(final ContactEntityWrapper wrapper)
    {
        if (!busy) {
            viewModel.selectWrapper(wrapper,false);
            refreshSelection(0);
        }
    }

    /**
     * Always stores the view model. Only when the view exists does it register this fragment
     * through bindUi, load the list and strip, and show the group picker in multi-select mode.
     */
    @Override
    public void bindViewModel(AddParticipantFragmentVM viewModel)
    {

        this.viewModel = viewModel;
        if (rootView != null){
            viewModel.bindUi(this);

            loadContacts();
            setGroupVisible(viewModel.isMultiSelect());
        }
    }

    private void setGroupVisible(boolean visible) {
        int v;
        if ( visible){
            v = View.VISIBLE;
        }
        else {
            v = View.GONE;
        }
        // The group picker and the divider under it are shown or hidden together.
        ViewUtils.setVisibilityRestoringAlpha(selectGroupView,v);
        ViewUtils.setVisibilityRestoringAlpha(dividerView, v);
    }

    private void loadContacts(){

        setupContactList();
        updateSelectedViews(0);
    }

    private void filterContacts(String newText)
    {
        // Before contacts are loaded there is no adapter and the text is ignored. Empty text
        // restores the full wrapper list, and any other text shows the view model's search
        // results.
        if (adapter != null) {
            if (newText.isEmpty()) {
                adapter.setWrappers(viewModel.getContactWrappers());

            }
            else {
                adapter.setWrappers(viewModel.search(newText));
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUiRefresh()
    {
        // A refresh from the view model is dropped while none is bound.
        if (viewModel != null) {
            refreshSelection(0);
        }
    }

    @Override
    protected boolean onBackKeyPressed()
    {
        KeyboardUtils.hideKeyboard(inputEditText);
        // The keyboard is hidden in either case. When handleBackKey() is true the key press is
        // consumed; otherwise default handling applies.
        return viewModel != null && viewModel.handleBackKey()?true: super.onBackKeyPressed();
    }
}
