package cn.com.dorrario.dfp.android.identity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;

import cn.com.dorrario.dfp.android.utilities.BSLog;
import cn.com.dorrario.dfp.android.utilities.DfpConfig;
import cn.com.dorrario.dfp.android.utilities.HashUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Key-value storage with two backends chosen by storageMode: private shared preferences, or a file
 * in the external storage root. Any other mode value is only logged.
 */
public abstract class StorageBase {
    private static final String PREFS_NAME = "9eb50bc4924533ef";
    protected static final int MODE_SHARED_PREFS = 33815;
    protected static final int MODE_FILE = 33816;

    // File name on external storage: hash of the key, package name and SDK configuration
    private String buildKey(Context context, String key) {
        String fileName = null;
        // The file name also depends on appId and publicKey, so changing either makes files
        // written earlier unreachable.
        try {
            fileName = key + context.getPackageName().replace("=", "").replace("&", "") + DfpConfig.appId + "4.3.3" + DfpConfig.publicKey;
            fileName = HashUtil.md5Hex(fileName);
        } catch (Exception e) {
            fileName = DfpConfig.appId + "4.3.3" + DfpConfig.publicKey;
            fileName = HashUtil.md5Hex(fileName);
        }
        return fileName;
    }

    protected void remove(Context context, String key, int storageMode) {
        if (storageMode == MODE_SHARED_PREFS) {
            // remove and get use the application context while put uses the given context; all
            // open the same preferences name.
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        } else if (storageMode == MODE_FILE) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            // Unlike put and get, deletion is not gated on API level or mount state.
            File storeFile = new File(sdcardDir, buildKey(context, key));
            if (storeFile.exists()) {
                storeFile.delete();
            }
        } else {
            BSLog.w("unknown storage mode may be hacked");
        }
    }

    protected void put(Context context, String key, String value, int storageMode) {
        if (storageMode == MODE_SHARED_PREFS) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        } else if (storageMode == MODE_FILE) {
            // From API 23 on, file writes are skipped entirely.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                BSLog.w("sdk version more than 23, don't support");
                return;
            }
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                FileOutputStream output = null;
                try {
                    File sdcardDir = Environment.getExternalStorageDirectory();
                    File storeFile = new File(sdcardDir, buildKey(context, key));
                    if (!storeFile.exists()) {
                        storeFile.createNewFile();
                    }
                    // Opening the stream truncates an existing file, so the file holds only the
                    // latest value.
                    output = new FileOutputStream(storeFile);
                    // Writes in the platform default charset, which is the same charset get reads
                    // with.
                    output.write(value.getBytes());
                    output.flush();
                } catch (IOException e) {
                    BSLog.w("storage manager can not be able to write");
                } finally {
                    try {
                        if (output != null) {
                            output.flush();
                            output.close();
                        }
                    } catch (IOException e) {
                        BSLog.w("storage manager can not be able to write");
                    }
                }
            } else {
                BSLog.w("storage manager no sdcard");
            }
        } else {
            BSLog.w("unknown storage mode may be hacked");
        }
    }

    protected String get(Context context, String key, int storageMode) {
        if (storageMode == MODE_SHARED_PREFS) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Returns null when the key was never stored.
            return prefs.getString(key, null);
        } else if (storageMode == MODE_FILE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                BSLog.w("the sdk version more than 23");
            } else {
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    FileInputStream inputStream = null;
                    BufferedReader bufferedRdr = null;
                    try {
                        String path;
                        File sdcardDir = Environment.getExternalStorageDirectory();
                        path = sdcardDir.getAbsolutePath();
                        File storeFile = new File(path, buildKey(context, key));
                        // A missing file falls through to the final return null.
                        if (!storeFile.exists()) {
                            BSLog.w("storage manager cache file is exist");
                        } else {
                            inputStream = new FileInputStream(storeFile);
                            bufferedRdr = new BufferedReader(new InputStreamReader(inputStream));
                            StringBuilder output = new StringBuilder("");
                            String line;
                            // readLine drops line breaks, so a value containing newlines comes
                            // back joined into one line.
                            while ((line = bufferedRdr.readLine()) != null) {
                                output.append(line);
                            }
                            return output.toString();
                        }
                    } catch (IOException e) {
                        BSLog.w("storage manager can not be able to read");
                    } finally {
                        try {
                            if (bufferedRdr != null) {
                                bufferedRdr.close();
                            }
                            if (inputStream != null) {
                                inputStream.close();
                            }
                        } catch (Exception e) {
                            BSLog.w("storage manager can not be able to read");
                        }
                    }
                } else {
                    BSLog.w("storage manager no sdcard");
                }
            }
        } else {
            BSLog.w("unknown storage mode may be hacked");
        }
        // null covers every failure: unknown mode, API 23 or later, storage not mounted, missing
        // file or read error.
        return null;
    }
}
