// Stand-in for the IDE host: the database management systems the JPA model knows, and the MySQL family of them.
package com.intellij.jpa.jpb.model.core.model.dbtype

import liquibase.database.Database
import liquibase.database.core.*

open class DbType internal constructor(val id: String, val name: String, private val urlPrefix: String, private val database: () -> Database) {
  fun toDatabase() = database()
  override fun toString() = name

  companion object {
    @JvmField val H2 = DbType("H2", "H2", "jdbc:h2:", ::H2Database)
    @JvmField val HSQL = DbType("HSQLDB", "HSQLDB", "jdbc:hsqldb:", ::HsqlDatabase)
    @JvmField val MYSQL: DbType = MysqlType("MYSQL", "MySQL", "jdbc:mysql:", ::MySQLDatabase)
    @JvmField val MARIA: DbType = MysqlType("MARIADB", "MariaDB", "jdbc:mariadb:", ::MariaDBDatabase)
    val POSTGRES = DbType("POSTGRES", "PostgreSQL", "jdbc:postgresql:", ::PostgresDatabase)
    val ORACLE = DbType("ORACLE", "Oracle", "jdbc:oracle:", ::OracleDatabase)
    val MSSQL = DbType("MSSQL", "Microsoft SQL Server", "jdbc:sqlserver:", ::MSSQLDatabase)
    private val ALL = listOf(H2, HSQL, MYSQL, MARIA, POSTGRES, ORACLE, MSSQL)

    fun getUniqueMainTypes() = ALL
    fun getMainType(type: DbType) = type
    @JvmStatic fun findByJdbcUrl(url: String?) = ALL.firstOrNull { url?.startsWith(it.urlPrefix) == true }
  }
}

class MysqlType internal constructor(id: String, name: String, urlPrefix: String, database: () -> Database) : DbType(id, name, urlPrefix, database)
