package liquibase.ext.intellij.database.connection

import com.intellij.liquibase.common.ddl.LiquibaseGenerator
import com.intellij.openapi.project.Project

/**
 * The connection of a reference database to the IDE's model of a generation context.
 */
class IntellijConnection(val project: Project) {
  val liquibaseGenerator: LiquibaseGenerator?
    get() = TODO("[diff]")
}
