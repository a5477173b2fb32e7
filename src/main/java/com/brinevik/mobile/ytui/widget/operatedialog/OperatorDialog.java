/*
 * Shows a full-width list of choices at the bottom of the screen and reports which one the user
 * picked. The caller builds it with an activity, the items and a listener, can set a cancel
 * listener, and then calls showDialog. showDialog inflates the layout, binds the items through an
 * ArrayAdapter that shows each item's toString, and creates and shows the Dialog. Tapping a row
 * dismisses the dialog and passes that item to onSelectOperator, and the cancel button dismisses
 * it and calls onCancel. A touch outside or Back cancels the dialog and reaches only the separate
 * cancel listener.
 */
package com.brinevik.mobile.ytui.widget.operatedialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.brinevik.mobile.ui.R;

import java.util.List;

public class OperatorDialog<T extends OperatorVo> implements AdapterView.OnItemClickListener {
    private Activity activity;
    private Dialog dialog;
    private List<T> items;
    private OperatorListener<T> listener;   //操作界面中的操作事件监听
    private DialogInterface.OnCancelListener cancelListener;

    public OperatorDialog(Activity activity, List<T> items, OperatorListener<T> listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.dialog.dismiss();
        T selectedItem = this.items.get(position);
        if (this.listener != null) {
            this.listener.onSelectOperator(selectedItem);
        }
    }

    /**
     * Call this before showDialog, which reads the field once when it sets up the Dialog. The
     * listener fires for outside touches and Back, not for the cancel button, which dismisses
     * rather than cancels.
     */
    public void setDialogancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void showDialog() {
        View contentView = this.activity.getLayoutInflater().inflate(
                R.layout.operator_dialog, null);
        ListView listView = contentView.findViewById(R.id.listView);
        ArrayAdapter<OperatorVo> adapter = new ArrayAdapter(this.activity,
                R.layout.operator_dialog_item, R.id.tvOperatorName, this.items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        Button cancelBtn = contentView.findViewById(R.id.button_cancle_three);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OperatorDialog.this.dialog.dismiss();
                if (OperatorDialog.this.listener != null) {
                    OperatorDialog.this.listener.onCancel();
                }
            }
        });

        // The sheet spans the width and sits at the bottom of the screen.
        this.dialog = new Dialog(this.activity, R.style.TranslucentNoFrameDialogStyle);
        this.dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = this.dialog.getWindow();
        window.setWindowAnimations(R.style.bottom_show_dialog_anim_style);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        this.dialog.onWindowAttributesChanged(lp);
        this.dialog.setCanceledOnTouchOutside(true);
        if (this.cancelListener != null) {
            this.dialog.setOnCancelListener(this.cancelListener);
        }
        this.dialog.show();
    }

    public interface OperatorListener<Q extends OperatorVo> {
        void onSelectOperator(Q operator);

        void onCancel();
    }
}
