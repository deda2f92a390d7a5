/*
 * Shows repeat choices for an event: a list of preset options that leaves out the current repeat
 * type, and a row that slides in a nested SetCustomRepeatFragment. onCreateView reads a RepeatMode
 * and event date from the arguments, then binds views, loads animations and sets listeners before
 * refreshView, since each later step uses what the earlier ones created. Choices go back through
 * OnInformationSetListener as a Bundle holding the RepeatMode under KEY_REPEAT_MODE, and a custom
 * fragment's result is passed on as it comes.
 */
package com.velrizo.editevent.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.calendar.utils.RepeatMode;
import com.velrizo.editevent.listener.OnInformationSetListener;

import java.util.ArrayList;
import java.util.List;

public class SetRepeatFragment extends Fragment {
    /**
     * These keys name entries both in this fragment's arguments and in the result bundles, and the
     * same keys are passed on to the custom fragment.
     */
    public static final String KEY_REPEAT_MODE = "repeat_mode";

    public static final String KEY_EVENT_DATE = "event_date";

    public static final String KEY_REPEAT = "repeat";

    //普通重复设置界面
    LinearLayout mainLayout;//普通重复设置的视图容器

    FrameLayout customContainer;//自定义重复设置的容器

    RelativeLayout headerLayout;

    ImageView leftIcon;

    ImageView arrowIcon;

    ListView optionList;

    TextView selectedText;

    RelativeLayout customRow;


    //自定义重复设置界面
    SetCustomRepeatFragment customFragment;//自定义重复设置的fragment实例

    //动画
    Animation enterCustomAnim;
    Animation exitCustomAnim;
    Animation enterMainAnim;
    Animation exitMainAnim;

    //路由回调接口
    OnInformationSetListener informationListener = null;

    RepeatMode repeatMode;

    OptionsAdapter optionsAdapter;

    String[] options;

    long eventDate;

    /**
     * The custom fragment calls onCustomRepeatSet with its result, which is forwarded to
     * informationListener, and onCustomRepeatClosed, which plays the slide-back animations.
     */
    public interface OnCustomRepeatSetListener {
        void onCustomRepeatSet(Bundle result);

        void onCustomRepeatClosed();
    }

