package de.pelrarix.spidermysql.customclasses.syntax;

/**
 * Builds MySQL statements for one database. Each method wraps the escaped name in backticks, and a
 * null name appears as the text null.
 */
public class MySQLDatabaseSyntax {
    
    private String databaseName;
    
    public MySQLDatabaseSyntax(String databaseName){
        // Backticks are doubled so the name stays inside its quoted identifier
        this.databaseName = databaseName == null ? null : databaseName.replace("`", "``");
    }
    
    public String create(){
        // IF NOT EXISTS lets this run again without error once the database exists.
        String query = new StringBuilder("CREATE DATABASE IF NOT EXISTS `").append(databaseName).append("`").toString();
        return query;
    }
    
    public String showTables(){
        String query = new StringBuilder("SHOW TABLES IN `").append(databaseName).append("`").toString();
        return query;
    }
    
    public String showTriggers(){
        String query = new StringBuilder("SHOW TRIGGERS IN `").append(databaseName).append("`").toString();
        return query;
    }
    
    public String showEvents(){
        String query = new StringBuilder("SHOW EVENTS IN `").append(databaseName).append("`").toString();
        return query;
    }
}
