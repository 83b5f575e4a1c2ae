/*
 * Resolves SDK configuration values by key: getValue compares the key against the constant names
 * below and returns a fixed string for most of them, while the device id and instance id are
 * computed on each call from the given Context.
 */
package cn.valrerex.sdk.common.config;

import android.content.Context;

import cn.valrerex.sdk.common.util.DeviceUuidFactory;
import cn.valrerex.sdk.common.util.SharedPreferUtil;

public class MetaData {

    public static final String VALREREX_DEBUG_MODE = "VALREREX_DEBUG_MODE";// 是否DEBUG模式
    public static final String VALREREX_CLIENT_ID = "VALREREX_CLIENT_ID";
    public static final String SUNNY_CHANNEL_ID = "SUNNY_CHANNEL_ID";
    public static final String VALREREX_SDK_NAME = "VALREREX_SDK_NAME";
    public static final String VALREREX_SDK_VERSION = "VALREREX_SDK_VERSION";
    public static final String VALREREX_DEVICE_ID = "VALREREX_DEVICE_ID";
    public static final String VALREREX_DEVICE_TYPE = "VALREREX_DEVICE_TYPE";
    public static final String VALREREX_INSTANCE_ID = "VALREREX_INSTANCE_ID";
    public static final String SALES_VERSION = "SALES_VERSION";

    /**
     * A null key or any unrecognised key matches no branch and yields the empty string, because
     * every comparison calls equals on the constant rather than on the key.
     */
    public static String getValue(Context context, String key) {
        String result = "";
        if (VALREREX_DEBUG_MODE.equals(key)) {
            result = "false";
        } else if (VALREREX_CLIENT_ID.equals(key)) {
            result = "YOUR_CLIENT_ID";
        } else if (SUNNY_CHANNEL_ID.equals(key)) {
            result = "YOUR_CHANNEL_ID";
        } else if (VALREREX_SDK_NAME.equals(key)) {
            result = "parnter";
        } else if (VALREREX_SDK_VERSION.equals(key)) {
            result = "1.1";
        } else if (VALREREX_DEVICE_ID.equals(key)) {
            // A new DeviceUuidFactory is built on every call, and only this branch and the
            // instance-id branch use the context.
            result = new DeviceUuidFactory(context).getDeviceUuid().toString();
        } else if (VALREREX_DEVICE_TYPE.equals(key)) {
            result = "ANDROID";
        } else if (VALREREX_INSTANCE_ID.equals(key)) {
            // Returns the value SharedPreferUtil holds under instanceId, not a constant.
            result = SharedPreferUtil.read(context, "instanceId");
        } else if (SALES_VERSION.equals(key)) {
            result = "v1.3*";
        }
        return result;
    }
}
