/*
 * Builds MySQL statement strings for one database, whose name is escaped once at construction and
 * backtick-quoted in every statement.
 */
package de.pelrarix.spidermysql.customclasses.syntax;

public class MySQLDatabaseSyntax {
    
    /**
     * A null name stays null, so statements contain the text null.
     */
    private String databaseName;
    
    public MySQLDatabaseSyntax(String databaseName){
        // Backticks are doubled so the name stays inside its quoted identifier
        this.databaseName = databaseName == null ? null : databaseName.replace("`", "``");
    }
    
    /**
     * IF NOT EXISTS lets a repeated create run without error.
     */
    public String create(){
        return "CREATE DATABASE IF NOT EXISTS `" + databaseName + "`";
    }
    
    public String showTables(){
        return "SHOW TABLES IN `" + databaseName + "`";
    }
    
    public String showTriggers(){
        return "SHOW TRIGGERS IN `" + databaseName + "`";
    }
    
    public String showEvents(){
        return "SHOW EVENTS IN `" + databaseName + "`";
    }
}
