/*
 * Records exception reports as single-line log files in a crash directory and later uploads them
 * as a JSON array. A lazily created singleton holds the directory path and a map of app and device
 * details. saveCrashInfo2File refills that map, appends the throwable's stack traces and writes
 * one file per call. sendCrashLog works on a background thread: buildUploadData reads the first
 * ten files in name order, deleting the rest, and wraps each in a JSON object of device and
 * session fields. A server reply with STATUS "1" then clears the whole directory; fields inside
 * each record are joined by the "@|$" separator.
 */
package com.brinevik.mobile.component.analytics.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.mobile.component.analytics.AnalyticsConfig;
import com.brinevik.mobile.component.analytics.AnalyticsInfoTag;
import com.brinevik.mobile.component.analytics.http.APPAnalyticsRestClient;
import com.brinevik.mobile.component.analytics.http.AppAnalyticsResponseHandler;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.app.application.YTBaseApplication;
import com.brinevik.mobile.framework.utils.AndroidUtil;
import com.brinevik.mobile.framework.utils.SafeCloseUtils;
import com.brinevik.mobile.network.ServiceUrlManager;
import com.brinevik.safe.io.SecurityFileInputStream;
import com.brinevik.safe.io.SecurityFileOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class CrashTracker {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed tracker
     * to other threads.
     */
    private static volatile CrashTracker instance = null;

    /**
     * Insertion-ordered, so a saved report lists crash time, app details, then Build fields in the
     * order they were put; the map is shared by every save and refilled on each call, overwriting
     * same-named keys.
     */
    private Map<String, String> extraInfo;

    private Context context;

    private String crashDir;

    /**
     * No code in this class changes it after this initialiser, so the internal files directory and
     * the SecurityFile streams are the branches actually taken.
     */
    private boolean externalStorage = false;

    private CrashTracker() {

        extraInfo = new LinkedHashMap<>();

        // The application object must already exist before the first getInstance call, since the
        // directory path is derived from it.
        context = YTBaseApplication.getInstance();

        crashDir = externalStorage?context.getExternalFilesDir(null)+File.separator+"crash":context.getFilesDir()+File.separator+"crash";

        File crashFile = new File(crashDir);

        if (!crashFile.exists()) {

            crashFile.mkdirs();
        }
    }

    public static CrashTracker getInstance() {

        // The outer test skips locking once the instance exists; the inner test stops two threads
        // that both saw null from each building an instance.
        if (instance == null) {
            synchronized (CrashTracker.class) {
                if (instance == null) {
                    instance = new CrashTracker();
                }
            }
        }
        return instance;
    }

    /**
     * 判断崩溃日志目录内是否有崩溃日志文件
     */
    public boolean crashLogExists(){

        File crashDirFile = new File(crashDir);

        // listFiles returns null when the directory is missing or not a directory, which counts as
        // no logs; a subdirectory counts as an entry too.
        return crashDirFile.listFiles()!=null&&crashDirFile.listFiles().length!=0;
    }

    /**
     * 删除单个文件
     *
     * @param filePath
     *            被删除文件的文件名
     */
    private void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 删除所有崩溃日志文件
     */
    public void delCrashAllLogFile(){

        File file = new File(crashDir);
        File[] files = file.listFiles();
        // Removes every entry the directory lists at the moment of the call, so logs saved after
        // an upload started are removed as well.
        for (File crashFile:files) {
            deleteFile(crashFile.getAbsolutePath());
        }

    }

    /**
     * 收集程序异常信息
     *
     * @param date
     */
    private void collectCrashInfo(Date date) {

        SimpleDateFormat sdf = new SimpleDateFormat(AnalyticsInfoTag.SIMPLE_DATEFORMAT);

        // The order of these puts fixes the order of the key=value fields in the saved report.
        extraInfo.put("CRASH_TIME", sdf.format(date));

        try {

            PackageManager pm = context.getPackageManager();

            // If the package lookup throws, the app id and version keys keep their values from an
            // earlier save, or are absent on the first save.
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

            if (pi != null) {
                // A missing versionName is stored as the text "null" rather than being left out.
                String versionName = null == pi.versionName ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";

                extraInfo.put("APPLICATION_ID", context.getPackageName());

                extraInfo.put("VERSION_NAME", versionName);

                extraInfo.put("VERSION_CODE", versionCode);
            }

        } catch (PackageManager.NameNotFoundException e) {
            Logs.e("NameNotFoundException", e.getMessage(), e);
        }

        // Reflects over every declared field of android.os.Build, such as MODEL and BRAND, and
        // records each as name=value; the object passed to get is ignored for static fields.
        Field[] fields = Build.class.getDeclaredFields();

        for (Field field : fields) {

            try {

                // Needed for non-public fields; without it get throws IllegalAccessException,
                // which is only logged, so that field is left out.
                field.setAccessible(true);

                extraInfo.put(field.getName(), field.get("").toString());

            } catch (IllegalArgumentException e) {
                Logs.e("IllegalArgumentException", e.getMessage(), e);
            } catch (IllegalAccessException e) {
                Logs.e("IllegalAccessException", e.getMessage(), e);
            }
        }
    }

    /**
     * 保存错误信息到文件中
     *
     * @param ex
     * @param date
     * @return 返回写入的错误信息, 保存失败时返回null
     */

    public  String saveCrashInfo2File(Throwable ex, Date date) {

        // Refreshes the shared map first, so the date passed here becomes CRASH_TIME in this
        // report.
        collectCrashInfo(date);

        StringBuffer sb = new StringBuffer();

        // The report begins with the exception class name, which buildUploadData later takes as
        // the csp summary, the text before the first separator.
        sb.append(ex.getClass().getName() + "@|$");

        for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
            String key = entry.getKey();

            String value = entry.getValue();

            sb.append(key);

            sb.append("=");

            sb.append(value);

            sb.append("@|$");

        }

        StringWriter writer = new StringWriter();

        PrintWriter printWriter = new PrintWriter(writer);

        Throwable cause = ex;

        // Prints the throwable's trace and then each cause's trace in turn; printStackTrace
        // already prints "Caused by" sections, so cause frames can appear more than once.
        while (cause != null) {

            cause.printStackTrace(printWriter);

            cause = cause.getCause();
        }

        printWriter.close();

        String result = writer.toString();

        sb.append(result);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        // Gives a name such as CRASH_<yyyyMMdd>_<epoch millis>.log; buildUploadData sorts on this
        // name and parses the millis after the last underscore as the crash time.
        String timestamp = String.format("CRASH_%s_%d.log", sdf.format(date), System.currentTimeMillis());

        OutputStream os = null;

        try{
            if(externalStorage){
                os = new FileOutputStream(crashDir + File.separator + timestamp);
            }else {
                os = new SecurityFileOutputStream(crashDir + File.separator + timestamp);
            }

            // Every line-break form becomes the separator, so the file holds a single line; CRLF
            // and LFCR are replaced first so each pair yields one separator, not two. getBytes
            // uses the platform default charset.
            os.write(sb.toString().replace("\r\n", "@|$").replace("\n\r", "@|$").replace("\n", "@|$").replace("\r", "@|$").getBytes());

            os.close();

            // The returned text keeps its original line breaks, unlike the stored file.
            return sb.toString();

        } catch (FileNotFoundException e) {
            Logs.e("FileNotFoundException", e.getMessage(), e);
        } catch (IOException e) {
            Logs.e("IOException", e.getMessage(), e);
        }finally {

            SafeCloseUtils.close(os);

        }

        // Reached only when opening or writing the file threw.
        return null;

    }

    public void sendCrashLog() {

        // Skips the thread and the network call when the directory is empty or missing.
        if (!crashLogExists()) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                String data = buildUploadData();
                if (data == null) {
                    return;
                }
                // One random key serves as the session id for both the response handler and the
                // post.
                String sessionId = CryptoUtil.genRandomKey();
                APPAnalyticsRestClient.post(ServiceUrlManager.getCollectAbsUrl(AnalyticsConfig.CRASH_UPLOAD_URL), data,
                        new AppAnalyticsResponseHandler(sessionId) {
                            @Override
                            public void onFailure(int code, String message) {
                                Logs.d(AnalyticsConfig.LOG_TAG, "及时数据上传失败 onFailure");
                            }

                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject jo = new JSONObject(response);

                                    // Only a STATUS of "1" counts as accepted; any other value, a
                                    // body that is not JSON or a network failure leaves the files
                                    // for a later attempt, except those past the ten-file limit,
                                    // already deleted while the data was built.
                                    if (jo.optString("STATUS").equals("1")) {

                                        Logs.d(AnalyticsConfig.LOG_TAG, "及时数据上传成功" + response);

                                        delCrashAllLogFile();

                                    } else {
                                        Logs.d(AnalyticsConfig.LOG_TAG, "及时数据上传失败" + response);
                                    }
                                } catch (Exception e) {
                                    Logs.e(AnalyticsConfig.LOG_TAG, "及时数据上传失败" + e.getMessage());
                                }
                            }
                        }, sessionId);
            }
        }).start();

    }

    /**
     * 读取崩溃日志文件并组装上传数据
     *
     * @return 崩溃日志上传数据(JSON数组)
     */
    private String buildUploadData() {

        String allCrashLogInfo = null;

        final int CRASH_DATA_MAX_NUM = 10;

        JSONArray crashJsonArray = new JSONArray();

        try {

            SimpleDateFormat sdf = new SimpleDateFormat(AnalyticsInfoTag.SIMPLE_DATEFORMAT);

            byte[] readBuffer = new byte[1024];

            StringBuffer crashLog = null;

            InputStream crashLogIs = null;

            File crashDirFile = new File(crashDir);

            File[] crashFiles = crashDirFile.listFiles();

            // 本次上传最多10条
            if (null != crashFiles) {

                Logs.d("behavior", "crashDirFile:" + crashFiles.length);

                // Sorting the list view sorts crashFiles in place: files come before directories,
                // then names in descending order, so among names of equal length the later date
                // and millis come first (CRASH_d_200.log before CRASH_d_100.log).
                Collections.sort(Arrays.asList(crashFiles), new Comparator<File>() {

                    @Override
                    public int compare(File file, File newFile) {
                        if (file.isDirectory() && newFile.isFile())
                            return 1;
                        if (file.isFile() && newFile.isDirectory())
                            return -1;
                        return -(file.getName().compareTo(newFile.getName()));
                    }
                });

                int count = 0;

                for (File crashFile : crashFiles) {

                    JSONObject crashJson = new JSONObject();

                    // Directories and files that vanished skip reading but still add an empty JSON
                    // object to the array below.
                    if (crashFile.isFile() && crashFile.exists()) {
                        // 一次上传最多10条数据
                        if (count >= CRASH_DATA_MAX_NUM) {

                            //超过最大上传数量直接删除
                            crashFile.delete();

                            continue;
                        }

                        // Counted before reading, so a file that fails to read or is empty still
                        // takes one of the ten slots.
                        count++;

                        crashLog = new StringBuffer();

                        try {

                            if (externalStorage) {
                                crashLogIs = new FileInputStream(crashFile.getAbsolutePath());
                            } else {
                                crashLogIs = new SecurityFileInputStream(crashFile.getAbsolutePath());
                            }

                            int byteRead = 0;

                            while ((byteRead = crashLogIs.read(readBuffer)) >= 0) {
                                crashLog.append(new String(readBuffer, 0, byteRead));
                            }

                        } catch (FileNotFoundException e) {
                            Logs.e("FileNotFoundException", e.getMessage(), e);
                        } catch (IOException e) {
                            Logs.e("IOException", e.getMessage(), e);
                        } finally {
                            SafeCloseUtils.close(crashLogIs);
                        }

                        // An empty or unreadable file leaves crashJson empty, and that empty
                        // object is still added to the array.
                        if (crashLog.length() > 0) {
                            try {

                                crashJson.put("mvn", "1.0.2").put("mt", "5")
                                        .put("cct", "2")
                                        .put("stt", sdf.format(AnalyticsConfig.START_TIME))
                                        .put("bc", AnalyticsConfig.BANK_CODE)
                                        .put("ci", AnalyticsConfig.CHANNEL_ID)
                                        .put("si", AnalyticsConfig.START_ID)
                                        .put("cn", AndroidUtil.getProvidersName(context))
                                        .put("nw", AndroidUtil.getNetworkType(context))
                                        .put("clt", "Android")
                                        .put("dn", AndroidUtil.getDeviceUUID(context))
                                        .put("dm", Build.BRAND + " " + Build.MODEL)
                                        .put("sv", "Android " + Build.VERSION.RELEASE)
                                        .put("bv", AndroidUtil.getAppVersion(context))
                                        .put("ij", AndroidUtil.isSystemRoot() ? "1" : "0")
                                        .put("pid", "")
                                        .put("gps", AnalyticsConfig.getLocation())
                                        .put("ad", AnalyticsConfig.ADDRESS);

                                String csl = crashLog.toString();

                                String csp = "";

                                // Carriage returns are dropped and newlines become the separator,
                                // matching the single-line form written by saveCrashInfo2File.
                                csl = csl.replace("\r", "").replace("\n", "@|$");

                                crashJson.put("csl", csl);

                                String fileName = crashFile.getName().replace(".log", "");

                                // For CRASH_d_1700.log the name becomes CRASH_d_1700 and 1700 is
                                // read as epoch milliseconds; a name without a numeric tail throws
                                // NumberFormatException, which only the outer catch handles,
                                // ending the loop with just the objects gathered so far.
                                Long timeStamp = Long.valueOf(fileName.substring(fileName.lastIndexOf("_") + 1));

                                crashJson.put("ctm", sdf.format(new Date(timeStamp)));

                                int cslEndIndex = csl.indexOf("@|$");

                                // csp keeps the text before the first separator, normally the
                                // exception class name, cut to 300 characters; it stays empty when
                                // the log starts with the separator or has none.
                                if (cslEndIndex > 0) {
                                    if (cslEndIndex > 300) {
                                        cslEndIndex = 300;
                                    }
                                    csp = csl.substring(0, cslEndIndex);
                                }

                                crashJson.put("csp", csp);

                            } catch (JSONException e) {
                            }
                        }

                    }

                    // Files past the ten-file limit never reach this line because of the continue
                    // above.
                    crashJsonArray.put(crashJson);

                }
            }
        } catch (Exception e) {
        }

        // Runs even after the outer catch has fired, so a partial array can be returned.
        allCrashLogInfo = crashJsonArray.toString();

        Logs.i("behavior", "" + allCrashLogInfo);

        if (Logs.LOGLEVEL < 7) {

            // Computes the size in kilobytes, logged only below log level 7; for example 2048
            // bytes prints as 2.00.
            double csLength = allCrashLogInfo != null ? allCrashLogInfo.getBytes().length * 1.0 : 0;

            csLength = csLength / 1024;
            Logs.i("behavior", String.format("行为分析上传数据大小：%.2f kb", csLength));
        }


        return allCrashLogInfo;
    }

}
