package liquibase.ext.intellij.database

import liquibase.database.Database

/**
 * A database that delegates its SQL dialect to another database.
 */
interface DatabaseWrapper : Database {
  val delegate: Database
}