    /**
     * 加载动画
     */
    public void loadAnimations() {

        //进行切换  自定义重复的切换动画
        enterCustomAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_translate_enter_right);
        exitCustomAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_translate_exit_right);


        //在主界面上的切换动画
        enterMainAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_translate_enter_left);
        exitMainAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_translate_exit_left);


        // The custom container becomes visible when its enter animation starts, but the main
        // layout is hidden only when it ends, so both stay on screen while they slide.
        enterCustomAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                customContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mainLayout.setVisibility(View.GONE);
            }

        });

        // On exit the main layout is shown at the start, and the custom container is hidden at the
        // end.
        exitCustomAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mainLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {


            }

            @Override
            public void onAnimationEnd(Animation animation) {
                customContainer.setVisibility(View.GONE);
                // Removes whichever fragment the last custom-row click stored in customFragment,
                // so the next click adds a new instance.
                getFragmentManager().beginTransaction().remove(customFragment).commit();
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_repeat, container, false);

        Bundle args = this.getArguments();
        // Without arguments eventDate stays 0 and repeatMode stays null until the check below.
        if (args != null) {
            this.repeatMode = (RepeatMode) args.getSerializable(KEY_REPEAT_MODE);
            this.eventDate = args.getLong(KEY_EVENT_DATE);
        }

        // A missing or null repeat mode is replaced by a default RepeatMode, so later code can
        // read repeatType without a null check.
        if (this.repeatMode == null) {
            this.repeatMode = new RepeatMode();
        }

        // Must run before bindViews, because the adapter is built from options and from
        // repeatMode.repeatType.
        options = getResources().getStringArray(R.array.array_set_repeat);

        bindViews(view);
        loadAnimations();
        setListeners();

        refreshView();


        return view;
    }

    private void bindViews(View view) {

        mainLayout = (LinearLayout) view.findViewById(R.id.layout_repeat_main);
        //自定义重复设置的容器
        customContainer = (FrameLayout) view.findViewById(R.id.layout_set_custom_repeat_container);


        // The first click listener only reports a cancel. The second sends the current repeatMode
        // back unchanged.
        final TopBarViewModel topBarViewModel = TopBarViewModel.Factory.create(
                R.drawable.ic_back_green,
                getString(R.string.set_repeat_title),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (informationListener != null) {
                            informationListener.onCancel();
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle result = new Bundle();
                        result.putSerializable(KEY_REPEAT_MODE, repeatMode);
                        if (informationListener != null) {
                            informationListener.onInformationSet(result);
                        }
                    }
                });

        TopBar topBar = (TopBar) view.findViewById(R.id.topbar_repeat);
        topBar.bindViewModel(topBarViewModel);


        headerLayout = (RelativeLayout) view.findViewById(R.id.layout_header);
        leftIcon = (ImageView) view.findViewById(R.id.iv_font_custom_repeat);

        arrowIcon = (ImageView) view.findViewById(R.id.iv_arrow_custom_icon);

        optionList = (ListView) view.findViewById(R.id.lv_repeat_options);

        customRow = (RelativeLayout) view.findViewById(R.id.layout_custom_repeat);

        selectedText = (TextView) view.findViewById(R.id.tv_select_repeat);

        // The adapter drops the current repeat type from the list once, when it is built.
        optionsAdapter = new OptionsAdapter(this, getActivity(), options);
        optionList.setAdapter(optionsAdapter);
    }


    private void setListeners() {
        customRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click makes a new custom fragment, seeded with the current repeatMode and
                // eventDate.
                customFragment = new SetCustomRepeatFragment();

                Bundle args = new Bundle();
                args.putSerializable(KEY_REPEAT_MODE, repeatMode);
                args.putLong(KEY_EVENT_DATE, eventDate);
                customFragment.setArguments(args);

                customFragment.setListener(new OnCustomRepeatSetListener() {

                    @Override
                    public void onCustomRepeatSet(Bundle result) {
                        if (informationListener != null) {
                            informationListener.onInformationSet(result);
                        }
                    }

                    @Override
                    public void onCustomRepeatClosed() {
                        //执行动画
                        customContainer.startAnimation(exitCustomAnim);
                        mainLayout.startAnimation(enterMainAnim);
                    }
                });
                // The fragment is added to the container first, and then the container and the
                // main layout start their opposite slides.
                getFragmentManager().beginTransaction().add(R.id.layout_set_custom_repeat_container, customFragment).commit();

                //执行动画
                customContainer.startAnimation(enterCustomAnim);
                mainLayout.startAnimation(exitMainAnim);
            }
        });

        optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list skips the current mode, so positions at or after it are shifted by one
                if (i < repeatMode.repeatType) {
                    // Example: with five options and repeatType 2 the list shows options 0, 1, 3
                    // and 4. Position 1 maps to type 1 and position 2 maps to type 3. When
                    // repeatType is at least options.length (a custom mode), nothing was left out
                    // and every position maps to itself.
                    repeatMode.setRepeatType(i);
                } else {
                    repeatMode.setRepeatType(i + 1);
                }

                // A tap reports the choice at once, without waiting for the top bar's confirm
                // action.
                Bundle result = new Bundle();
                result.putSerializable(KEY_REPEAT_MODE, repeatMode);
                if (informationListener != null) {
                    informationListener.onInformationSet(result);
                }
            }
        });

    }

    private void refreshView() {

        // A repeat type past the end of the preset array is treated as custom, so RepeatMode's own
        // description is shown instead.
        if (repeatMode.repeatType < options.length) {
            selectedText.setText(options[repeatMode.repeatType]);
        } else {
            selectedText.setText(repeatMode.getDescription());
        }

        // This only redraws rows. The item list keeps the filtering done when the adapter was
        // built.
        optionsAdapter.notifyDataSetChanged();
        optionList.setVisibility(View.VISIBLE);
    }

    /**
     * Returns this so it can be chained after construction. Until it is set, every callback above
     * is skipped.
     */
    public SetRepeatFragment setInformationListener(OnInformationSetListener listener) {
        this.informationListener = listener;
        return this;
    }


    /**
     * List adapter over the preset option labels. It reads the owning fragment's repeatMode, so
     * that must be set before the adapter is created.
     */
    static class OptionsAdapter extends BaseAdapter {

        SetRepeatFragment fragment;

        Context context;

        List<String> items;

        LayoutInflater inflater;

        public OptionsAdapter(SetRepeatFragment fragment, Context context, String[] items) {
            this.items = new ArrayList<>();
            this.fragment = fragment;
            this.context = context;

            inflater = LayoutInflater.from(context);

            // Example: five labels with repeatType 1 leave four items. If repeatType matches no
            // index, all labels are kept.
            for (int i = 0; i < items.length; i++) {
                if (this.fragment.repeatMode.repeatType != i) {
                    this.items.add(items[i]);
                }
            }

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is the position in the filtered list, not the repeat type; the click handler
            // does that shift.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view, and its label is
                // cached in a ViewHolder tag so reused rows skip findViewById.
                convertView = inflater.inflate(R.layout.repeat_option_item, null);
                viewHolder = new ViewHolder(this);
                viewHolder.label = (TextView) convertView.findViewById(R.id.txt_repeat_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }


            viewHolder.label.setText(items.get(i));

            return convertView;
        }

        public static class ViewHolder {

            final OptionsAdapter adapter;

            TextView label;

            public ViewHolder(OptionsAdapter adapter) {
                this.adapter = adapter;
            }
        }
    }
}
