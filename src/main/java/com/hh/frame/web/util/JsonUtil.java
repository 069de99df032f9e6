/*
 * Converts between objects and JSON through one static Jackson ObjectMapper that every call
 * shares. The map and list readers build their target types through the TypeFactory, so the
 * requested key and value classes survive type erasure.
 */
package com.hh.frame.web.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * json工具类
 * 
 * 
 */
public final class JsonUtil {

	private static final ObjectMapper mapper = new ObjectMapper();

	public static String objToJson(Object obj) throws JsonProcessingException {
		return mapper.writeValueAsString(obj);
	}

	public static <T> T jsonToObj(Class<T> clazz, String json)
			throws IOException {
		return mapper.readValue(json, clazz);
	}

	public static <K, V> Map<K, V> jsonToMap(Class<K> keyType, Class<V> valType,
			String json) throws IOException {
		// For example, jsonToMap(String.class, Integer.class, "{\"a\":1}") yields {a=1} with an
		// Integer value.
		return mapper.readValue(json, mapper.getTypeFactory().constructMapType(Map.class, keyType, valType));
	}

	public static <K, V> List<Map<K, V>> jsonToListMap(Class<K> keyType,
			Class<V> valType, String json) throws IOException {
		// The result is a list type whose element type is the same map type, so each array element
		// becomes a Map<K, V>.
		return mapper.readValue(json, mapper.getTypeFactory().constructCollectionType(List.class,
				mapper.getTypeFactory().constructMapType(Map.class, keyType, valType)));
	}
}
