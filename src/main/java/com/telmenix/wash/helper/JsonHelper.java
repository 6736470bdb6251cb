package com.telmenix.wash.helper;

import com.google.gson.Gson;

/**
 * Turns the back end's JSON answers into the rsp/ and model/ classes.
 */
public class JsonHelper {

	private static final Gson gson = new Gson();

	public static <T> T jsonToObject(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}
}
