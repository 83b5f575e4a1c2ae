/*
 * Builds a stable name-based UUID for the device from its ANDROID_ID. When that id is missing, it
 * uses a random id stored once in the SDK preferences instead.
 */
package cn.valrerex.sdk.common.util;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * A UUID stable for the device: derived from ANDROID_ID, or (where there is none) from a random id
 * stored once in the SDK's preferences.
 */
public class DeviceUuidFactory {
    private UUID uuid;

    public DeviceUuidFactory(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null ANDROID_ID falls back to the stored id, and a new one is made only when none is
        // stored yet.
        if (id == null) {
            id = SharedPreferUtil.read(context, "deviceId");
            if ("".equals(id)) {
                id = UUID.randomUUID().toString();
                SharedPreferUtil.write(context, "deviceId", id);
            }
        }
        // Hashing the UTF-8 bytes maps the same id string to the same UUID every time.
        uuid = UUID.nameUUIDFromBytes(id.getBytes(Charset.forName("UTF-8")));
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
