package cn.com.dorrario.dfp.android;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import cn.com.dorrario.dfp.android.core.collect.background.CollectTask;
import cn.com.dorrario.dfp.android.generator.GeneratorManager;
import cn.com.dorrario.dfp.android.generator.Validator;
import cn.com.dorrario.dfp.android.obj.customer.DFPCallback;
import cn.com.dorrario.dfp.android.obj.customer.TokenCallback;
import cn.com.dorrario.dfp.android.utilities.BSLog;
import cn.com.dorrario.dfp.android.utilities.DfpConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide entry point. The holder class creates the single instance on the first call to
 * instance().
 */
public class FRMS {
    private Context mContext;
    private CollectTask featureTask;
    private ExecutorService executorService;

    private static class FrmsHolder {
        public static final FRMS instance = new FRMS();
    }

    public static FRMS instance() {
        return FrmsHolder.instance;
    }

    public void setAppID(String appID) {
        GeneratorManager.getInstance().setCustId(appID);
    }

    public void setCustId(String userId) {
        GeneratorManager.getInstance().setCustomerId(userId);
    }

    public void setTokenUrl(String tokenUrl) {
        GeneratorManager.getInstance().setUrl(tokenUrl);
    }

    public void setURL(String url) {
        DfpConfig.publicKey = url;
    }

    /**
     * Synchronous request with no callback. mContext is whatever startup last stored, so startup
     * must run first.
     */
    public String getDeviceToken() {
        return GeneratorManager.getInstance().generateToken(mContext, false, null, 0L);
    }

    /**
     * Without a callback nothing is requested; only an error is logged.
     */
    public void getDeviceToken(int timeout, TokenCallback callback) {
        if (callback != null) {
            GeneratorManager.getInstance()
                    .generateToken(mContext, false,callback,timeout);
        } else {
            BSLog.e("customerGetDFP-----", "getFingerPrint-----", "callback is null");
        }
    }

    public void getFingerPrint(int timeout, DFPCallback callback) {
        getFingerPrint(timeout, callback, false);
    }

    public void getFingerPrint(int timeout, DFPCallback callback, boolean isForce) {
        if (callback != null) {
            GeneratorManager.getInstance()
                    .requestToken(timeout, mContext, isForce, callback);
        } else {
            BSLog.e("customerGetDFP-----", "getFingerPrint-----", "callback is null");
        }
    }

    /**
     * Stores the context used by every later token call, checks permissions, then starts
     * background collection.
     */
    public void startup(Context context) {
        BSLog.d("startup");
        this.mContext = context;
        Validator.verifyPermissions(context);

        // Below API level 11 no collection task is started at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A task starts only when none exists or the previous one is not running. Each start
            // creates a new cached thread pool.
            if (featureTask == null || !(featureTask.getStatus() == AsyncTask.Status.RUNNING)) {
                featureTask = new CollectTask(mContext);
                executorService = Executors.newCachedThreadPool();
                featureTask.executeOnExecutor(executorService);
            }
        }
    }
}
