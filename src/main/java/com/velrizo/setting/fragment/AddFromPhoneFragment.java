/*
 * Screen for adding friends from the phone's contacts, with a keyword box, a scrolling contact
 * list and a letter side bar. The view model can be set before the view exists and is then bound
 * at the end of createContentView. Binding attaches the view model's adapter to the list and
 * triggers onUiRefresh. Keyword edits call refreshContacts or searchContacts, and side-bar letters
 * call scrollToSection. The public scrollToPosition, setIndexLetters and setProgressVisibility act
 * on views created in createContentView, so they need that method to have run first.
 */
package com.velrizo.setting.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velrizo.R;
import com.velrizo.base.BaseFragment;
import com.velrizo.base.IFragment;
import com.velrizo.message.widgets.OverScrollListView;
import com.velrizo.setting.vm.AddFromPhoneViewModel;
import com.velrizo.setting.widget.SideBar;

import java.util.List;

/**
 * 描述：从手机通讯录添加好友页面。列表、搜索与索引都交给AddFromPhoneViewModel。
 */
public class AddFromPhoneFragment extends BaseFragment implements IFragment<AddFromPhoneViewModel> {

    private AddFromPhoneViewModel viewModel;
    private ImageView backButton;
    private EditText keywordInput;
    private OverScrollListView listView;
    private TextView emptyView;
    private SideBar sideBar;
    private TextView sidebarHint;
    private ProgressBar progressBar;

    /**
     * Only stores the model and never binds it. If the view already exists, nothing changes until
     * createContentView runs again.
     */
    public void setViewModel(AddFromPhoneViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Nullable
    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting_add_from_phone, container, false);
        backButton = (ImageView) view.findViewById(R.id.iv_back);
        keywordInput = (EditText) view.findViewById(R.id.et_keyword);
        listView = (OverScrollListView) view.findViewById(R.id.lv_contacts);
        emptyView = (TextView) view.findViewById(R.id.tv_empty);
        sideBar = (SideBar) view.findViewById(R.id.sb_contacts);
        sidebarHint = (TextView) view.findViewById(R.id.tv_sidebar_hint);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        sideBar.setTextView(sidebarHint);
        // The listeners check viewModel for null themselves, so they can be installed before any
        // model is bound.
        setListeners();
        if (viewModel != null) {
            bindViewModel(viewModel);
        }
        return view;
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromActivity();
            }
        });

        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed first, so input of only spaces such as "  " counts as empty and calls
                // refreshContacts instead of searchContacts.
                String keyword = s.toString().trim();
                if (viewModel == null) {
                    return;
                }
                if (TextUtils.isEmpty(keyword)) {
                    viewModel.refreshContacts();
                } else {
                    viewModel.searchContacts(keyword);
                }
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                // Empty letters from the side bar are ignored, as are touches made before a model
                // is set.
                if (viewModel != null && !TextUtils.isEmpty(s)) {
                    viewModel.scrollToSection(s);
                }
            }
        });
    }

    @Override
    public void bindViewModel(AddFromPhoneViewModel viewModel) {
        this.viewModel = viewModel;
        viewModel.bindUi(this);
        // The list shows the view model's own adapter rather than one created here.
        listView.setAdapter(viewModel.getAdapter());
        onUiRefresh();
    }

    @Override
    public void onUiRefresh() {
        // The view model may finish loading before the view exists; the view binds it then.
        if (listView == null || viewModel == null) {
            return;
        }
        // Reapplies the current keyword on each refresh, so an active search is kept rather than
        // replaced by the full list.
        String keyword = keywordInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            viewModel.refreshContacts();
        } else {
            viewModel.searchContacts(keyword);
        }
        // The empty hint's visibility comes straight from the view model as a View visibility
        // constant.
        emptyView.setVisibility(viewModel.getEmptyVisibility());
    }

    public void scrollToPosition(int position) {
        listView.setSelection(position);
    }

    public void setIndexLetters(List<String> letters) {
        sideBar.setLetters(letters);
    }

    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }
}
