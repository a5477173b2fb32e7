/*
 * Starts a bank card scan for an H5 page and returns the recognised card through the JavaScript
 * bridge. execute parses the request and stores the callback object and the success and failure
 * callback names in fields. It then starts the scan, first requesting camera and storage
 * permission if either is missing. startScanBankCard registers this plugin with
 * H5PluginResultManager and launches BankCardActivity. onResult unregisters it, caches the card in
 * BankCardCache and answers the page, so the fields link one execute call to its later result.
 */
package com.brinevik.mbank.sdk.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.sdk.ReqConst;
import com.brinevik.mbank.sdk.bankcard.BankCardActivity;
import com.brinevik.mbank.sdk.cache.BankCardCache;
import com.brinevik.mbank.sdk.cache.BankCardVo;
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
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开银行卡扫描
 */
public class BankCardPlugin extends YTBasePlugin implements OnH5PluginResult {
    private final String PLUGIN_NAME = "bankCardScan";//插件名称
    /**
     * Kept from execute so that onResult, which runs later, can answer the same page request.
     */
    private WVJBResponseCallback wvjbResponseCallback;

    /**
     * Read with optLong, so it is 0 when OverTime is absent; it is echoed back as
     * bankCardScanDuration on success.
     */
    private long overtime;
    private String bankCardScanResult;
    /**
     * Callback name for a failed or cancelled scan; when it is empty, onResult shows a toast
     * instead.
     */
    private String failResultCallback;

    public BankCardPlugin(Activity activity, WebViewJavascriptBridgeClient bridgeClient) {
        super(activity, bridgeClient);
    }

    @Override
    public void execute(String params, WVJBResponseCallback wvjbResponseCallback) {
        this.wvjbResponseCallback = wvjbResponseCallback;
        try {
            JSONObject jsonObject = new JSONObject(params);
            String scanDirection = jsonObject.optString("ScanDirection");
            bankCardScanResult = jsonObject.optString("BankCardScanResult");
            failResultCallback = jsonObject.optString("failResult");
            overtime = jsonObject.optLong("OverTime");

            // 1：竖向扫描，2：横向扫描
            int scan = 1;
            // Only the exact value Crosswise selects mode 2; any other value, including a missing
            // key, keeps mode 1.
            if (scanDirection.equals("Crosswise")) {
                scan = 2;
            }

            // The scan starts directly only when both permissions are granted; otherwise it starts
            // from the granted callback.
            if (!PermissionHelper.isPermissionGranted(activity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                // Copied into a final local because the anonymous Runnable cannot capture scan,
                // which is reassigned above.
                int finalScan = scan;
                PermissionHelper.runOnPermissionGranted(activity,
                        //权限授予成功后回调
                        new Runnable() {
                            @Override
                            public void run() {
                                startScanBankCard(overtime, finalScan);
                            }
                        },
                        //权限未授予的回调
                        new Runnable() {
                            @Override
                            public void run() {
                                ToastTools.showShort(activity, activity.getResources().getString(R.string.ocr_scan_permission_request_notice));
                                // This plugin is dropped from the result manager because no scan
                                // result follows on this path.
                                H5PluginResultManager.getInstance().remove(BankCardPlugin.this);
                            }
                        },
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                startScanBankCard(overtime, scan);
            }
        } catch (JSONException e) {
            // Malformed params end the request here, with no scan and no callback.
            Logs.e(PLUGIN_NAME, e.getMessage());
        }
    }

    private void startScanBankCard(long overtime, int scanMode) {
        Intent intent = new Intent(activity, BankCardActivity.class);
        // Passes 1 for vertical or 2 for crosswise scanning, as set in execute.
        intent.putExtra("extra_card_orientation", scanMode);
        // Registered before the launch; onResult removes it when the scan result arrives.
        H5PluginResultManager.getInstance().put(BankCardPlugin.this);
        // The request code must match the check in onResult.
        activity.startActivityForResult(intent, ReqConst.REQ_CODE_BANK_SCAN);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes are ignored and leave this plugin registered.
        if (requestCode == ReqConst.REQ_CODE_BANK_SCAN) {
            // Unregistering before the branch covers both success and failure.
            H5PluginResultManager.getInstance().remove(BankCardPlugin.this);
            if (resultCode == Activity.RESULT_OK) {
                String card_number = data.getStringExtra("extra_card_number");
                String bank_name = data.getStringExtra("extra_bank_name");
                String bank_id = data.getStringExtra("extra_bank_id");
                String card_name = data.getStringExtra("extra_card_name");
                String card_type = data.getStringExtra("extra_card_type");
                // The value is null for a missing path or an unreadable file. org.json's put drops
                // a key whose value is null, so bankCardImage is then absent.
                String cardImageBase64 = imageToBase64(data.getStringExtra("extra_card_result_image"));

                BankCardVo bankCardVo = new BankCardVo();
                bankCardVo.setExtra_bank_name(bank_name);
                bankCardVo.setExtra_card_number(card_number);
                bankCardVo.setExtra_card_type(card_type);
                bankCardVo.setExtra_card_result_image(cardImageBase64);

                BankCardCache.setBankcardCache(bankCardVo);

                JSONObject result = new JSONObject();
                try {
                    result.put("bankCardNumber", card_number);
                    result.put("bankCardName", bank_name);
                    // Sent as a string: OverTime 30 in the request becomes "30".
                    result.put("bankCardScanDuration", String.valueOf(overtime));
                    result.put("bankCardType", card_type);
                    result.put("bankCardImage", cardImageBase64);
                } catch (JSONException e) {
                    Logs.e(PLUGIN_NAME, e.getMessage());
                }
                wvjbResponseCallback.onCallback(bankCardScanResult, result);
            } else {
                // data can be null when the activity finishes with no result intent, so the
                // message is null in that case.
                String errMsg = data == null ? null : data.getStringExtra("errMsg");
                if (!TextUtils.isEmpty(failResultCallback)) {
                    wvjbResponseCallback.onCallback(failResultCallback, JsBridgeErr.getErrObj(String.valueOf(resultCode), errMsg));
                } else {
                    // Without a failure callback the page gets no answer; a cancel with no intent
                    // shows "0:null".
                    ToastTools.showShort(activity, resultCode + ":" + errMsg);
                }
            }
        }
    }

    /**
     * Reads the file with one read into a buffer sized by available() and Base64-encodes it. It
     * returns null for an empty path or for any exception, which is only logged.
     */
    public String imageToBase64(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        InputStream is = null;
        byte[] data = null;
        String result = null;
        try {
            is = new FileInputStream(imagePath);
            data = new byte[is.available()];
            is.read(data);
            result = Base64Util.encode(data);
        } catch (Exception e) {
            Logs.e(PLUGIN_NAME, e.getMessage());
        } finally {
            try {
                if (is != null) {
                    // Closed in finally so the file handle is released whether encoding succeeded
                    // or failed.
                    is.close();
                }
            } catch (IOException e) {
                Logs.e(PLUGIN_NAME, e.getMessage());
            }
        }
        return result;
    }

    @Override
    public String pluginName() {
        return PLUGIN_NAME;
    }
}
