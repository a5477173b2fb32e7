/*
 * Builds the same centered dialog as MyAlertDialog, with a title, a message and two buttons, but
 * can turn ranges of the message into colored, tappable links. Callers pass a response callback to
 * the Builder constructor, describe the links with setJumpMessage and setJumpFunc, and then call
 * create(). create() makes a fresh dialog, styles the title, message and buttons and shows or
 * hides each, then adds one clickable, colored span per link entry. Tapping a link sends a string
 * taken from jumpFunc to the callback. Button clicks go to the DialogInterface listeners as usual.
 */
package com.brinevik.mobile.biz.h5.plugin.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinevik.mobile.biz.h5.R;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyJumpAlertDialog extends Dialog {

    public MyJumpAlertDialog(Context context) {
        super(context);
    }

    public MyJumpAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters only store values, and create() reads them all at once. Call order matters only
     * where two setters write the same field: setOnKeyListener and setPositiveButton both write
     * positiveButtonText.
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
        private DialogInterface.OnClickListener jumpMessageClickListener;
        /**
         * Receives the jump string when a link in the message is tapped; it is set only through
         * the constructor.
         */
        private WVJBResponseCallback wvjbResponseCallback;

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
        /**
         * Each entry is a JSON object: StartLoc and EndLoc are character offsets into the message,
         * and Color is a string for Color.parseColor.
         */
        private JSONArray jumpMessage;
        /**
         * The link spans read this field when tapped, not during create(), so a later setJumpFunc
         * call still changes what an already built dialog sends.
         */
        private String jumpFunc;
        private boolean titleBlode = true;//默认粗体
        private int height = 0;
        private int width = 0;


        public Builder(Context context, WVJBResponseCallback wvjbResponseCallback) {
            this.wvjbResponseCallback = wvjbResponseCallback;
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
         * One color is applied to both buttons. Null or empty keeps the layout's colors; any other
         * value must parse with Color.parseColor.
         */
        public Builder setColor(String color) {
            negativeButtonColor = color;
            positiveButtonColor = color;
            return this;
        }
        /**
         * The size is in sp, as TextView.setTextSize(float) takes it; 0 keeps the layout's size.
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
         * This also sets positiveButtonText, so a later call replaces the text given to
         * setPositiveButton, and the reverse.
         */
        public Builder setOnKeyListener(String positiveButtonText, DialogInterface.OnKeyListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.onKeyListener = listener;
            return this;
        }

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
         * 提示信息跳转,高亮显示
         *
         * @param jumpMessage
         */
        public Builder setJumpMessage(JSONArray jumpMessage) {
            this.jumpMessage = jumpMessage;
            return this;
        }

        public Builder setJumpFunc(String jumpFunc) {
            this.jumpFunc = jumpFunc;
            return this;
        }

        /**
         * 创建弹框
         */
        public MyJumpAlertDialog create() {
            final MyJumpAlertDialog myAlertDialog = new MyJumpAlertDialog(context);
            myAlertDialog.setContentView(R.layout.zjrcu_new_myalertdialog);
            // CENTER, set on the window's attributes object, keeps the dialog in the middle of the
            // screen.
            myAlertDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

            titleTV = (TextView) myAlertDialog.findViewById(R.id.title);
            messge = (TextView) myAlertDialog.findViewById(R.id.messge);
            // The message starts with plain scrolling; the loop below switches it to
            // LinkMovementMethod once a link span has been added.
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
                if(!titleBlode) {
                    titleTV.getPaint().setFakeBoldText(false);
                }
            } else {
                titleTV.setVisibility(View.GONE);
            }

            if (StringUtil.isNotEmpty(message)) {
                messge.setVisibility(View.VISIBLE);
                messge.clearFocus();
                messge.setClickable(false);
                messge.setLongClickable(false);


                // The message is held in a SpannableStringBuilder so that link and color spans can
                // be laid over ranges of its characters.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(message);

                // 每一段可点击文字对应 jumpFunc 中以 ^ 分隔的同序号回调
                for (int i = 0; jumpMessage != null && i < jumpMessage.length(); i++) {
                    try {
                        // The index is copied into a final local because the anonymous span must
                        // capture a fixed value, while i keeps changing.
                        final int jumpIndex = i;
                        JSONObject range = jumpMessage.getJSONObject(i);
                        // optInt yields 0 for a missing key. The offsets must satisfy 0 ≤ StartLoc
                        // ≤ EndLoc ≤ message length, or setSpan throws IndexOutOfBoundsException.
                        // Example: for the message 查看协议, StartLoc 2 and EndLoc 4 cover 协议.
                        final int startLoc = range.optInt("StartLoc");
                        final int endLoc = range.optInt("EndLoc");
                        // Color must be a string Color.parseColor accepts, such as "#3366FF"; only
                        // JSONException is caught below.
                        final String color = range.optString("Color");
                        builder.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // With ^ present, entry i gets the i-th piece: jumpFunc "a^b"
                                // sends "a" for entry 0 and "b" for entry 1. The caret is escaped
                                // because split takes a regex, where ^ is an anchor. Without ^,
                                // every link sends the whole string.
                                if (jumpFunc.contains("^")) {
                                    String[] jumpFuncs = jumpFunc.split("\\^");
                                    wvjbResponseCallback.onCallback(jumpFuncs[jumpIndex]);
                                } else {
                                    wvjbResponseCallback.onCallback(jumpFunc);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setUnderlineText(false);
                            }
                        }, startLoc, endLoc, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        // The color span covers the same StartLoc to EndLoc range as the clickable
                        // span, so the colored text is exactly the tappable text.
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), startLoc, endLoc, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                        // LinkMovementMethod is what delivers taps to ClickableSpan.onClick. It
                        // extends ScrollingMovementMethod, so long messages still scroll.
                        messge.setMovementMethod(LinkMovementMethod.getInstance());
                        messge.setText(builder);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This final setText also covers the case where no link entry was applied.
                messge.setText(builder);
            } else {
                messge.setVisibility(View.GONE);
                // With the message hidden, a visible title grows to fill its space through height
                // 0 and weight 1. The cast requires the title's layout params to be LinearLayout
                // ones.
                if (titleTV.getVisibility() == View.VISIBLE){
                    LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) titleTV.getLayoutParams();
                    linearParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    linearParams.height = 0;
                    linearParams.weight=1.0f;
                    titleTV.setLayoutParams(linearParams);
                }
            }

            // Hiding either button also hides the divider, so the divider appears only when both
            // texts are given.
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

            // Clicks are passed on with this dialog and the matching BUTTON_ constant, and neither
            // forwarder dismisses the dialog.
            if (positiveButtonClickListener != null) {
                positiveBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        positiveButtonClickListener.onClick(myAlertDialog,
                                DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }

            if (negativeButtonClickListener != null) {
                negitiveBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        negativeButtonClickListener.onClick(myAlertDialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }

            // A null key listener leaves the dialog's default key handling in place.
            myAlertDialog.setOnKeyListener(onKeyListener);
            return myAlertDialog;
        }

    }
}
