/*
 * A title-less SDK dialog with a message and one or two buttons, created through the nested
 * Builder. Builder collects text, listeners, type and an optional style id. create() copies these
 * into a new dialog and calls initView, which inflates the layout, fills in the message and button
 * labels with the given text or default strings, and wires the clicks. The setters must run before
 * initView, because later changes do not reach views already built. show() centres the window and
 * sizes it to its content before displaying it.
 */
package com.fennolor.sdk.plugin;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennolor.sdk.util.LogUtil;

public class SDKAlertDialog extends Dialog {

    private View mCustomContentView;
    private View.OnClickListener mPositiveButtonListener;
    private View.OnClickListener mNegativeButtonListener;
    private CharSequence mPositiveButtonText;
    private CharSequence mNegativeButtonText;
    private Context mContext;
    private CharSequence mMessage;
    private int mResId;
    //用类型值来代表回调类型，0则确认类型1为通知类型
    public enum AlertTypeValue {
        CONFIRM,    //确认类型[即两个按钮]
        ALERT       //通知类型[即单个按钮]
    }
    /**
     * Stays CONFIRM unless a type-taking constructor overrides it, so a dialog built without a
     * type shows both buttons.
     */
    private AlertTypeValue mType = AlertTypeValue.CONFIRM;  //默认为 确认 类型
    /**
     * The constructors are private, so dialogs come only from Builder. Each one drops the title
     * bar before any content view is set, because requestWindowFeature must come before
     * setContentView.
     */
    private SDKAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
    }
    private SDKAlertDialog(Context context, int resStyle) {
        super(context, resStyle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
    }
    /**
     * Chains to the base constructor first and then sets the type, which initView reads later.
     */
    private SDKAlertDialog(Context context, AlertTypeValue lValue) {
        this(context);
        mType = lValue;
    }
    private SDKAlertDialog(Context context, int resStyle, AlertTypeValue lValue) {
        this(context, resStyle);
        mType = lValue;
    }
    /**
     * 根据资源名称获取资源ID
     *
     * @param name 资源名称
     * @param type 资源类型
     * @return 资源ID
     */
    private int getResId(String name, String type) {
        // Looks the name up in the host app's package. getIdentifier returns 0 when no resource of
        // that name and type exists.
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }
    /***
     * Set the icon of the dialog
     *
     * @param resId
     */

    public void setIcon(int resId) {
        mResId = resId;
    }

    /**
     * Set the dialog message
     *
     * @param message
     */

    public void setMessage(CharSequence message) {
        mMessage = message;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Set the positive button
     *
     * @param positiveButtonText
     * @param listener
     */

    public void setPositiveButton(CharSequence positiveButtonText, View.OnClickListener listener) {
        mPositiveButtonText = positiveButtonText;
        mPositiveButtonListener = listener;
    }

    /**
     * Set the negative button
     *
     * @param negativeButtonText
     * @param listener
     */

    public void setNegativeButton(CharSequence negativeButtonText, View.OnClickListener listener) {
        mNegativeButtonText = negativeButtonText;
        mNegativeButtonListener = listener;
    }

    /**
     * Set a custom content view for the Dialog.
     *
     * @param view
     */

    public void setCustomContentView(View view) {
        mCustomContentView = view;
    }

    //初始化视图控件
    public void initView(int resContentId) {
        // This view is used only when no custom content view was set; see the choice at the end of
        // this method.
        View sdkView = LayoutInflater.from(mContext).inflate(resContentId, null); //加载布局文件
        TextView tvMsg = (TextView) sdkView.findViewById(FennoLorSDK.getResourceId("text_msg")); //提示文字
        Button positiveBtn = (Button) sdkView.findViewById(FennoLorSDK.getResourceId("button_positive")); //确定
        Button negativeBtn = (Button) sdkView.findViewById(FennoLorSDK.getResourceId("button_negative")); //取消

        // ALERT hides the negative button and clears the positive button's left margin, so the
        // single button is not pushed to one side. The cast requires the button's parent to be a
        // LinearLayout.
        if (mType == AlertTypeValue.ALERT) {
            negativeBtn.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) positiveBtn.getLayoutParams()).leftMargin = 0;
        }

        //获取自定义的资源内容
        Resources mRes = mContext.getResources();
        //初始化提示文字内容
        if (tvMsg != null) {
            // Text given through setMessage wins; otherwise the "lib_alert_dialog_msg" string
            // resource is used. The button labels below follow the same rule with their own
            // default resources.
            if (mMessage != null) //如果要显示的内容不为空则从外部传入
                tvMsg.setText(mMessage);
            else
                tvMsg.setText(mRes.getString(getResId("lib_alert_dialog_msg", "string")));
        }
        // 初始化确定按钮内容
        if (positiveBtn != null) {
            if (mPositiveButtonText != null)    //如果要显示的内容不为空则从外部传入
                positiveBtn.setText(mPositiveButtonText);
            else
                positiveBtn.setText(mRes.getString(getResId("lib_alert_dialog_positive_text", "string")));

            // A click runs the caller's listener, if there is one, and then always dismisses the
            // dialog, so listeners need not close it themselves.
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPositiveButtonListener != null) {
                        mPositiveButtonListener.onClick(view);
                    }
                    dismiss();
                }
            });
        }
        // 初始化取消按钮内容
        if (negativeBtn != null) {
            if (mNegativeButtonText != null)    //如果要显示的内容不为空则从外部传入
                negativeBtn.setText(mNegativeButtonText);
            else
                negativeBtn.setText(mRes.getString(getResId("lib_alert_dialog_negative_text", "string")));

            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mNegativeButtonListener != null) {
                        mNegativeButtonListener.onClick(view);
                    }
                    dismiss();
                }
            });
        }
        // A custom content view replaces the inflated layout completely, so the message and
        // buttons prepared above are not displayed.
        if (mCustomContentView != null) {
            setContentView(mCustomContentView);
        } else {
            setContentView(sdkView);
        }
        LogUtil.LogE("SDKAlertDialog initView");
    }

    /**
     * 设置显示宽高
     */
    @Override
    public void show() {
        // Gravity and size are set on the window attributes before super.show(). WRAP_CONTENT on
        // both axes sizes the dialog to its layout, not to the theme default.
        Window mWindow = getWindow();
        android.view.WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
        mLayoutParams.gravity = Gravity.CENTER; // 居中显示
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay();

        mLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;  //设置宽高
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; //设置宽高
        mWindow.setAttributes(mLayoutParams);

        LogUtil.LogE("SDKAlertDialog show Dilag!");
        super.show();

    }

    /**
     * 调用部分用此类
     *
     */
    public static class Builder {

        /**
         * These fields hold settings only until create() copies them into a new dialog instance.
         */
        private Context mContext;
        private View.OnClickListener mPositiveListener;
        private View.OnClickListener mNegativeListener;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private int mResId;
        private View mCustomContentView;
        /**
         * Zero means no style was given. create() then uses the untyped-style constructor and the
         * SDK alert layout.
         */
        private int mResStyleId;
        private CharSequence mMessage;
        private AlertTypeValue mAlertTypeValue = AlertTypeValue.CONFIRM;
        private SDKAlertDialog mDialog;
        public Builder(Context context) {
            this.mContext = context;
        }
        public Builder(Context context, int style) {
            this.mContext = context;
            this.mResStyleId = style;

        }
        public Builder setAlertMessage(CharSequence message) {
            this.mMessage = message;
            return this;
        }
        /**
         * Set the AlertDialog's icon
         *
         * @param resId
         * @return
         */

        public Builder setIcon(int resId) {
            this.mResId = resId;
            return this;
        }


        /**
         * Set the AlertDialog's positive button
         *
         * @param positiveButtonText 按钮上显示的文字, positiveButtonListener  点击按钮的监听
         * @return
         */

        public Builder setPositiveButton(CharSequence positiveButtonText, View.OnClickListener positiveButtonListener) {

            this.mPositiveText = positiveButtonText;
            this.mPositiveListener = positiveButtonListener;
            return this;

        }


        /**
         * Set the AlertDialog's cancel button
         *
         * @param cancelButtonText     按钮上显示的文字，cancelButtonListener 点击按钮的监听
         * @param cancelButtonListener
         * @return
         */
        public Builder setNegativeButton(CharSequence cancelButtonText, View.OnClickListener cancelButtonListener) {
            this.mNegativeText = cancelButtonText;
            this.mNegativeListener = cancelButtonListener;
            return this;
        }

        /**
         * 设置类型 变量，默认为确认按钮
         *
         * @return
         */
        public Builder setTypeValue(AlertTypeValue lValue) {
            this.mAlertTypeValue = lValue;
            return this;
        }

        /**
         * 创建 SDKAlertDialog 对象
         *
         * @return
         */
        public SDKAlertDialog create() {
            final SDKAlertDialog baseAlertDialog;
            // A style id above zero selects the themed constructor, and the same test picks the
            // layout passed to initView below.
            if (mResStyleId > 0) {
                baseAlertDialog = new SDKAlertDialog(mContext, mResStyleId, mAlertTypeValue);
            } else {
                baseAlertDialog = new SDKAlertDialog(mContext, mAlertTypeValue);
            }

            baseAlertDialog.setIcon(mResId);
            baseAlertDialog.setMessage(mMessage);
            // Touches outside the window do not close the dialog.
            baseAlertDialog.setCanceledOnTouchOutside(false);

            // Every value is set on the dialog before initView runs, because initView reads them
            // once when building the views.
            baseAlertDialog.setNegativeButton(mNegativeText, mNegativeListener);
            baseAlertDialog.setPositiveButton(mPositiveText, mPositiveListener);
            baseAlertDialog.setCustomContentView(mCustomContentView);
            // The same id serves as the dialog theme and as the layout inflated by initView; with
            // none, the SDK's alert layout is inflated.
            baseAlertDialog.initView(mResStyleId > 0 ? mResStyleId : FennoLorSDK.getResourceId(
                    "sdk_alert_dialog" + FennoLorSDK.getLayoutPostfix(), "layout"));
            // Kept so that dismiss() can close this instance. Each create() call replaces the
            // stored dialog.
            mDialog = baseAlertDialog;
            return baseAlertDialog;

        }

        /**
         * Builds a new dialog on every call, so calling show twice opens two dialogs, and only the
         * second is tracked for dismiss().
         */
        public SDKAlertDialog show() {
            SDKAlertDialog baseDialog = create();
            baseDialog.show();
            return baseDialog;
        }

        /**
         * Dismiss the SDKAlertDialog
         */
        public void dismiss() {
            // Dismisses the dialog that this builder created last, the one show() returned.
            SDKAlertDialog baseDialog = mDialog != null ? mDialog : create();
            baseDialog.dismiss();
        }

        /**
         * Set a custom content view for the Dialog.
         *
         * @param view
         */

        public void setCustomContentView(View view) {
            // Affects only dialogs created after this call, since create() copies the value at
            // build time.
            mCustomContentView = view;
        }

    }

}
