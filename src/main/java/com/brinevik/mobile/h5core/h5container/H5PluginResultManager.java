/*
 * Sends each activity result (request code, result code, Intent) to every registered
 * OnH5PluginResult listener through one lazily created, process-wide instance. Listeners are
 * called in the order they were added. put and remove change the shared list under its own lock,
 * and dispatchResult iterates over a copy of that list.
 */
package com.brinevik.mobile.h5core.h5container;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class H5PluginResultManager{

    private static H5PluginResultManager instance;
    private H5PluginResultManager(){

    }

    /**
     * Being synchronized means two threads calling this at the same time cannot each create and
     * keep a separate instance.
     */
    public static synchronized H5PluginResultManager getInstance() {
        if(instance == null){
            instance = new H5PluginResultManager();
        }

        return instance;
    }

    private List<OnH5PluginResult> listeners =
                Collections.synchronizedList(new ArrayList<OnH5PluginResult>());

    public void dispatchResult(int requestCode, int resultCode, Intent intent){
        // With no listeners the method returns before taking the lock or copying the list.
        if(listeners.isEmpty()){
            return;
        }
        // a snapshot: listeners remove themselves inside onResult
        List<OnH5PluginResult> snapshot;
        // Holding the list's own lock keeps put and remove from changing it while the copy is
        // taken.
        synchronized (listeners) {
            snapshot = new ArrayList<>(listeners);
        }
        Iterator<OnH5PluginResult> iterator = snapshot.iterator();
        while (iterator.hasNext()){
            OnH5PluginResult result = iterator.next();
            result.onResult(requestCode,resultCode,intent);
        }
    }

    /**
     * Duplicates are allowed: a listener added twice is called twice per result, and each remove
     * call drops only one occurrence.
     */
    public void put(OnH5PluginResult listener){
        listeners.add(listener);
    }

    public void remove(OnH5PluginResult listener){
        listeners.remove(listener);
    }
}
