/*
 * Runs DeviceInfoCollector on the AsyncTask background thread, then stores the current time
 * through DfpStore. The result is the number of facts collected, or 0 if anything threw.
 */
package cn.com.dorrario.dfp.android.core.collect.background;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.dorrario.dfp.android.collect.DeviceInfoCollector;
import cn.com.dorrario.dfp.android.identity.DfpStore;
import cn.com.dorrario.dfp.android.utilities.BSLog;

/**
 * Started by FRMS.startup: collects the device facts once in the background and records when.
 */
public class CollectTask extends AsyncTask<Void, Void, Integer> {
    private final Context context;

    public CollectTask(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            // Only the map's size is kept; the map itself is dropped.
            int size = new DeviceInfoCollector(context).collectInfoMap().size();
            DfpStore.getInstance().storeTime(context, String.valueOf(System.currentTimeMillis()));
            return size;
        } catch (Throwable t) {
            BSLog.e("CollectTask " + t.getMessage());
            return 0;
        }
    }
}
