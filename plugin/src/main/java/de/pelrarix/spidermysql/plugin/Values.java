package de.pelrarix.spidermysql.plugin;

/**
 * Static MySQL connection settings; the strings start null and the port 0 until assigned.
 */
public class Values {

    //MySQL
    public static String MYSQL_HOST;
    public static int MYSQL_PORT;
    public static String MYSQL_DATABASE;
    public static String MYSQL_USER;
    public static String MYSQL_PASSWORD;
}
