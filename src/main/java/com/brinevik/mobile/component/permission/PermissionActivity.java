/*
 * Runs a runtime-permission request in its own Activity and reports the outcome by posting a
 * PermissonResultEvent on the default EventBus before finishing. Callers start it through
 * requestPermissionForActivity, and onCreate reads those extras and calls checkPermissions.
 * checkPermissions either asks the system or goes straight to processPermissionState, which is
 * also re-entered from the system result callback and on return from the app settings screen.
 * processPermissionState chooses between a rationale dialog, a settings dialog (only when
 * mustGrant is set), failure, or success. The permissions field is shared state: both dialogs
 * overwrite it with the subset they show, so later checks cover only that subset.
 */
package com.brinevik.mobile.component.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.brinevik.mobile.framework.R;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.ytui.widget.dialog.YTAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 请求运行时权限的Activity，结果通过EventBus发送
 */

public final class PermissionActivity extends Activity {


    private boolean mustGrant; //本次权限操作必须成功，否则弹框提示
    private String[] permissions; //权限列表
    private String[] ungrantedPermissions; //未持有的权限列表
    /**
     * Echoed unchanged in the result event so a subscriber can tell whether the event answers its
     * own request; it defaults to 0.
     */
    private int hashcode;
    /**
     * The caller's code, echoed in the result event. It is separate from the fixed 2432 used for
     * the system request and the 1 used for the settings screen.
     */
    private int requestCode;


    /**
     * One dialog instance is reused by both the rationale and settings prompts, and it is
     * dismissed in onDestroy.
     */
    private YTAlertDialog alertDialog;
    public final static int RESULT_CODE_PERMISSIONS_SUCC = 2433; //权限成功标识
    public final static int RESULT_CODE_PERMISSIONS_FAIL = 2434; //权限失败标识
    public final static String KEY_PERMISSIONS_REQUEST_CODE = "KEY_PERMISSIONS_REQUEST_CODE";
    private String description; //描述信息

    /**
     * 从permissions权限列表中找出还未征得授权的权限
     */
    private List<String> findUngrantedPermissions(String... permissions) {
        List<String> list = new ArrayList<>(1);
        for (String permission : permissions) {
            if (!EasyPermissions.hasPermissions(this, permission)) {
                list.add(permission);
            }
        }
        return list;
    }

    /**
     * 检查权限：有未授权的权限时向系统请求，否则直接处理授权状态
     */
    private void checkPermissions() {
        if (permissions != null) {
            List<String> list = findUngrantedPermissions(permissions);
            // The result is kept in a field so that later steps reuse the latest list of missing
            // permissions.
            ungrantedPermissions = list.toArray(new String[list.size()]);
            if (ungrantedPermissions.length > 0) {
                // The full permissions array is requested, not only the missing ones; the answer
                // arrives in onRequestPermissionsResult.
                requestPermissions(permissions, 2432);
            } else {
                processPermissionState();
            }
        } else {
            // With no permissions to check, the activity finishes without posting any event.
            finish();
        }
    }

