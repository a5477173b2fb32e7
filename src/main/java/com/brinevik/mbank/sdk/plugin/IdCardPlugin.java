/*
 * Launches an ID card scanning activity for a web page and returns the recognized fields and card
 * images to it as JSON. execute reads the page's callback names and scan options into fields, maps
 * the mode and side strings to ints, and starts IdCardActivity once camera and storage permissions
 * are granted. startScanIdCard registers the plugin with H5PluginResultManager so that onResult
 * receives the activity result. onResult unregisters it and fills a JSON object from the back
 * extras, the front extras or both, depending on scanside. The fields carry state from execute to
 * onResult, so a second execute before a result overwrites them.
 */
package com.brinevik.mbank.sdk.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.sdk.ReqConst;
import com.brinevik.mbank.sdk.cache.IdCardCache;
import com.brinevik.mbank.sdk.cache.IdCardVo;
import com.brinevik.mbank.sdk.idcard.IdCardActivity;
import com.brinevik.mbank.sdk.util.JsBridgeErr;
import com.brinevik.mobile.biz.h5.plugin.util.PermissionHelper;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.h5core.h5container.H5PluginResultManager;
import com.brinevik.mobile.h5core.h5container.OnH5PluginResult;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mobile.security.codec.Base64Util;
import com.brinevik.mobile.ytui.widget.toast.ToastTools;

