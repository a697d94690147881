/*
 * Checks that JsonUtils turns nested JSON objects into Maps and JSON arrays into Lists, at any
 * depth and inside arrays.
 */
package com.valnenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** JsonUtils turns the server's answers into the Maps and Lists the screens read. */
public class JsonUtilsTest {

	@Test
	public void nestedObjectsBecomeMapsArraysListsAndJsonNullStaysReadable() throws Exception {
		Map map = JsonUtils.parseJson(new JSONObject(
				"{\"code\":100,\"icon\":null,\"result\":{\"userName\":\"李老师\",\"powerCode\":[\"notice\",\"activity\"]}}"));
		assertEquals(100, map.get("code"));
		// A JSON null comes back as a value whose text is "null", not as Java null.
		assertEquals("null", map.get("icon").toString());
		Map result = (Map) map.get("result");
		assertEquals("李老师", result.get("userName"));
		assertEquals(Arrays.asList("notice", "activity"), result.get("powerCode"));

		List list = JsonUtils.parseJsonArray(new JSONArray("[{\"child\":[{\"studentName\":\"王小明\"}],\"remarks\":null},[1,2]]"));
		Map row = (Map) list.get(0);
		assertEquals("王小明", ((Map) ((List) row.get("child")).get(0)).get("studentName"));
		assertEquals("null", row.get("remarks").toString());
		// An array nested straight in an array also becomes a List.
		assertTrue(list.get(1) instanceof List);
	}
}
