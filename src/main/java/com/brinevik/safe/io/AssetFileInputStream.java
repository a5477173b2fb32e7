package com.brinevik.safe.io;

import android.content.Context;

import java.io.FilterInputStream;
import java.io.IOException;

/**
 * Reads a file of the app's assets. Assets ship as they are (the offline H5 package is a plain
 * zip), so the bytes are handed on unchanged.
 */
public class AssetFileInputStream extends FilterInputStream {

    public AssetFileInputStream(Context context, String assetName) throws IOException {
        super(context.getAssets().open(assetName));
    }
}
