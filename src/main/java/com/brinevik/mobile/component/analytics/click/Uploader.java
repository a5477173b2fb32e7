/*
 * Buffers analytics records as newline-terminated JSON lines in timestamp-named files under a save
 * directory, then moves each file that reaches the per-file line limit into an upload directory
 * and posts its contents to the collect endpoint. postDataUpload queues appendToSaveFile on a
 * single worker thread, and that method may call uploadIfOnline, which runs uploadPendingFiles
 * before the new record is written. While a file's post is in flight, its MD5 is held in the
 * static sentMd5s map so later passes skip it. sendDataUpload posts one record at once without
 * touching disk.
 */
package com.brinevik.mobile.component.analytics.click;

import com.brinevik.mbank.util.security.CryptoUtil;
import com.brinevik.mobile.component.analytics.AnalyticsConfig;
import com.brinevik.mobile.component.analytics.http.APPAnalyticsRestClient;
import com.brinevik.mobile.component.analytics.http.AppAnalyticsResponseHandler;
import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.framework.app.application.YTBaseApplication;
import com.brinevik.mobile.framework.utils.NetReachableUtil;
import com.brinevik.mobile.framework.utils.SafeCloseUtils;
import com.brinevik.mobile.network.ServiceUrlManager;
import com.brinevik.mobile.security.codec.Md5Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传管理器
 *
 */
class Uploader {
    /**
     * 本地文件最大保留时间（毫秒）
     */
    private static long maxRetainMillis;
    /**
     * 本地文件最大缓存数
     */
    private static long maxCachedFiles;
    /**
     * 线程池
     */
    private static final Executor uploadExecutor = Executors.newFixedThreadPool(1);
    /**
     * 上传中文件的MD5标记
     */
    private static HashMap<String, String> sentMd5s;
    /**
     * 客户端数据保存本地路径
     */
    private static final File saveDir = new File(YTBaseApplication.getInstance().getFilesDir() + File.separator + "DataSavePath");
    /**
     * 客户端数据上传文件路径
     */
    private static final File uploadDir = new File(YTBaseApplication.getInstance().getFilesDir() + File.separator + "DataUploadPath");
    /**
     * Shared by file naming and expiry parsing, so names and the parsed timestamps always use the
     * same pattern; created lazily on first use.
     */
    private SimpleDateFormat dateFormat;

    /**
     * True only while uploadPendingFiles runs; appendToSaveFile reads it to avoid starting a
     * second pass.
     */
    private volatile boolean uploading;

    public Uploader() {
        this.uploading = false;
    }

    static {
        // 60,480,000 ms is 16.8 hours; initAnalyticsCacheInfo can replace both limits at runtime.
        Uploader.maxRetainMillis = 60480000L;
        Uploader.maxCachedFiles = 20L;
        // Maps a file's MD5 to "1" while its upload is in flight.
        Uploader.sentMd5s = new HashMap<String, String>();
    }

