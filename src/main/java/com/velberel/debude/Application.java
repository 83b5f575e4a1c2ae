/*
 * Runs the parent SDK application setup first, then loads the native mg20pbase library at process
 * start.
 */
package com.velberel.debude;

import cn.valrerex.sdk.common.ValreRexApplication;

/**
 * Application
 */
public class Application extends ValreRexApplication {

    public void onCreate() {
        super.onCreate();

        System.loadLibrary("mg20pbase");
    }
}
