/*
 * Stand-in for the Google Maps Android API (com.google.android.gms.maps.model.MapStyleOptions):
 * a map style's JSON text, given or read from a raw resource (as UTF-8). The stand-in map
 * only keeps it.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class MapStyleOptions {
	private final String mJson;

	public MapStyleOptions(String json) {
		mJson = json;
	}

	/** Throws Resources.NotFoundException when there is no such resource or it cannot be read. */
	public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
		InputStream in = context.getResources().openRawResource(resourceId);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new MapStyleOptions(new String(out.toByteArray(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new Resources.NotFoundException("Failed to read resource " + resourceId + ": " + e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				// nothing more to read
			}
		}
	}

	public String getJson() {
		return mJson;
	}
}
