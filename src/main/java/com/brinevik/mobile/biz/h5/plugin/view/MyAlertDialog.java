/*
 * Builds a centered alert dialog from a fixed layout that holds a title, a scrollable message and
 * up to two text buttons separated by a divider image. Callers chain setters on the Builder, which
 * only store values, and then call create(). create() makes a new dialog, looks up its views,
 * applies colors, sizes and texts, hides whatever was left unset and wires the click listeners.
 * When no button text is given at all, a single confirm button that dismisses the dialog is shown
 * instead. Each create() call yields a fresh dialog, so one builder can produce several.
 */
package com.brinevik.mobile.biz.h5.plugin.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.mobile.biz.h5.R;
import com.brinevik.mobile.framework.utils.StringUtil;

public class MyAlertDialog extends Dialog {

    public MyAlertDialog(Context context) {
        super(context);
    }

    public MyAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters only record values, and no view is touched until create(). Unset strings stay null
     * and unset sizes stay 0, and create() treats both as "not given".
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private int gravity = -9876;// -9876 表示未设置
        private String positiveButtonText;
        private String negativeButtonText;
        private String negativeButtonColor;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;
        private DialogInterface.OnKeyListener onKeyListener;

        /**
         * create() assigns these from the dialog's layout, so after several create() calls they
         * refer to the views of the most recent dialog.
         */
        private TextView titleTV;
        private TextView messge;
        private TextView positiveBtn;
        private TextView negitiveBtn;
        private ImageView imageViewShuXian;

        private String positiveButtonColor;
        private String titleColor;
        private String messageColor;
        private float positiveButtonSize;
        private float titleSize;
        private float negativeButtonSize;
        private float messageSize;
        private boolean titleBlode = true;//默认粗体
        private int height = 0;
        private int width = 0;



        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setTitleStyle(boolean bold){
            this.titleBlode = bold;
            return this;
        }

        @Deprecated
        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        @Deprecated
        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        /**
         * One color string is applied to both buttons. It must be a form Color.parseColor accepts,
         * such as "#FF0000", or create() throws IllegalArgumentException; null or empty keeps the
         * layout's colors.
         */
        public Builder setColor(String color) {
            negativeButtonColor = color;
            positiveButtonColor = color;
            return this;
        }
        /**
         * The size goes to TextView.setTextSize(float), so it is in scaled pixels (sp); 0 keeps
         * the layout's size.
         */
        public Builder setSize(float size) {
            negativeButtonSize = size;
            positiveButtonSize = size;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Besides the key listener, this also stores positiveButtonText, so whichever of this and
         * setPositiveButton is called later decides the positive text.
         */
        public Builder setOnKeyListener(String positiveButtonText, DialogInterface.OnKeyListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.onKeyListener = listener;
            return this;
        }

        /**
         * create() only forwards clicks to this listener with BUTTON_POSITIVE; the forwarding
         * itself does not dismiss the dialog.
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * 设置提示信息的对齐方式，未设置时不修改
         *
         * @param gravity
         */
        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * 创建弹框
         */
        public MyAlertDialog create() {
            final MyAlertDialog myAlertDialog = new MyAlertDialog(context);
            // The content view must be set before the findViewById calls below, because they
            // search this layout.
            myAlertDialog.setContentView(R.layout.zjrcu_new_myalertdialog);
            // Gravity is written straight into the window's attributes object, and CENTER places
            // the dialog in the middle of the screen.
            myAlertDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

            titleTV = (TextView) myAlertDialog.findViewById(R.id.title);
            messge = (TextView) myAlertDialog.findViewById(R.id.messge);
            // Lets a message longer than the view scroll inside it.
            messge.setMovementMethod(new ScrollingMovementMethod());

            if (gravity != -9876) {
                messge.setGravity(gravity);
            }

            positiveBtn = (TextView) myAlertDialog.findViewById(R.id.positiveBtn);
            negitiveBtn = (TextView) myAlertDialog.findViewById(R.id.nagetiveBtn);
            imageViewShuXian = (ImageView) myAlertDialog.findViewById(R.id.imageshuxian);

            if (positiveButtonColor != null && !positiveButtonColor.equals("")) {
                positiveBtn.setTextColor(Color.parseColor(positiveButtonColor));
            }

            if (negativeButtonColor != null && !negativeButtonColor.equals("")) {
                negitiveBtn.setTextColor(Color.parseColor(negativeButtonColor));
            }

            if (positiveButtonSize != 0) {
                positiveBtn.setTextSize(positiveButtonSize);
            }

            if (negativeButtonSize != 0) {
                negitiveBtn.setTextSize(negativeButtonSize);
            }

            if (StringUtil.isNotEmpty(title)) {
                titleTV.setVisibility(View.VISIBLE);
                titleTV.setText(title);
                // This only clears fake bold; with the default true, the title keeps whatever
                // paint styling the layout gives it.
                if(!titleBlode) {
                    titleTV.getPaint().setFakeBoldText(false);
                }
            } else {
                titleTV.setVisibility(View.GONE);
            }

            if (StringUtil.isNotEmpty(message)) {
                messge.setVisibility(View.VISIBLE);
                messge.setText(message);
                messge.clearFocus();
                messge.setClickable(false);
                messge.setLongClickable(false);
            } else {
                messge.setVisibility(View.GONE);
                // With no message, a visible title is stretched (full width, height 0, weight 1)
                // to take the space the message would use. The cast requires the title's layout
                // params to be LinearLayout ones.
                if (titleTV.getVisibility() == View.VISIBLE){
                    LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) titleTV.getLayoutParams();
                    linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    linearParams.height = 0;
                    linearParams.weight=1.0f;
                    titleTV.setLayoutParams(linearParams);
                }
            }

            // Each missing button text hides that button and the divider, so the divider shows
            // only when both texts are given. Example: giving only a negative text leaves one
            // button and no divider.
            if (positiveButtonText != null && !"".equals(positiveButtonText)) {
                positiveBtn.setText(positiveButtonText);
            } else {
                imageViewShuXian.setVisibility(View.GONE);
                positiveBtn.setVisibility(View.GONE);
            }

            if (negativeButtonText != null && !"".equals(negativeButtonText)) {
                negitiveBtn.setText(negativeButtonText);
            } else {
                imageViewShuXian.setVisibility(View.GONE);
                negitiveBtn.setVisibility(View.GONE);
            }

            // Null and "" both count as empty, the same test as the two checks above.
            boolean isNullOfPositive = positiveButtonText == null || "".equals(positiveButtonText);
            boolean isNullOfNegative = negativeButtonText == null || "".equals(negativeButtonText);
            // With neither text given, a lone positive button labelled 确定 is shown. It closes the
            // dialog unless a positive listener was set, which then replaces that below.
            if (isNullOfPositive && isNullOfNegative) {
                imageViewShuXian.setVisibility(View.GONE);
                positiveBtn.setText("确定");
                positiveBtn.setVisibility(View.VISIBLE);
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        myAlertDialog.dismiss();
                    }
                });
            }

            // Clicks are forwarded with the dialog itself and BUTTON_POSITIVE, so a listener that
            // wants the dialog closed must call dismiss on it.
            if (positiveButtonClickListener != null) {
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        positiveButtonClickListener.onClick(myAlertDialog,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            // Without a negative listener, the negative button gets no click handler here.
            if (negativeButtonClickListener != null) {
                negitiveBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(myAlertDialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            // A null listener, when none was set, keeps the dialog's default key handling.
            myAlertDialog.setOnKeyListener(onKeyListener);
            return myAlertDialog;
        }
    }
}
