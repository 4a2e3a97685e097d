package de.pelrarix.spidermysql.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Base64;

public class Serializer {
	
	/**
	 * The object's Java serialization as Base64 text, or null if it can't be serialized.
	 */
	public static String serialize(Object object) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(object);
		} catch (IOException e) {
			return null;
		}
		return Base64.getEncoder().encodeToString(bytes.toByteArray());
	}
}