import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class IdCardPlugin extends YTBasePlugin implements OnH5PluginResult {

    private final String PLUGIN_NAME = "idCardScan";
    private String idCardScanResult; //扫描成功回调
    private String failResultCallback;//扫描失败回调
    /**
     * Read with optInt, so a missing OverTime gives 0. It is passed to the scan activity and
     * echoed back as idCardScanDuration.
     */
    private long overTime;//扫描时长
    private WVJBResponseCallback wvjbResponseCallback;
    /**
     * Holds 0 for auto, 1 for front and 2 for back. It is set in execute and read in onResult to
     * choose which extras to read.
     */
    private int scanside;//扫描正反面

    public IdCardPlugin(Activity activity, WebViewJavascriptBridgeClient webViewJavascriptBridgeClient) {
        super(activity, webViewJavascriptBridgeClient);
    }

    @Override
    public void execute(String jsonString, WVJBResponseCallback callback) {
        wvjbResponseCallback = callback;
        try {
            JSONObject json = new JSONObject(jsonString);
            idCardScanResult = json.optString("IdCardScanResult");
            failResultCallback = json.optString("failResult");
            overTime = json.optInt("OverTime");
            int lackPercent = json.optInt("LackPercent");
            json.optString("ScanDirection");//SCAN_DIRECTION 扫描方向
            String scanMode = json.optString("ScanMode");//SCAN_MODE 扫描模式----识别两边还是一边
            int finalScan;

            String scanSide = json.optString("ScanSide");//SCAN_SIDE 扫描面(正反)
            // Only "ScanSingle" gives mode 1; "ScanDouble", an absent value and any other string
            // all give 2.
            if (scanMode.equals("ScanSingle")) {
                finalScan = 1;
            } else if (scanMode.equals("ScanDouble")) {
                finalScan = 2;
            } else {
                finalScan = 2;
            }

            // Reset on each call, so an unrecognized or missing ScanSide means auto (0) rather
            // than the side from the previous call.
            scanside = 0;
            if (scanSide.equals("ScanFrontal")) {
                scanside = 1;
            } else if (scanSide.equals("ScanBack")) {
                scanside = 2;
            } else if (scanSide.equals("ScanAuto")) {
                scanside = 0;
            }

            // Both permissions must be held. Otherwise the grant runnable starts the scan later,
            // and the denial runnable shows a toast and drops any registration, so no JS callback
            // fires on denial.
            if (!PermissionHelper.isPermissionGranted(activity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                PermissionHelper.runOnPermissionGranted(activity, new Runnable() {
                    @Override
                    public void run() {
                        startScanIdCard(overTime, lackPercent, finalScan, scanside);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        ToastTools.showShort(activity, activity.getResources().getString(R.string.ocr_scan_permission_request_notice));
                        //如果用户拒绝授权打开摄像头，移除scan界面回调
                        H5PluginResultManager.getInstance().remove(IdCardPlugin.this);
                    }
                }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                startScanIdCard(overTime, lackPercent, finalScan, scanside);
            }
        } catch (JSONException ex) {
            Logs.e(PLUGIN_NAME, ex.getMessage());
        }
    }

    /**
     * Registers this instance before launching so the result, returned under
     * ReqConst.REQ_CODE_ID_SCAN, is routed back to onResult.
     */
    private void startScanIdCard(long overTime, int lackPercent,
                                 int finalScan, int scanSide) {
        Intent intent = new Intent(activity, IdCardActivity.class);
        intent.putExtra("overTime", overTime);
        intent.putExtra("lackPercent", lackPercent);
        intent.putExtra("extra_scan_mode", finalScan);
        intent.putExtra("extra_scan_side", scanSide);
        //设置扫描类型
        intent.putExtra("extra_key_require", 255);

        H5PluginResultManager.getInstance().put(this);
        activity.startActivityForResult(intent, ReqConst.REQ_CODE_ID_SCAN);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored. For this code the registration is removed
        // first, on success and failure alike, so each launch delivers at most one callback.
        if (ReqConst.REQ_CODE_ID_SCAN == requestCode) {
            H5PluginResultManager.getInstance().remove(this);
            if ((resultCode == Activity.RESULT_OK)) {
                JSONObject json = new JSONObject();
                try {

                    // 2: 反面, 0: 自动
                    if (scanside == 2 || scanside == 0) {
                        String authority = data.getStringExtra("extra_authority");//签发机关
                        String timeLimit = data.getStringExtra("extra_timelimit");//有效日期
                        // Expects the valid period as two parts joined by '-', e.g. "A-B" gives
                        // effect date A and expire date B.
                        String[] date = timeLimit.split("-"); //有效日期
                        data.getStringExtra("extra_back_image_source");
                        String backImagePath = data.getStringExtra("extra_back_result_image");
                        String base64ImageStr = imageToBase64(backImagePath);//返回卡面Base64文件

                        IdCardVo idCardVo = new IdCardVo();
                        idCardVo.setAuthority(authority);
                        idCardVo.setIdCardEffectDate(date[0]);
                        idCardVo.setIdCardExpireDate(date[1]);
                        idCardVo.setIdCardBackImage(base64ImageStr);
                        // Each side stores its own IdCardVo, which holds only that side's fields.
                        IdCardCache.setIdcardCache(idCardVo);

                        json.put("authority", authority);
                        json.put("idCardEffectDate", date[0]);
                        json.put("idCardExpireDate", date[1]);
                        // in auto mode the front takes idCardImage, so the back has its own key
                        json.put(scanside == 0 ? "idCardBackImage" : "idCardImage", base64ImageStr);//背面图片
                        json.put("idCardScanDuration", String.valueOf(overTime));
                    }
                    // 1: 正面, 0: 自动
                    if (scanside == 1 || scanside == 0) {
                        String name = data.getStringExtra("extra_name");//姓名
                        String sex = data.getStringExtra("extra_sex");//性别
                        String nation = data.getStringExtra("extra_nation");//民族
                        String birthday = data.getStringExtra("extra_birthday");//生日
                        String address = data.getStringExtra("extra_address");//地址
                        String number = data.getStringExtra("extra_number");//身份证号码
                        data.getStringExtra("extra_front_image_source");
                        String frontImagePath = data.getStringExtra("extra_front_result_image");
                        String base64ImageStr = imageToBase64(frontImagePath);//返回卡面Base64文件
                        data.getBooleanExtra("extra_is_only_name", false);//是否只是识别姓名和身份证号

                        //获取姓名、号码和头像的边框位置
                        Bundle bundle = data.getExtras();
                        bundle.getParcelable("extra_name_rect");
                        bundle.getParcelable("extra_number_rect");
                        bundle.getParcelable("extra_photo_rect");

                        IdCardVo idCardVo = new IdCardVo();
                        idCardVo.setName(name);
                        idCardVo.setGender(sex);
                        idCardVo.setBirthDay(birthday);
                        idCardVo.setNation(nation);
                        idCardVo.setAddress(address);
                        idCardVo.setIdCardNumber(number);
                        idCardVo.setIdCardFrontImage(base64ImageStr);
                        IdCardCache.setIdcardCache(idCardVo);

                        json.put("name", name);
                        json.put("gender", sex);
                        json.put("nation", nation);
                        json.put("birthDay", birthday);
                        json.put("address", address);
                        json.put("idCardNumber", number);
                        // In auto mode this overwrites the same value the back block already put,
                        // so the key appears once.
                        json.put("idCardScanDuration", String.valueOf(overTime));
                        json.put("idCardImage", base64ImageStr);//正面图片
                    }
                } catch (JSONException e) {
                    Logs.e(PLUGIN_NAME, e.getMessage());
                }
                // Sent even if a JSONException cut the filling short, with whatever keys were
                // already put.
                wvjbResponseCallback.onCallback(idCardScanResult, json);
            } else {
                // A failure result may come without an Intent, so errMsg is read only when data is
                // present. With no failResult name, the code and message are shown in a toast as
                // "code:message".
                String errMsg = data == null ? null : data.getStringExtra("errMsg");
                if (!TextUtils.isEmpty(failResultCallback)) {
                    wvjbResponseCallback.onCallback(failResultCallback, JsBridgeErr.getErrObj(String.valueOf(resultCode), errMsg));
                } else {
                    ToastTools.showShort(activity, resultCode + ":" + errMsg);
                }
            }
        }

    }

    /**
     * Returns the Base64 of the file's bytes, or null for an empty path or any read error, which
     * is logged. The buffer is sized from available() and filled with a single read.
     */
    public String imageToBase64(String imagePath) {
        if (TextUtils.isEmpty(imagePath))
            return null;

        String retBase64ImageStr = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imagePath);
            byte[] bImage = new byte[fis.available()];
            fis.read(bImage);
            retBase64ImageStr = Base64Util.encode(bImage);
        } catch (Exception e) {
            Logs.e(PLUGIN_NAME, e.getMessage());
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                Logs.e(PLUGIN_NAME, e.getMessage());
            }
        }

        return retBase64ImageStr;
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
