package com.velrizo.detail.vm;

import android.app.Activity;
import android.content.Intent;

import com.velrizo.R;
import com.velrizo.base.IUI;
import com.velrizo.base.IViewModel;
import com.velrizo.base.data.CentralDataPivot;
import com.velrizo.base.utils.ResUtils;
import com.velrizo.base.utils.StringUtils;
import com.velrizo.base.widget.AlertDialog;
import com.velrizo.base.widget.InformAlertDialog;
import com.velrizo.base.widget.dialog.AlertDialogVM;
import com.velrizo.detail.activity.MemoEditActivity;

public class MemoEditViewModel implements IViewModel {

    private MemoEditActivity activity;

    private AlertDialogVM unsavedChangesDialog;

    private String originalContent;

    /**
     * 绑定View对象
     */
    @Override
    public void bindUi(IUI ui) {
        this.setActivity((MemoEditActivity) ui);
    }

    /**
     * 获取绑定的View
     *
     * @return 绑定的View
     */
    @Override
    public IUI getUi() {
        return getActivity();
    }

    public void trySave(String content) {
        // Any local file or content URI left in the text counts as an image not yet uploaded, so
        // nothing is saved and the editor stays open.
        if(content.contains("file://") || content.contains("content://")){
            InformAlertDialog.show(getActivity(), "有图片仍未上传，请稍后重试");

        }else{
            //没有图片没有上传, 则直接保存
            doSave(content);
        }
    }

    private void doSave(String content){
        // Only a changed text gives RESULT_OK, and the original is updated before storing so the
        // receiver reads the saved text through getOriginalContent; the editor closes in both
        // branches.
        if (!StringUtils.equalsSafely(getOriginalContent(), content)) {
            setOriginalContent(content);
            int token = CentralDataPivot.storeData(this);
            Intent intent = new Intent();
            intent.putExtra("intent_key_data_token", token);
            getActivity().setResult(Activity.RESULT_OK, intent);

        } else {
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().close();
    }

    public String getOriginalContent() {
        return originalContent;
    }

    public void setOriginalContent(String originalContent) {
        this.originalContent = originalContent;
    }

    public void setActivity(MemoEditActivity activity) {
        this.activity = activity;
    }

    public MemoEditActivity getActivity() {
        return activity;
    }

    @Override
    public void release() {
        if (activity != null) {
            activity.onUiRefresh();
        }
    }

    public void onClose() {
        // Unchanged text closes at once; otherwise the cached prompt offers save, cancel or leave
        // without saving.
        if (StringUtils.equalsSafely(getActivity().getContent(), getOriginalContent())) {
            getActivity().close();
        } else {
            getActivity().showAlertDialog( getUnsavedChangesDialog() );
        }
    }

    public AlertDialogVM getUnsavedChangesDialog() {
        // The dialog is built once and reused; Save reruns trySave on the current text, so the
        // upload check applies again, and the neutral button closes without saving.
        if (unsavedChangesDialog == null) {
            unsavedChangesDialog = new AlertDialogVM()
                    .setCancelable(true)
                    .setTitle("提示")
                    .setMessage("您的个人备忘已经修改，需要保存吗？")
                    .setPositiveButtonText(ResUtils.getString(R.string.save),
                            (dialog, input) -> trySave(getActivity().getContent() ))
                    .setNegativeButtonText(ResUtils.getString(R.string.cancel))
                    .setNeutralButton( new AlertDialogVM.AlertDialogButtonVM(ResUtils.getString(R.string.save_none), (dialog, input)->getActivity().close()));
        }
        return unsavedChangesDialog;
    }
}
