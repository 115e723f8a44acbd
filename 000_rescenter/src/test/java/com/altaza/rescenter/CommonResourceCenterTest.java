/*
 * Exercises the in-memory center: the layout of generated ids, removal of expired resources on
 * read, and refusal of a taken id without overwrite.
 */
package com.altaza.rescenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.altaza.base.util.Timestamp;
import com.altaza.rescenter.Entity.ResEntity;
import com.altaza.rescenter.util.ResourceRuntimeException;

import org.junit.Test;

public class CommonResourceCenterTest {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	private final CommonResourceCenter center = new CommonResourceCenter();

	/**
	 * Builds a resource for client 3 that expires at the given milliseconds; client 3 yields the
	 * id prefix 03.
	 */
	private static ResEntity entity(long expiresAt) {
		ResEntity entity = new ResEntity();
		entity.getCore().setClientID((short) 3);
		entity.getCore().setTimestamp(Timestamp.toLxtTime(expiresAt));
		return entity;
	}

	private void assertGetFails(int code, String resourceId) {
		assertEquals(code, assertThrows(ResourceRuntimeException.class, () -> center.getMms(resourceId)).getErrorCode());
	}

	@Test
	public void idEndsWithTheKeepDays() {
		String resourceId = center.putMms(entity(System.currentTimeMillis() + 30 * DAY), null, true);
		// The id is 03, then 16 digits of time and sequence, then 0030 for the 30 days left.
		assertTrue(resourceId, resourceId.matches("03\\d{16}0030"));
		assertEquals(resourceId, center.getMms(resourceId).getNid());
		// A blank entity has timestamp 0, so the 7-day default applies and the id ends in 0007.
		assertTrue(center.putMms(new ResEntity(), null, true).endsWith("0007"));
	}

	@Test
	public void expiredResourceIsRemoved() {
		// The resource expired 2 s ago: the first get removes it and reports 1104, and the second
		// finds nothing and reports 1103.
		String resourceId = center.putMms(entity(System.currentTimeMillis() - 2000), null, true);
		assertGetFails(1104, resourceId);
		assertGetFails(1103, resourceId);
	}

	@Test
	public void takenIdIsRefusedWithoutOverwrite() {
		// The first put under id1 succeeds; a second put with overwrite false must fail with 1107.
		center.putMms(entity(System.currentTimeMillis() + DAY), "id1", false);
		assertEquals(1107, assertThrows(ResourceRuntimeException.class,
				() -> center.putMms(entity(System.currentTimeMillis() + DAY), "id1", false)).getErrorCode());
	}
}
