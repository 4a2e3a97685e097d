package de.pelrarix.spidermysql.customclasses;

import java.util.ArrayList;
import java.util.List;

/**
 * Tool class for converting convension types.
 * Java convension is camelCase / SQL convension is snake_case.
 */
public class ConventionFormatter {

    /**
     * Formats the given text from java to mysql convention.
     *
     * @param name The name to format.
     * @return MySQL formated name.
     */
    public static String getMySQLName(final String name) {
        // Each character becomes one piece. An uppercase letter that follows a non-uppercase
        // character gets a leading underscore, e.g. "playerName" -> "player_name".
        List<String> letters = new ArrayList<>();
        for(int i = 0; i < name.length(); i++) {
            // Index 0 never gets an underscore, and a run of capitals stays joined, e.g.
            // "getHTTPCode" -> "get_httpcode".
            if(Character.isUpperCase(name.charAt(i)) && i != 0 && !Character.isUpperCase(name.charAt(i - 1))) {
                letters.add("_" + Character.toLowerCase(name.charAt(i)));
            } else {
                letters.add(Character.toLowerCase(name.charAt(i)) + "");
            }
        }
        String ret = "";
        for(String letter : letters) {
            ret += letter;
        }
        return ret;
    }
}
