package com.airbnb.lottie;

import android.content.Context;

import java.util.HashMap;
import java.util.TreeMap;

import app.util.StringDigest;

/**
 * The app's second request signer (sign code 100015): a digest of the method, path, time,
 * version and the parameters in name order.
 */
public final class RequestSigner {

    public String sign(Context context, HashMap params, long time, String method, String path, String version) {
        StringBuilder text = new StringBuilder();
        text.append(method).append('|').append(path).append('|').append(time).append('|').append(version);
        if (params != null) {
            text.append('|').append(new TreeMap<Object, Object>(params));
        }
        return new StringDigest().digest(text.toString());
    }
}
