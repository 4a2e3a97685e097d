/*
 * Process-wide mutable static settings: both flags have defaults, while connection fields stay
 * null, and the port 0, until assigned.
 */
package de.pelrarix.spidermysql.utils;

public class ConfigValues {
	
	public static boolean LOG_QUERY = false;
	
	public static boolean ENABLE_TABLE_REGISTRY = true;
	
	public static String MYSQL_HOST;
	public static int MYSQL_PORT;
	public static String MYSQL_DATABASE;
	public static String MYSQL_USER;
	public static String MYSQL_PASSWORD;
	
}
