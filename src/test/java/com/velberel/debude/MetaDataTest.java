/*
 * Checks that MetaData gives an instance id and a device id that both parse as UUIDs. The instance
 * id must match the "instanceId" value in SharedPreferUtil, and the device id must be the same on
 * a second read. An unknown key or a null key gives an empty string.
 */
package com.velberel.debude;

import static org.junit.Assert.assertEquals;

import java.util.UUID;

import org.junit.Test;

import cn.valrerex.sdk.common.config.MetaData;
import cn.valrerex.sdk.common.util.SharedPreferUtil;

public class MetaDataTest extends AppTest {

	@Test
	public void idsAreStoredAndStableUnknownKeysEmpty() {
		String instance = MetaData.getValue(app(), MetaData.VALREREX_INSTANCE_ID);
		// UUID.fromString throws on a malformed string, so these calls are the format check.
		UUID.fromString(instance);
		assertEquals(SharedPreferUtil.read(app(), "instanceId"), instance);
		String device = MetaData.getValue(app(), MetaData.VALREREX_DEVICE_ID);
		UUID.fromString(device);
		assertEquals(device, MetaData.getValue(app(), MetaData.VALREREX_DEVICE_ID));
		assertEquals("", MetaData.getValue(app(), "NO_SUCH_KEY"));
		assertEquals("", MetaData.getValue(app(), null));
	}
}
