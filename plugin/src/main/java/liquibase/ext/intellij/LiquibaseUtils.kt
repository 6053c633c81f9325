package liquibase.ext.intellij

import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import liquibase.database.Database
import liquibase.ext.intellij.database.IntellijDatabase

object LiquibaseUtils {
  /**
   * The side of a comparison that is the IDE's model, if either is.
   */
  @JvmStatic
  fun getIntellijDatabase(referenceDatabase: Database?, comparisonDatabase: Database?): IntellijDatabase? =
    referenceDatabase as? IntellijDatabase ?: comparisonDatabase as? IntellijDatabase

  /**
   * The DBMS of a database (of its delegate for a wrapper), by Liquibase's short name.
   */
  @JvmStatic
  fun getDatabaseType(database: Database): DbType? = DbType.getUniqueMainTypes().firstOrNull { it.toDatabase().shortName == database.shortName }
}
