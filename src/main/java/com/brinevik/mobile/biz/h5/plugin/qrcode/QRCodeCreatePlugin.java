/*
 * Serves the "geneQRC" bridge call: it encodes the request's data text as a QR code and returns it
 * to the page as a Base64 PNG under the key img. execute parses the request and calls
 * createQRCode, which turns the ZXing bit matrix into a bitmap, compresses it and encodes the
 * bytes. Empty data gets no reply. Any failure, such as bad JSON or an encoder error, is only
 * logged.
 */
package com.brinevik.mobile.biz.h5.plugin.qrcode;

import android.app.Activity;
import android.graphics.Bitmap;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.utils.StringUtil;
import com.brinevik.mobile.h5core.jsbridge.WVJBResponseCallback;
import com.brinevik.mobile.h5core.jsbridge.WebViewJavascriptBridgeClient;
import com.brinevik.mobile.h5core.jsbridge.plugin.YTBasePlugin;
import com.brinevik.mobile.security.codec.Base64Util;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

/**
 * 生成二维码展示
 */
public class QRCodeCreatePlugin extends YTBasePlugin {
    private final String PLUGIN_NAME = "geneQRC"; //constant value of function
    /**
     * This is the requested width and height passed to the encoder. The loop below reads the size
     * back from the returned matrix instead.
     */
    private static final int SIZE = 400; //二维码图片边长（像素）
    
    @Override
    public String pluginName() {
        return this.PLUGIN_NAME;
    }
    
    public QRCodeCreatePlugin(Activity activitySource, WebViewJavascriptBridgeClient bridge) {
        super(activitySource, bridge);
    }

    @Override
    public void execute(String params, WVJBResponseCallback responseCallback) {
        try {
            JSONObject jsonObj = new JSONObject(params);
            String data = jsonObj.optString("data");
            String callback = jsonObj.optString("callback");
            
            if (StringUtil.isEmpty(data)) {
                // 目前不做任何处理
            } else {
                JSONObject result = new JSONObject();
                result.put("img", createQRCode(data));
                responseCallback.onCallback(callback, result);
            }
        } catch (Exception e) {
            Logs.e("Exception", e.getMessage(), e);
        }
    }

    /** 把文字编成二维码 PNG 图片，返回其 Base64 */
    private String createQRCode(String data) throws WriterException {
        // The UTF-8 hint lets text outside ASCII, such as Chinese, be encoded correctly.
        BitMatrix matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, SIZE, SIZE,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Set modules become opaque black and all others opaque white. Pixels are stored
                // row by row, so (x, y) maps to y * width + x, e.g. x 3, y 2 at width 400 gives
                // index 803.
                pixels[y * width + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The bitmap is recycled once its PNG bytes are in the stream. The quality of 100 has no
        // effect, because PNG is lossless.
        bitmap.recycle();
        return Base64Util.encode(out.toByteArray());
    }
}
