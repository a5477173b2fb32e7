/*
 * Stand-in for the vendor's interactive liveness SDK (native models, not to be had): only the
 * members the liveness screen calls. Its licence check stays in force and refuses.
 */
package com.sensetime.ssidmobile.sdk.liveness.interactive.model;

public class STImage {
    public byte[] data;
    public int width;
    public int height;
    public int format;
    public int orientation;
    public Location location;
}
