/*
 * Static facade over one process-wide ISharePreference, backed by DBSharedPreference once init
 * receives a non-null Context. Every accessor checks that instance first and, until init has set
 * it, returns a fixed fallback (false, null or 0) without touching storage, so init must run
 * before reads and writes take effect.
 */
package com.brinevik.mobile.component.spstore;

import android.content.Context;

import com.brinevik.mobile.component.logging.Logs;
import com.brinevik.mobile.component.spstore.configdb.DBSharedPreference;

public class SharedPreferenceUtil {
    /**
     * Shared by all static methods; it stays null until init gets a context, and each later init
     * with a context replaces it.
     */
    private static ISharePreference sharedPreference;

    //kv存储
    public static void init(Context context){
        // Logs true when the context is null and false otherwise.
        Logs.d("SharedPreferenceUtil", "context:"+(context==null));
        if(context != null) {
            sharedPreference = new DBSharedPreference(context);
        }
    }

    public static boolean removeData(String key){
        if(sharedPreference==null){
            // Reports false instead of throwing when init has not run.
            return false;
        }
        return sharedPreference.removeData(key);
    }

    public static boolean removeAllData(){
        if(sharedPreference==null){
            return false;
        }
        return sharedPreference.removeAllData();
    }

    public static String getInfoFromShared(String key){
        if(sharedPreference==null){
            return null;
        }
        return sharedPreference.getInfoFromShared(key);
    }

    public static String getInfoFromShared(String key, String defaultValue){
        if(sharedPreference==null){
            // Before init this returns null, not defaultValue, so the default only applies once
            // init has run.
            return null;
        }
        return sharedPreference.getInfoFromShared(key, defaultValue);
    }

    public static boolean setInfoToShared(String key, String value){
        if(sharedPreference==null){
            return false;
        }
        return sharedPreference.setInfoToShared(key, value);
    }

    public static boolean getInfoFromShared(String key, boolean defaultValue){
        if(sharedPreference==null){
            // Returns false before init whatever defaultValue is, e.g. getInfoFromShared(key,
            // true) yields false.
            return false;
        }
        return sharedPreference.getInfoFromShared(key, defaultValue);
    }

    public static boolean setInfoToShared(String key, boolean value){
        if(sharedPreference==null){
            return false;
        }
        return sharedPreference.setInfoToShared(key, value);
    }

    public static int getInfoFromShared(String key, int defaultValue){
        if(sharedPreference==null){
            // Likewise 0 before init, even for getInfoFromShared(key, 5).
            return 0;
        }
        return sharedPreference.getInfoFromShared(key, defaultValue);
    }

    public static boolean setInfoToShared(String key, int value){
        if(sharedPreference==null){
            return false;
        }
        return sharedPreference.setInfoToShared(key, value);
    }

    public static long getInfoFromShared(String key, long defaultValue){
        if(sharedPreference==null){
            return 0;
        }
        return sharedPreference.getInfoFromShared(key, defaultValue);
    }

    public static boolean setInfoToShared(String key, long value){
        if(sharedPreference==null){
            return false;
        }
        return sharedPreference.setInfoToShared(key, value);
    }
}