    /**
     * 读取文件中每行的JSON对象，组成JSON数组字符串
     *
     * @param file
     *         数据文件
     * @return JSON数组字符串
     */
    private static String readFileToJsonArray(final File file) {
        // Returns "[]" when the file is missing or unreadable, or whatever objects were gathered
        // before an I/O error.
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        final JSONArray array = new JSONArray();
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String line;
            int index = 0;
            while ((line = br.readLine()) != null) {
                try {
                    // Arguments evaluate left to right, so index advances even when the line fails
                    // to parse and is skipped; the next object goes one slot further on.
                    array.put(index++, new JSONObject(line));
                } catch (Exception e) {
                    Logs.e("behavior", e.getMessage());
                }
            }

        } catch (FileNotFoundException e) {
            Logs.e("behavior", e.getMessage());
        } catch (IOException e) {
            Logs.e("behavior", e.getMessage());
        } catch (Exception e) {
            Logs.e("behavior", e.getMessage());
        } finally {
            SafeCloseUtils.close(br);
            SafeCloseUtils.close(isr);
            SafeCloseUtils.close(fis);
        }
        return array.toString();
    }

    /**
     * Returns at once; the append runs later on the single-thread executor, so records are written
     * in the order they were submitted.
     */
    public void postDataUpload(final String data) {
        try {
            if (sentMd5s == null) {
                sentMd5s = new HashMap<String, String>();
            }
            uploadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    appendToSaveFile(data);
                }
            });

        } catch (Exception e) {
            Logs.e("Exception", e.getMessage(), e);
        }
    }

    private void appendToSaveFile(String strJsonObject) {
        // Locks on the class, not the instance, so all Uploader instances share one lock while
        // appending; discardIfStale and the upload methods lock on the instance instead.
        synchronized (Uploader.class) {
            String json = appendNewline(strJsonObject);
            FileOutputStream fos = null;
            try {
                if (!Uploader.saveDir.exists()) {
                    Uploader.saveDir.mkdirs();
                }
                if (!Uploader.uploadDir.exists()) {
                    Uploader.uploadDir.mkdirs();
                }
                File gotFile = null;
                boolean findCurrFile = false;
                // listFiles order is unspecified, so which non-full file is chosen depends on the
                // platform listing.
                final File[] listFiles = Uploader.saveDir.listFiles();
                if (null != listFiles) {
                    for (final File localFile : listFiles) {
                        // countLines returns 0 on a read error, so an unreadable file is treated
                        // as having room.
                        if (countLines(localFile) < AnalyticsConfig.MAX_SAVE_NUMBER_PER_FILE) {
                            gotFile = localFile;
                            break;
                        }
                        // Full files met before the first non-full one are moved to the upload
                        // directory; the loop stops at the first file with room, so files listed
                        // after it are not checked on this call.
                        if (countLines(localFile) >= AnalyticsConfig.MAX_SAVE_NUMBER_PER_FILE) {
                            localFile.renameTo(new File(Uploader.uploadDir, localFile.getName()));
                            findCurrFile = true;
                        }
                    }
                }
                // The upload pass runs synchronously on this worker thread while the class lock is
                // held, so the pending record is appended only after the pass returns.
                if (findCurrFile && !uploading) {
                    uploadIfOnline();
                }
                if (gotFile == null) {
                    if (dateFormat == null) {
                        dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
                    }
                    // For example, 2024-01-02-03-04-05-678.txt; discardIfStale parses this name
                    // back to get the file's age.
                    final String fileName = dateFormat.format(new Date()) + ".txt";
                    gotFile = new File(Uploader.saveDir, fileName);
                }
                if (!gotFile.exists()) {
                    gotFile.createNewFile();
                }
                // Append mode with a trailing newline keeps one JSON object per line, which
                // countLines and readFileToJsonArray rely on.
                fos = new FileOutputStream(gotFile, true);
                fos.write(json.getBytes("utf-8"));
                fos.close();
            } catch (Exception e) {
                Logs.e("behavior", e.getMessage());
            } finally {
                SafeCloseUtils.close(fos);
            }
        }
    }


    public void sendDataUpload(final String data) {
        // If data is not a JSON object, the body sent is an empty array "[]".
        final String json = wrapInJsonArray(data);
        if (Logs.LOGLEVEL < 7) {
            Logs.i("behavior", String.format("行为分析上传数据大小：%.2f kb", json != null ? json.getBytes().length * 1.0 / 1024 : 0.0));
        }
        // 标记请求报文唯一标识
        String uniqueId = CryptoUtil.genRandomKey();
        // The record is never written to disk, so a failed post here only logs and the data is not
        // retried.
        APPAnalyticsRestClient.post(ServiceUrlManager.getCollectAbsUrl(AnalyticsConfig.CLICK_UPLOAD_URL), json, new AppAnalyticsResponseHandler(uniqueId) {
            @Override
            public void onFailure(int code, String message) {
                Logs.d("behavior", "及时数据上传失败" + message);
            }

            @Override
            public void onSuccess(String message) {
                try {
                    JSONObject json = new JSONObject(message);
                    String status = json.optString("STATUS");
                    // optString yields "" when STATUS is absent, so that case is logged as a
                    // failure instead of throwing.
                    if (status.equals("1")) {
                        Logs.d("behavior", "及时数据上传成功" + message);
                    } else {
                        Logs.d("behavior", "及时数据上传失败" + message);
                    }
                } catch (JSONException e) {
                    Logs.e("behavior", "及时数据上传失败"+e.getMessage());
                } catch (Exception e) {
                    Logs.e("behavior", "及时数据上传失败"+e.getMessage());
                }
            }
        }, uniqueId);
    }

    /**
     * 丢弃本地超标文件<br/>
     * 1.最大文件数<br/>
     * 2.最大保留时间
     *
     * @param file
     *         待检查的文件
     * @param md5Key
     *         文件的MD5
     * @param index
     *         文件序号
     * @return true 如果文件已不存在或已超标被删除
     */
    private synchronized boolean discardIfStale(final File file, final String md5Key, final int index) {
        try {
            // A file already gone counts as handled, and its in-flight mark is cleared so the map
            // does not keep a key for it.
            if (!file.exists()) {
                if (Uploader.sentMd5s != null && Uploader.sentMd5s.containsKey(md5Key)) {
                    Uploader.sentMd5s.remove(md5Key);
                }
                return true;
            }
            // index counts only files kept so far in newest-first order; with the default limit of
            // 20, the 21st kept candidate and every older one are deleted.
            if (index >= Uploader.maxCachedFiles) {
                Logs.e("behavior", String.format("%d [超过最大文件缓存数] 删除文件：%s", index, file.getName()));
                if (Uploader.sentMd5s != null && Uploader.sentMd5s.containsKey(md5Key)) {
                    Uploader.sentMd5s.remove(md5Key);
                }
                file.delete();
                return true;
            }
            final String fileName = file.getName();
            if (fileName == null) {
                return true;
            }
            // Recovers the creation time from the name; a name that does not match the pattern
            // throws in parse and lands in the catch.
            final String saveTime = fileName.replace(".txt", "").trim();
            if (dateFormat == null) {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");
            }
            final Date date = dateFormat.parse(saveTime);
            long savedTime = date.getTime();
            // Expired when creation time plus the retention period is earlier than now; with 16.8
            // hours, a file created at 08:00 expires after 00:48 the next day.
            if (savedTime + Uploader.maxRetainMillis < System.currentTimeMillis()) {
                Logs.e("behavior", String.format("%d [超过最大保留时间] 删除文件：%s", index, file.getName()));
                file.delete();
                if (Uploader.sentMd5s != null && Uploader.sentMd5s.containsKey(md5Key)) {
                    Uploader.sentMd5s.remove(md5Key);
                }
                return true;
            }
            return false;
        } catch (Exception e) {
            Logs.e("Exception", e.getMessage(), e);
            // On any error the file is kept and uploaded normally.
            return false;
        }
    }

    private int countLines(final File localFile) {
        int lines = 0;
        try {
            final long length = localFile.length();
            final LineNumberReader rf = new LineNumberReader(new FileReader(localFile));
            // Skipping the byte length reads to the end, since a file never has more characters
            // than bytes; getLineNumber then counts the line terminators, which equals the record
            // count because each record ends with "\n".
            rf.skip(length);
            lines = rf.getLineNumber();
            rf.close();
        } catch (Exception e) {
            Logs.e("behavior", e.getMessage());
        }
        Logs.d("behavior", "文件行数lines=" + lines);
        return lines;
    }

    private String wrapInJsonArray(final String data) {
        final JSONArray array = new JSONArray();
        try {
            // Wraps one record as a one-element array, the same shape readFileToJsonArray produces
            // for a file.
            array.put(0, new JSONObject(data));
        } catch (JSONException e) {
            Logs.e("behavior", e.getMessage());
        } catch (Exception e) {
            Logs.e("behavior", e.getMessage());
        }
        return array.toString();
    }

    /**
     * Synchronized on the instance; when offline, files stay in the upload directory until a later
     * append moves another full file and triggers a new pass.
     */
    private synchronized void uploadIfOnline() {
        if (NetReachableUtil.isReachable(YTBaseApplication.getInstance())) {
            uploadPendingFiles();
        } else {
            Logs.d("behavior", "网络未连接暂时不上传");
        }
    }

    private String appendNewline(final String content) {
        return content + "\n";
    }

    private synchronized void uploadPendingFiles() {
        uploading = true;
        try {
            final File[] files = uploadDir.listFiles();
            if (files != null) {
                // Sorting the Arrays.asList view reorders the files array itself; directories go
                // last and files run by name descending, which for timestamp names means newest
                // first.
                Collections.sort(Arrays.asList(files), new Comparator<File>() {
                    @Override
                    public int compare(File object1, File object2) {
                        if (object1.isDirectory() && object2.isFile())
                            return 1;
                        if (object1.isFile() && object2.isDirectory())
                            return -1;
                        // Equal names sort by the negated compareTo, so string order is reversed
                        // rather than kept.
                        return -object1.getName().compareTo(object2.getName());
                    }
                });
                // 是否先删除超标文件
                boolean needStaleCheck = files.length >= maxCachedFiles - 1;
                // With the default limit of 20, stale checks run only once 19 or more entries are
                // waiting.
                int index = 0;
                for (File file : files) {
                    if (file.exists()) {
                        // The MD5 of the contents identifies the file in sentMd5s, so renaming
                        // does not change the key while identical contents share one.
                        final String md5 = Md5Util.fileMd5(file.getPath());
                        if (needStaleCheck && discardIfStale(file, md5, index))
                            continue;
                        index++;
                        if (sentMd5s != null) {
                            String md5Value = sentMd5s.get(md5);
                            // A file whose post has not answered yet is skipped, which prevents a
                            // second send when a new pass starts during an in-flight request.
                            if (md5Value != null && "1".equals(md5Value)) {
                                Logs.d("behavior", String.format("[%s][已经在上传中，无需重复发送！]", file.getName()));
                                continue;
                            } else {
                                sentMd5s.put(md5, "1");
                            }
                        }
                        // Pauses one second before each file's read and post, so a pass over N
                        // files takes at least N seconds while holding this instance's lock.
                        Thread.sleep(1000);
                        String data = readFileToJsonArray(file);
                        if (Logs.LOGLEVEL < 7) {
                            Logs.i("behavior", String.format("行为分析上传数据大小：%.2f kb", data != null ? data.getBytes().length * 1.0 / 1024 : 0.0));
                        }
                        // 标记请求报文唯一标识
                        String uniqueId = CryptoUtil.genRandomKey();
                        APPAnalyticsRestClient.post(ServiceUrlManager.getCollectAbsUrl(AnalyticsConfig.CLICK_UPLOAD_URL), data, new AppAnalyticsResponseHandler(uniqueId) {
                            @Override
                            public void onFailure(int code, String message) {
                                Logs.d("behavior", "数据上传失败" + message);
                                // Clearing the mark without deleting the file lets a later pass
                                // send it again.
                                sentMd5s.remove(md5);
                            }
                            @Override
                            public void onSuccess(String message) {
                                try {
                                    JSONObject json = new JSONObject(message);
                                    String status = json.optString("STATUS");
                                    if (status.equals("1")) {
                                        // Only STATUS "1" deletes the file; a failure drops just
                                        // the in-flight mark, so a later pass sends it again.
                                        file.delete();
                                        if (sentMd5s != null) {
                                            if (sentMd5s.containsKey(md5)) {
                                                sentMd5s.remove(md5);
                                            }
                                        }
                                        Logs.d("behavior", "数据上传成功" + message);
                                    } else {
                                        Logs.d("behavior", "数据上传失败" + message);
                                        sentMd5s.remove(md5);
                                    }
                                } catch (Exception e) {
                                    Logs.e("behavior", "数据上传失败"+e.getMessage());
                                    sentMd5s.remove(md5);
                                }
                            }
                        }, uniqueId);
                    }
                }
            }
        } catch (Exception e) {
            Logs.e("behavior", e.getMessage());
        }
        // Also reached after an exception is caught, so the flag is always cleared when the pass
        // ends.
        uploading = false;
    }

    /**
     * 设置本地缓存参数
     *
     * @param maxRetainTimeMillis
     *         本地文件最大保留时间（毫秒）
     * @param maxCachedFiles
     *         本地文件最大缓存数
     */
    public static void initAnalyticsCacheInfo(final int maxRetainTimeMillis, final int maxCachedFiles) {
        // The int arguments widen to long; the new values affect every instance, since both fields
        // are static.
        Uploader.maxRetainMillis = maxRetainTimeMillis;
        Uploader.maxCachedFiles = maxCachedFiles;
    }
}
