/*
 * Edits one note text held by an EditDescriptionFragmentVM. The root view is inflated once and
 * reused. Each time the content is created or the fragment is shown again, a delayed task focuses
 * the field and opens the keyboard. Close calls closeEditor and save passes the field text to
 * onTextChanged, and both cancel any pending keyboard task and hide the keyboard. onStart and
 * bindViewModel copy the view model's text into the field.
 */
package com.velrizo.editevent.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;

import com.velrizo.R;
import com.velrizo.base.BaseFragment;
import com.velrizo.base.IFragment;
import com.velrizo.base.utils.KeyboardUtils;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.ViewUtils;
import com.velrizo.base.widget.TopBar;
import com.velrizo.base.widget.topbar.TopBarViewModel;
import com.velrizo.editevent.vm.EditDescriptionFragmentVM;

public class EditDescriptionFragment extends BaseFragment implements IFragment<EditDescriptionFragmentVM>
{


    private View rootView;
    ScrollView scrollView;

    EditText noteEditText;


    private EditDescriptionFragmentVM viewModel;

    /**
     * 延迟显示键盘的任务
     */
    private Runnable showKeyboardTask;


    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        if (!hidden) {

            showKeyboardDelayed();
        }

    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState)
    {
        // Repeat calls return the same view with its text and listeners, skipping inflation and
        // setup.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_set_note, container, false);
            initViews(rootView);
            setupTouchListener();


        }
        showKeyboardDelayed();
        return rootView;
    }


    /**
     * Posts on rootView, so the view must already exist. After config_mediumAnimTime ms the task
     * runs only if the fragment is still visible. Each call replaces the stored task, so
     * dismissKeyboard can cancel only the latest one.
     */
    public void showKeyboardDelayed()
    {
        showKeyboardTask = new Runnable() {
            @Override
            public void run()
            {
                if (!isHidden()) {
                    showKeyboardTask = null;
                    noteEditText.requestFocus();
                    KeyboardUtils.showKeyboard(noteEditText);
                }

            }
        };
        rootView.postDelayed(showKeyboardTask,
                ResUtils.getInteger(R.integer.config_mediumAnimTime));

    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Copies the view model's text into the field each time the fragment starts.
        onUiRefresh();
    }

    @Override
    public void bindViewModel(EditDescriptionFragmentVM viewModel)
    {
        this.viewModel = viewModel;

        // Without a view the text is applied later, through onUiRefresh in onStart.
        if (rootView != null){
            setNoteText(viewModel.getText());
        }
    }

    private void setNoteText(String text)
    {
        ViewUtils.setTextIfChanged(noteEditText, text);
        // Places the cursor after the copied text so typing continues at the end.
        ViewUtils.moveCursorToEnd(noteEditText);
    }

    @Override
    public void onUiRefresh()
    {
        if (rootView == null || viewModel == null) return;
        setNoteText(viewModel.getText());
    }

    public EditDescriptionFragmentVM getViewModel()
    {
        return viewModel;
    }

    /**
     * Unlike bindViewModel, this only stores the view model and does not copy its text into the
     * field.
     */
    public void setViewModel(EditDescriptionFragmentVM viewModel)
    {
        this.viewModel = viewModel;
    }

    private void initViews(View rootView)
    {
        TopBar topBar = (TopBar) rootView.findViewById(R.id.cc_top_bar);

        TopBarViewModel vm = TopBarViewModel.Factory.create(R.drawable.icon_close_gray,
                getString(R.string.add_note), new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        if (viewModel != null) {
                            viewModel.closeEditor();
                        }
                        dismissKeyboard();
                    }
                }, new View.OnClickListener() {


                    @Override
                    public void onClick(View v)
                    {

                        if (viewModel != null) {
                            viewModel.onTextChanged(noteEditText.getText().toString());
                        }
                        dismissKeyboard();
                    }
                }
        );
        topBar.bindViewModel(vm);

        scrollView = (ScrollView) rootView.findViewById(R.id.sv_note_container);
        noteEditText = (EditText) rootView.findViewById(R.id.et_note);
    }

    /**
     * 触摸 ScrollView 时关闭键盘
     */
    private void setupTouchListener()
    {
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                hideNoteKeyboard();
                // Returning false leaves the touch to the ScrollView, so scrolling still works
                // while the keyboard closes.
                return false;
            }
        });
    }

    private void hideNoteKeyboard()
    {
        KeyboardUtils.hideKeyboard(noteEditText);
    }

    public void dismissKeyboard()
    {
        if (showKeyboardTask != null) {
            rootView.removeCallbacks(showKeyboardTask);
        }
        // Hides the keyboard for the activity's focused view, which may be another view than the
        // note field.
        KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
    }
}
