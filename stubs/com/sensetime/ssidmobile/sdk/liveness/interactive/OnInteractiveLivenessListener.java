/*
 * Stand-in for the vendor's interactive liveness SDK (native models, not to be had): only the
 * members the liveness screen calls. Its licence check stays in force and refuses.
 */
package com.sensetime.ssidmobile.sdk.liveness.interactive;

import com.sensetime.ssidmobile.sdk.liveness.interactive.model.InteractiveResult;
import com.sensetime.ssidmobile.sdk.liveness.interactive.model.Location;

public interface OnInteractiveLivenessListener {
    void onFaceLocation(Location location);

    void onFaceCount(int count);

    void onStatusUpdate(int status);

    void onSuccess(InteractiveResult[] results);

    void onFailure(int errorCode, InteractiveResult[] results);

    void onMotionSet(int sequence, int motionType);
}
