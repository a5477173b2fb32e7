/*
 * Bottom-anchored dialog that wraps a body from a subclass with OK and Cancel buttons and tells an
 * optional listener when it is shown. The constructor inflates the panel, asks the subclass for
 * its body through createPickerView, then runs initData and initAction. These hooks therefore run
 * before any subclass constructor body. Closing goes through the abstract
 * hidePicker(PickerHideState): OK passes OK, while Cancel, the no-argument hidePicker and outside
 * touches in non-modal mode pass CANCEL. modalMode chooses between a modal window that the dialog
 * cancels on an outside touch and a non-modal one that lets touches through.
 */
package com.brinevik.mobile.ytui.widget.datapicker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.ui.R;

/***
 * 继承后的布局路径为：contentLayout
 *
 */
public abstract class YTBasePicker extends Dialog {
    private static final String TAG = "YTBasePicker";
    protected Context mContext;
    private View panelView;
    protected PickerSelectedListener selectedListener;
    protected PickerStateListener stateListener;
    private FrameLayout titleLayout;
    private FrameLayout contentLayout;
    private Button okButton;
    private Button cancelButton;
    /**
     * Already true when updateWindowLayout first runs in the constructor, because field
     * initializers run before the constructor body.
     */
    protected boolean modalMode = true;
    /**
     * While this is null, any outside touch in non-modal mode hides the picker. Once set, touches
     * inside its bounds do not hide it.
     */
    protected EditText editText;

    // ------------------------interface start------------------------

    public interface PickerSelectedListener {
        void selected(YTBasePicker picker, String selectedDate);
    }

    public interface PickerStateListener {
        void onShowPicker(YTBasePicker picker);

        void onHidePicker(YTBasePicker picker, PickerHideState state);
    }

    enum PickerHideState {
        OK, CANCEL
    }


    // ------------------------interface end------------------------

    public YTBasePicker(Context context) {
        this(context, R.style.TranslucentNoFrameDialogStyle);
    }

    public YTBasePicker(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        // This order is required: initAction uses the buttons that initView looks up.
        initView();
        initData();
        initAction();
    }

    protected abstract View createPickerView();

    /**
     * Empty hook that subclasses can override. It runs after the picker body exists.
     */
    protected void initData() {
    }

    protected abstract String getSelectedDate();
    
    protected abstract void hidePicker(PickerHideState state);
    
    protected void initAction() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the no-argument path, which logs and then passes CANCEL.
                hidePicker();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePicker(PickerHideState.OK);
            }
        });
    }

    protected void initView() {
        panelView = LayoutInflater.from(mContext).inflate(R.layout.datepicker_panel, null);
        titleLayout = (FrameLayout) panelView.findViewById(R.id.flayout_datepicker_title);
        contentLayout = (FrameLayout) panelView.findViewById(R.id.flayout_datepicker_content);
        cancelButton = (Button) titleLayout.findViewById(R.id.btnPickerCancel);
        okButton = (Button) titleLayout.findViewById(R.id.btnPickerOK);

        setContentView(panelView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The body from the subclass is added only after contentLayout has been found in the
        // panel.
        contentLayout.addView(createPickerView());
        getWindow().setWindowAnimations(R.style.bottom_show_dialog_anim_style);

        updateWindowLayout();
    }

    /**
     * 更新window的布局参数
     */
    private void updateWindowLayout() {
        Window window = getWindow();
        // These changes take effect only when setAttributes is called at the end.
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (!modalMode) {
            // Replaces the whole flag set. FLAG_NOT_TOUCH_MODAL lets outside touches reach the
            // windows behind, and FLAG_WATCH_OUTSIDE_TOUCH still sends an ACTION_OUTSIDE event to
            // onTouchEvent.
            windowParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            // onTouchEvent decides on an outside touch here, sparing the edit field.
            setCanceledOnTouchOutside(false);
        } else {
            // Assigning the flags also drops the non-modal flags if an earlier call set them.
            windowParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            setCanceledOnTouchOutside(true);
        }
        window.setAttributes(windowParams);
    }

    @Override
    public void show() {
        // Sends Dialog.show through showPicker so the state listener is called whichever method is
        // used.
        showPicker();
    }

    public void showPicker() {
        Logs.d(TAG, "showKeyboard");
        // The listener runs after super.show, so the window is already showing when onShowPicker
        // is called.
        super.show();
        if (stateListener != null) {
            stateListener.onShowPicker(this);
        }
    }

    public void hidePicker() {
        Logs.d(TAG, "hideKeyboard");
        hidePicker(PickerHideState.CANCEL);
    }

    public void setModalMode(boolean modal) {
        modalMode = modal;
        // Applies the change at once, so it works whether the picker is showing or not.
        updateWindowLayout();
    }

    public void setPickerSelectedListener(PickerSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setPickerStateListener(PickerStateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * 鼠标点击非编辑模式合法区域后，picker隐藏显示
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_OUTSIDE arrives only when FLAG_WATCH_OUTSIDE_TOUCH is set, which happens only in
        // non-modal mode.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            if (editText != null) {
                int[] location = new int[2];
                editText.getLocationOnScreen(location);
                // Example: editText at screen position (100,500), 300 wide and 80 high. A touch at
                // (250,540) lies inside its bounds and keeps the picker open. A touch at (50,540)
                // has x below 100 and hides it.
                if (event.getRawX() < location[0] || event.getRawX() > location[0] + editText.getWidth() || event.getRawY() < location[1] || event.getRawY() > location[1] + editText.getHeight()) {
                    hidePicker();
                }
            } else {
                hidePicker();
            }
        }
        // Every event, including an outside one that was just handled, is still passed on to
        // Dialog's own handling, and its result is returned.
        return super.onTouchEvent(event);
    }
}
