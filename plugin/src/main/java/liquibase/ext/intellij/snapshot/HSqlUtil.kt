package liquibase.ext.intellij.snapshot

import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.openapi.project.Project

object HSqlUtil {
  /** The SQL without its surrounding blank lines. */
  @JvmStatic
  fun reformatSql(dbProperties: DbProperties, sql: String, project: Project): String = sql.trim()
}
