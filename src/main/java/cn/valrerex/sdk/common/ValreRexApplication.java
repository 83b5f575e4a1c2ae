/*
 * Gives the install a random UUID instance id on the first start of the application process and
 * keeps it in the SDK preferences, so later starts reuse it.
 */
package cn.valrerex.sdk.common;

import android.app.Application;

import java.util.UUID;

import cn.valrerex.sdk.common.util.SharedPreferUtil;

/**
 * SDK base application: gives the install an instanceId once (MetaData.VALREREX_INSTANCE_ID reads it).
 */
public class ValreRexApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // read returns "" for a missing key, so only the first start writes.
        if ("".equals(SharedPreferUtil.read(this, "instanceId"))) {
            SharedPreferUtil.write(this, "instanceId", UUID.randomUUID().toString());
        }
    }
}
