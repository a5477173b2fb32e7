/*
 * Runs a motion liveness check for a web page and returns one signed image per required action.
 * execute reads the callback names and the action list, or generates a random order of all four
 * actions when IsRandom is "1". It converts the names to action codes with getSequencesInt and
 * starts InteractiveActivity after permission checks. onResult takes the results collected by
 * MotionLivenessApi, drops the first entry and pairs the rest by position with the action names to
 * build the reply. The isRandom, livenessSequence and sequencesString fields set in execute decide
 * how both methods split the action names.
 */
package com.brinevik.mbank.sdk.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.brinevik.mbank.app.R;
import com.brinevik.mbank.sdk.ReqConst;
import com.brinevik.mbank.sdk.sensetime.entity.LivenessResultVo;
import com.brinevik.mbank.sdk.sensetime.interactive.ui.InteractiveActivity;
import com.brinevik.mbank.sdk.sensetime.interactive.utils.MotionLivenessApi;
import com.brinevik.mbank.sdk.util.JsBridgeErr;
import com.brinevik.mobile.biz.h5.plugin.util.PermissionHelper;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.h5core.h5container.H5PluginResultManager;
import com.brinevik.mobile.h5core.h5container.OnH5PluginResult;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mobile.ytui.widget.toast.ToastTools;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LivenessPlugin extends YTBasePlugin implements OnH5PluginResult {

    private final String PLUGIN_NAME = "callLiveness";
    /**
     * The page-supplied action list. When IsRandom is not "1", it is read with quotes stripped,
     * its first and last characters dropped and its items split on commas, e.g. ["Blink","Nod"].
     */
    private String livenessSequence;
    private String isRandom;
    private String liveFaceResult;
    private String failResultCallback;
    /**
     * Action codes sent to the activity, in the order the user must perform them.
     */
    private int[] sequenc;
    /**
     * Space-separated action names from getSequencesString. Set only when IsRandom is "1", and
     * read again in onResult to name the images.
     */
    private String sequencesString;
    private WVJBResponseCallback responseCallback;

    public LivenessPlugin(Activity activity, WebViewJavascriptBridgeClient webViewJavascriptBridgeClient) {
        super(activity, webViewJavascriptBridgeClient);
    }

    @Override
    public void execute(String jsonString, WVJBResponseCallback callback) {
        responseCallback = callback;
        try {
            JSONObject json = new JSONObject(jsonString);
            String overtime = json.optString("Overtime");
            livenessSequence = json.optString("LivenessSequence");//以逗号分隔实物动作
            isRandom = json.optString("IsRandom");//0 客户端传的实物动作，1客户端产生实物动作
            liveFaceResult = json.optString("LiveFaceResult");//成功回调
            failResultCallback = json.optString("failResult");//失败回调
            // Parsed first from the page's list. When IsRandom is "1" this parses it as
            // space-separated, and the result is then replaced by the generated order.
            sequenc = getSequencesInt(livenessSequence);
            if (isRandom.equals("1")) {
                sequencesString = getSequencesString();
                sequenc = getSequencesInt(sequencesString);
            }
            // Overtime is given in seconds and the activity takes milliseconds, e.g. "10" becomes
            // 10000. An empty or non-numeric value throws NumberFormatException, which the
            // JSONException catch does not handle.
            final int overTime = Integer.parseInt(overtime) * 1000;
            if (!PermissionHelper.isPermissionGranted(activity, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                PermissionHelper.runOnPermissionGranted(activity, new Runnable() {
                    @Override
                    public void run() {
                        startLiveness(overTime, sequenc);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        ToastTools.showShort(activity, activity.getResources().getString(R.string.liveness_permission_request_notice));
                        //如果用户拒绝授权打开摄像头，移除scan界面回调
                        H5PluginResultManager.getInstance().remove(LivenessPlugin.this);
                    }
                }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                startLiveness(overTime, sequenc);
            }
        } catch (JSONException e) {
            Logs.e(PLUGIN_NAME, e.getMessage());
        }
    }

    private void startLiveness(int overTime, int[] sequenc) {
        Intent intent = new Intent(activity, InteractiveActivity.class);
        intent.putExtra("over_time", overTime);
        intent.putExtra("extra_sequences", sequenc);
        // Registers before launching so the activity result reaches onResult under
        // REQ_CODE_LIVENESS_SCAN.
        H5PluginResultManager.getInstance().put(this);
        activity.startActivityForResult(intent, ReqConst.REQ_CODE_LIVENESS_SCAN);
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (ReqConst.REQ_CODE_LIVENESS_SCAN == requestCode) {
            H5PluginResultManager.getInstance().remove(this);
            if ((resultCode == Activity.RESULT_OK)) {
                List<LivenessResultVo> resultList = MotionLivenessApi.getInstance().getLivenessResultList();
                // The first collected entry is not matched to any action. After this removal,
                // entry i goes with the i-th action name, and entries beyond the last name are
                // skipped.
                resultList.remove(0);
                JSONObject resultJson = new JSONObject();
                try {
                    // Keys are rebuilt the same way the action list was parsed, so each image is
                    // keyed by its action name, e.g. {"Blink":{...},"Nod":{...}}. Any other
                    // IsRandom value leaves the object empty but still sends it.
                    if ("0".equals(isRandom)) {
                        String sequence = livenessSequence.replaceAll("\"", "");
                        String[] strpath = sequence.substring(1, sequence.length() - 1).split(",");
                        for (int i = 0; i < resultList.size(); i++) {
                            if (i < strpath.length) {
                                resultJson.put(strpath[i], imageJson(resultList.get(i)));
                            }
                        }
                    } else if ("1".equals(isRandom)) {
                        String[] strpath = sequencesString.split("\\s+");
                        for (int i = 0; i < resultList.size(); i++) {
                            if (i < strpath.length) {
                                resultJson.put(strpath[i], imageJson(resultList.get(i)));
                            }
                        }
                    }
                } catch (JSONException e) {
                    Logs.e(PLUGIN_NAME, e.getMessage());
                }

                responseCallback.onCallback(liveFaceResult, resultJson);

            } else {
                String errMsg = data == null ? null : data.getStringExtra("errMsg");
                if (!TextUtils.isEmpty(failResultCallback))
                    responseCallback.onCallback(failResultCallback,
                            JsBridgeErr.getErrObj(String.valueOf(resultCode), errMsg));
                else
                    ToastTools.showShort(activity, resultCode + ":" + errMsg);
            }
        }
    }

    /** One liveness image as the page reads it: {imageData, imageSign}. */
    private static JSONObject imageJson(LivenessResultVo vo) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("imageData", vo.getImageData());
        json.put("imageSign", vo.getImageSign());
        return json;
    }

    /**
     * The split format depends on the isRandom field, not on the argument. Known names map to
     * Blink 1, OpenMouth 2, Nod 3 and Shake 4; any other name leaves 0 in its slot. Example:
     * ["Blink","Nod"] loses its quotes and then its brackets, giving {1, 3}.
     */
    private int[] getSequencesInt(String livenessSequence) {
        String[] strpath = null;
        if (isRandom.equals("1")) {
            strpath = livenessSequence.split("\\s+");
        } else {
            livenessSequence = livenessSequence.replaceAll("\"", "");
            strpath = livenessSequence.substring(1, livenessSequence.length() - 1).split(",");
        }
        int[] integers = new int[strpath.length];
        for (int i = 0; i < strpath.length; i++) {
            if ("Blink".equals(strpath[i])) {
                integers[i] = 1;
            } else if ("OpenMouth".equals(strpath[i])) {
                integers[i] = 2;
            } else if ("Shake".equals(strpath[i])) {
                integers[i] = 4;
            } else if ("Nod".equals(strpath[i])) {
                integers[i] = 3;
            }
        }
        return integers;
    }

    //进行实物动作随机结果
    private String getSequencesString() {
        // Builds a random permutation of 0..3 by redrawing each value until it differs from all
        // earlier ones. It then names them 0 Blink, 1 OpenMouth, 2 Shake and 3 Nod, separated by
        // single spaces with none after the last, e.g. {2, 0, 3, 1} gives "Shake Blink Nod
        // OpenMouth". These indexes differ from the codes getSequencesInt assigns.
        int[] intsone = new int[4];//依次操作取出的四个值
        Random r = new Random();//随机数对象
        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                intsone[i] = r.nextInt(4);
            } else if (i == 1) {//第二个数，不能和第一个数相等
                int num = 0;
                do {
                    num = r.nextInt(4);
                } while (intsone[i - 1] == num);
                intsone[i] = num;
            } else if (i == 2) {//第三个数，不能和第一个、第二个数相等
                int num = 0;
                do {
                    num = r.nextInt(4);
                } while (intsone[i - 1] == num || intsone[i - 2] == num);
                intsone[i] = num;
            } else {//第四个数,不能和前面三个数相等
                int num = 0;
                do {
                    num = r.nextInt(4);
                } while (intsone[i - 1] == num || intsone[i - 2] == num || intsone[i - 3] == num);
                intsone[i] = num;
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < intsone.length; i++) {
            if (intsone[i] == 0) {
                if (i == 3) {
                    stringBuilder.append("Blink");
                } else {
                    stringBuilder.append("Blink ");
                }
            } else if (intsone[i] == 1) {
                if (i == 3) {
                    stringBuilder.append("OpenMouth");
                } else {
                    stringBuilder.append("OpenMouth ");
                }
            } else if (intsone[i] == 2) {
                if (i == 3) {
                    stringBuilder.append("Shake");
                } else {
                    stringBuilder.append("Shake ");
                }
            } else if (intsone[i] == 3) {
                if (i == 3) {
                    stringBuilder.append("Nod");
                } else {
                    stringBuilder.append("Nod ");
                }
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Works like IdCardPlugin's imageToBase64, returning null for an empty path or a read error.
     * The difference is that it encodes with android.util.Base64.DEFAULT, which breaks the output
     * into lines.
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
            retBase64ImageStr = Base64.encodeToString(bImage, Base64.DEFAULT);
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
