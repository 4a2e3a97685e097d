package de.pelrarix.spidermysql.customclasses.table;

import java.util.HashMap;

/**
 * Turns a field of type T into columns and back. The pattern names the columns and their types,
 * serialize gives their values and deserialize makes the object again from a row's columns.
 */
public abstract class ClassSerializer<T> {
	
	private static HashMap<Class<?>, ClassSerializer<?>> serializers = new HashMap<Class<?>, ClassSerializer<?>>();
	
	public static <T> void addClassSerializer(Class<T> clazz, ClassSerializer<T> serializer) {
		serializers.put(clazz, serializer);
	}
	
	public static ClassSerializer<?> getSerializer(Class<?> clazz) {
		return serializers.get(clazz);
	}
	
	public static boolean hasSerializer(Class<?> clazz) {
		return serializers.containsKey(clazz);
	}
	
	public abstract HashMap<String, Object> serialize(String fieldName, T object);
	
	public abstract HashMap<String, Class<?>> getPattern(String fieldName);
	
	public abstract T deserialize(String fieldName, HashMap<String, Object> columns);
	
	@SuppressWarnings("unchecked")
	public HashMap<String, Object> serializeObject(String fieldName, Object object) {
		return serialize(fieldName, (T) object);
	}
}
