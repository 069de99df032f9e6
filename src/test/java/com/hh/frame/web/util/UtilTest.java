/*
 * Checks that JsonUtil turns JSON objects, alone or in an array, into maps whose keys and values
 * have the classes passed in, and that ReflectUtil.checkExitsField answers true for a field
 * FileUploadBean has and false for a name it lacks.
 */
package com.hh.frame.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.hh.frame.web.entity.FileUploadBean;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * JsonUtil and ReflectUtil as actions call them.
 */
public class UtilTest {

	@Test
	public void jsonToMapAndListMapUseTheGivenTypes() throws Exception {
		Map<Integer, FileUploadBean> map = JsonUtil.jsonToMap(Integer.class, FileUploadBean.class, "{\"1\":{\"realFileName\":\"a.txt\"}}");
		// The JSON key "1" is text, so map.get(1) finds the bean only if jsonToMap turned keys
		// into Integer; with String keys it gives null and getRealFileName throws.
		assertEquals("a.txt", map.get(1).getRealFileName());
		List<Map<Integer, FileUploadBean>> list = JsonUtil.jsonToListMap(Integer.class, FileUploadBean.class, "[{\"2\":{\"realFileName\":\"b.txt\"}}]");
		assertEquals("b.txt", list.get(0).get(2).getRealFileName());
	}

	@Test
	public void checkExitsFieldAnswersBothWays() throws Exception {
		assertTrue(ReflectUtil.checkExitsField(FileUploadBean.class, "realFileName"));
		assertFalse(ReflectUtil.checkExitsField(FileUploadBean.class, "noSuchField"));
	}
}
