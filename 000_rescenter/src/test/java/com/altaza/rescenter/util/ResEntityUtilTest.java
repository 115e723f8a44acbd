/*
 * Checks that a resource written into an element and read back keeps its id, client id, timestamp,
 * and the names and bytes of its files, and that the size rule rejects null contents and oversize
 * totals.
 */
package com.altaza.rescenter.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.altaza.rescenter.Entity.FileRes;
import com.altaza.rescenter.Entity.ResEntity;
import com.altaza.rescenter.base.IResEntity;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

public class ResEntityUtilTest {

	/**
	 * Builds one file per array, named f0.txt, f1.txt and so on, in argument order; a null array
	 * gives a file with null content.
	 */
	static ResEntity entity(byte[]... contents) {
		ResEntity entity = new ResEntity();
		for (int i = 0; i < contents.length; i++) {
			FileRes file = new FileRes();
			file.setName("f" + i + ".txt");
			file.setContent(contents[i]);
			entity.getData().getResourceList().add(file);
		}
		return entity;
	}

	@Test
	public void entityComesBackFromItsElement() {
		// The second file holds zero and negative bytes, checking that Base64 keeps raw binary
		// intact.
		ResEntity entity = entity("hello".getBytes(), new byte[] { 0, -1, 7 });
		entity.setNid("0113013116432718160009");
		entity.getCore().setClientID((short) 12);
		entity.getCore().setTimestamp(123456789);
		Element root = DocumentHelper.createElement("getMMSResponse");
		ResEntityUtil.entity2Element(entity, root);
		// An extra statusCode child mimics a reply element, which element2Entity must ignore.
		root.addElement("statusCode").addText("1000");

		IResEntity back = ResEntityUtil.element2Entity(root);
		assertEquals("0113013116432718160009", back.getNid());
		assertEquals(12, back.getCore().getClientID());
		assertEquals(123456789, back.getCore().getTimestamp());
		assertEquals(2, back.getData().getResourceList().size());
		for (int i = 0; i < 2; i++) {
			FileRes sent = entity.getData().getResourceList().get(i);
			FileRes got = back.getData().getResourceList().get(i);
			assertEquals(sent.getName(), got.getName());
			assertArrayEquals(sent.getContent(), got.getContent());
		}
	}

	@Test
	public void sizeRuleRefusesEmptyContentAndOversize() {
		// 10 bytes then a null content: the null fails with 1105 whatever the max.
		assertCode(1105, entity(new byte[10], null), 100);
		// 60 + 41 = 101 bytes is over the max of 100, giving 1106.
		assertCode(1106, entity(new byte[60], new byte[41]), 100);
		// 60 + 40 = 100 bytes equals the max and passes without throwing.
		ResEntityUtil.validateMmsResourceSize(entity(new byte[60], new byte[40]), 100);
	}

	/**
	 * Asserts that the size check throws and that the exception carries the expected status code.
	 */
	private static void assertCode(int code, IResEntity entity, long max) {
		assertEquals(code, assertThrows(ResourceRuntimeException.class,
				() -> ResEntityUtil.validateMmsResourceSize(entity, max)).getErrorCode());
	}
}
