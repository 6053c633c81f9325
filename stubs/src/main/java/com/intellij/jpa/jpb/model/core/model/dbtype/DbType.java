// Stand-in for the IDE host: the database management systems the JPA model knows.
package com.intellij.jpa.jpb.model.core.model.dbtype;

import java.util.List;
import java.util.function.Supplier;
import liquibase.database.Database;
import liquibase.database.core.*;

public class DbType {
  public static final DbType H2 = new DbType("H2", "H2", "jdbc:h2:", H2Database::new),
    HSQL = new DbType("HSQLDB", "HSQLDB", "jdbc:hsqldb:", HsqlDatabase::new),
    MYSQL = new MysqlType("MYSQL", "MySQL", "jdbc:mysql:", MySQLDatabase::new),
    MARIA = new MysqlType("MARIADB", "MariaDB", "jdbc:mariadb:", MariaDBDatabase::new),
    POSTGRES = new DbType("POSTGRES", "PostgreSQL", "jdbc:postgresql:", PostgresDatabase::new),
    ORACLE = new DbType("ORACLE", "Oracle", "jdbc:oracle:", OracleDatabase::new),
    MSSQL = new DbType("MSSQL", "Microsoft SQL Server", "jdbc:sqlserver:", MSSQLDatabase::new);
  private static final List<DbType> ALL = List.of(H2, HSQL, MYSQL, MARIA, POSTGRES, ORACLE, MSSQL);
  private final String id, name, urlPrefix;
  private final Supplier<Database> database;

  DbType(String id, String name, String urlPrefix, Supplier<Database> database) {
    this.id = id;
    this.name = name;
    this.urlPrefix = urlPrefix;
    this.database = database;
  }

  public String getId() { return id; }
  public String getName() { return name; }
  public Database toDatabase() { return database.get(); }
  public static List<DbType> getUniqueMainTypes() { return ALL; }
  public static DbType getMainType(DbType type) { return type; }

  public static DbType findByJdbcUrl(String url) {
    return url == null ? null : ALL.stream().filter(t -> url.startsWith(t.urlPrefix)).findFirst().orElse(null);
  }

  @Override public String toString() { return name; }
}