    /**
     * 弹框提示用户设置
     */
    private void showAlwaysFailedDialog(final List<String> alwaysDenied) {
        List<String> message = Permission.transformText(this, alwaysDenied);
        String confirmMsg = getString(R.string.message_permission_always_failed, TextUtils.join("\n", message));
        // Narrows the shared array to the permanently denied permissions, so the re-check in
        // onActivityResult after returning from settings looks only at these.
        permissions = alwaysDenied.toArray(new String[alwaysDenied.size()]);
        if (alertDialog == null) {
            alertDialog = new YTAlertDialog(this);
        }
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.title_dialog);
        alertDialog.setMessage(confirmMsg)
                .setPositiveButton(R.string.permission_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到系统设置的本APP权限设置页面
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Opens this app's details page in system settings; request code 1 is
                        // matched in onActivityResult.
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivityForResult(intent, 1);
                    }
                })
                .setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithFailure(alwaysDenied);
                    }
                }).show();
    }

    /**
     * 从permissions权限列表中找出不需要显示请求理由的权限（如用户已拒绝且选择不再询问）
     *
     * @return 不需要显示请求理由的权限
     */
    private List<String> findPermanentlyDenied(String... permissions) {
        List<String> list = new ArrayList<>(1);
        for (String permission : permissions) {
            //用户拒绝，且不再提醒
            if (!shouldShowRequestPermissionRationale(permission)) {
                list.add(permission);
            }
        }
        return list;
    }

    /**
     * 重新获取“授权状态”，根据结果弹框提示或者结束本页面
     */
    private void processPermissionState() {
        // 重新获取“授权状态”
        List<String> unauthorizedList = findUngrantedPermissions(permissions); // 可能还未被授权的权限列表
        // Recomputed from live checks rather than trusting the previous list, because the user may
        // have granted some permissions in between.
        ungrantedPermissions = unauthorizedList.toArray(new String[unauthorizedList.size()]);

        // The rationale and permanent-denial checks run on the freshly computed unauthorized list.
        if (!unauthorizedList.isEmpty()) {
            // The rationale check takes precedence. For example, if CAMERA is still askable and
            // LOCATION is permanently denied, only the rationale dialog appears, and it lists both
            // because it receives the whole unauthorized list.
            List<String> rationaleList = findRationalePermissions(ungrantedPermissions);
            if (!rationaleList.isEmpty()) {
                showRationaleDialog(unauthorizedList);
                return;
            }
            List<String> alwaysList = findPermanentlyDenied(ungrantedPermissions);
            if (!alwaysList.isEmpty()) {
                // For permanently denied permissions, mustGrant sends the user toward settings;
                // otherwise the request fails at once.
                if (mustGrant) {
                    showAlwaysFailedDialog(alwaysList);
                    return;
                }
                finishWithFailure(alwaysList);
                return;
            }
        }
        // The rationale and permanent-denial filters are complements, so any non-empty
        // unauthorized list has returned above; success is reached only when every permission is
        // held.
        finishWithSuccess();
    }

    /**
     * 弹框提示：说明为什么要使用该权限
     */
    private void showRationaleDialog(final List<String> permissions) {
        List<String> message = Permission.transformText(this, permissions);
        // A non-blank caller description replaces the generated text that lists the permissions.
        String confirmMsg = StringUtil.isBlank(description) ? getString(R.string.message_permission_rationale, TextUtils.join("\n", message)) : description;
        // Narrows the shared array to the shown permissions, so checkPermissions re-requests only
        // these.
        this.permissions = permissions.toArray(new String[permissions.size()]);
        if (this.alertDialog == null) {
            this.alertDialog = new YTAlertDialog(this);
        }
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.title_dialog);
        alertDialog.setMessage(confirmMsg)
                .setPositiveButton(R.string.permission_grant, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 重新请求权限,checkPermissions会触发onRequestPermissionsResult回调
                        checkPermissions();
                    }
                })
                .setNegativeButton(R.string.permission_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the dialog's parameter list, not the field.
                        finishWithFailure(permissions);
                    }
                }).show();
    }

    /**
     * 从permissions权限列表中找出需要向用户说明请求理由的权限
     *
     */
    private List<String> findRationalePermissions(String... permissions) {
        List<String> list = new ArrayList<>(1);
        for (String permission : permissions) {
            if (shouldShowRequestPermissionRationale(permission)) {
                list.add(permission);
            }
        }
        return list;
    }

    /**
     * 完成成功流程
     */
    private void finishWithSuccess() {
        // The event carries the caller's requestCode and hashcode, so a subscriber can match it to
        // its request.
        EventBus.getDefault().post(new PermissonResultEvent(requestCode,RESULT_CODE_PERMISSIONS_SUCC,hashcode));
        finish();
    }

    /**
     * 完成失败流程
     */
    private void finishWithFailure(List<String> deniedList) {
        // deniedList is not placed in the event; only the failure code is reported.
        EventBus.getDefault().post(new PermissonResultEvent(requestCode, RESULT_CODE_PERMISSIONS_FAIL, hashcode));
        finish();
    }


    /**
     * Static check that can be used without starting the activity; it returns true only when every
     * given permission is held.
     */
    public static boolean hasPermissions(Context context, String perms[]) {
        return EasyPermissions.hasPermissions(context, perms);
    }
    /** -----------------------来自外部的操作-------------------------------*/
    /**
     * 用于从外部启动该Activity
     */
    public static void requestPermissionForActivity(Context context,boolean mustGrant, int requestCode,String[] permissions,
                                                    String description,int hashcode) {
        // These extra keys must match the ones read in onCreate; only the request-code key is a
        // public constant.
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra("KEY_PERMISSIONS_LIST", permissions);
        intent.putExtra("KEY_PERMISSIONS_DESC", description);
        intent.putExtra("KEY_PERMISSIONS_HASHCODE", hashcode);
        intent.putExtra(KEY_PERMISSIONS_REQUEST_CODE, requestCode);
        intent.putExtra("KEY_PERMISSIONS_MUST", mustGrant);
        context.startActivity(intent);
    }


    /** -----------------------来自外部的操作-------------------------------*/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored, and permissions are re-read because the user may have
        // changed them in settings.
        if (requestCode == 1) { // 从权限设置页面返回
            processPermissionState();
        }
    }

    /** -----------------------生命周期方法-------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Below API 23 permissions are granted at install, so success is reported without asking.
        if (intent == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            finishWithSuccess();
            return;
        }
        permissions = intent.getStringArrayExtra("KEY_PERMISSIONS_LIST");
        // A missing or empty list counts as success.
        if (permissions == null || permissions.length <= 0) {
            finishWithSuccess();
            return;
        }
        description = intent.getStringExtra("KEY_PERMISSIONS_DESC");
        hashcode = intent.getIntExtra("KEY_PERMISSIONS_HASHCODE", 0);
        // Defaults to 1 when the caller supplied no request code.
        requestCode = intent.getIntExtra(KEY_PERMISSIONS_REQUEST_CODE, 1);
        mustGrant = intent.getBooleanExtra("KEY_PERMISSIONS_MUST", false);
        checkPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing avoids a leaked dialog window when the activity is destroyed while a prompt
        // is showing.
        if (alertDialog!=null){
            alertDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back is swallowed so the user cannot leave mid-flow without a dialog choice.
            return true;// 不响应返回键
        }
        return super.onKeyDown(keyCode, event);
    }

    /** 权限请求结果回调，重新处理授权状态<br>
     * int requestCode，表示请求码，用于回调方法中，区分不同类的请求
     * String[] permissions，表示权限列表，回调时，可知道哪些请求成功了，哪些没有
     * int[] grantResults，结果，与请求列表一一对应，指示请求的结果，同意还是拒绝*/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores grantResults and recomputes the state from current permission checks, so the
        // outcome follows the live grant state.
        processPermissionState();
    }
}
