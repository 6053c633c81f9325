package com.intellij.liquibase.common

import com.intellij.database.dataSource.DataSourceFun
import com.intellij.database.util.DbUtil
import com.intellij.jpa.jpb.model.core.es.BuildVersion
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbprop.MockDbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.ui.component.ProjectBrowseDirectoryField
import com.intellij.liquibase.common.config.DatabaseMigrationConfig
import com.intellij.liquibase.common.config.LogLevel
import com.intellij.liquibase.database.ext.intellij.das.DasDatabase
import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import java.io.File
import java.io.OutputStream
import java.io.PrintStream
import java.io.Writer
import java.util.logging.Level
import java.util.logging.Logger
import liquibase.Contexts
import liquibase.LabelExpression
import liquibase.Liquibase
import liquibase.database.Database
import liquibase.database.DatabaseFactory
import liquibase.datatype.DataTypeFactory
import liquibase.diff.DiffGeneratorFactory
import liquibase.diff.compare.CompareControl
import liquibase.diff.output.DiffOutputControl
import liquibase.diff.output.changelog.DiffToChangeLog
import liquibase.ext.intellij.database.IntellijDatabase
import liquibase.ext.intellij.database.connection.IntellijConnection
import liquibase.resource.CompositeResourceAccessor
import liquibase.resource.DirectoryResourceAccessor
import liquibase.structure.core.Column
import liquibase.structure.core.DatabaseObjectFactory
import liquibase.structure.core.ForeignKey
import liquibase.structure.core.UniqueConstraint
import liquibase.util.LiquibaseUtil

/**
 * Creates Liquibase databases and runs Liquibase commands for the project.
 */
@Service(Service.Level.PROJECT)
class LiquibaseCommandManager(val project: Project) {

  /**
   * The database for the connection properties, with its file opener.
   */
  fun createDatabase(dbProperties: DbProperties): Pair<Database, CompositeResourceAccessor> {
    val fileOpener = createFileOpener(dbProperties)
    // A data source of the database tool with the same URL and user is diffed through its model.
    val dataSource = DbUtil.getDataSources(project).firstOrNull {
      DataSourceFun.getLocalDataSource(it).let { ds -> ds?.url == dbProperties.url && ds.username == dbProperties.user }
    }
    val url = if (dbProperties is MockDbProperties) "offline:" + dbProperties.type.toDatabase().shortName else dbProperties.url
    return (dataSource?.let { DasDatabase(it, dbProperties) }
      ?: createDatabase(fileOpener, url, dbProperties.user, dbProperties.password, null, dbProperties.type)) to fileOpener
  }

  /**
   * The reference database of a generation context for a `jpab?generationContext=<id>` URL (in the
   * dialect of dbType), else Liquibase's JDBC database for the URL.
   */
  fun createDatabase(fileOpener: CompositeResourceAccessor, url: String, username: String?, password: String?,
                     driver: String?, dbType: DbType?): Database =
    if (url.startsWith("jpab?")) IntellijDatabase(dbType!!.toDatabase(), IntellijConnection(project, url))
    else DatabaseFactory.getInstance().openDatabase(url, username, password, driver, null, null, null, fileOpener)

  fun createFileOpener(dbProperties: DbProperties): CompositeResourceAccessor =
    CompositeResourceAccessor(DirectoryResourceAccessor(File(project.basePath!!)))

  /**
   * Writes the changelog that brings the target database to the reference database. The reference
   * takes the target's default catalog and schema, so that their objects line up; fields the model
   * leaves to the DBMS, and type differences that are none in the target's dialect, are no change.
   */
  fun generateDiffChangeLog(outputStream: OutputStream, referenceDatabase: Database, targetDatabase: Database) {
    referenceDatabase.defaultCatalogName = targetDatabase.defaultCatalogName
    referenceDatabase.defaultSchemaName = targetDatabase.defaultSchemaName
    // A copy: Liquibase narrows the compared types in place, which would else narrow its shared standard types.
    val compareControl = CompareControl(DatabaseObjectFactory.getInstance().standardTypes.toMutableSet())
      .addSuppressedField(UniqueConstraint::class.java, "backingIndex")
    listOf("deferrable", "initiallyDeferred", "deleteRule", "updateRule").forEach { compareControl.addSuppressedField(ForeignKey::class.java, it) }
    val diffResult = DiffGeneratorFactory.getInstance().compare(referenceDatabase, targetDatabase, compareControl)
    (referenceDatabase.connection as? IntellijConnection)?.let { object : DefaultDiffResultPostProcessor(it, diffResult) {}.postProcessDiffResult() }
    val properties = (referenceDatabase as? IntellijDatabase)?.generationContext?.liquibaseProperties.orEmpty()
    diffResult.getChangedObjects(Column::class.java).values.forEach { differences ->
      val type = differences.getDifference("type")
      if (type != null && toDatabaseType(type.referenceValue, properties, targetDatabase) == toDatabaseType(type.comparedValue, properties, targetDatabase)) {
        differences.removeDifference("type")
      }
    }
    DiffToChangeLog(diffResult, DiffOutputControl(false, false, false, compareControl.schemaComparisons)).print(PrintStream(outputStream))
  }

  /** The type in the database's dialect, with `${property}` references replaced by their value for it. */
  private fun toDatabaseType(type: Any, properties: Set<LiquibaseProperty>, database: Database): String {
    val description = type.toString().replace(Regex("\\$\\{(.+?)}")) { match ->
      properties.first { it.name == match.groupValues[1] && it.dbms == database.shortName }.value
    }
    return DataTypeFactory.getInstance().fromDescription(description, database).toDatabaseDataType(database).toString().uppercase()
  }

  /**
   * Runs the block with the Liquibase version of the settings, or else of the Liquibase library.
   */
  fun <T> computeWithVersion(block: (BuildVersion?) -> T): T {
    val version = DatabaseMigrationConfig.getInstance(project).state.liquibaseVersion ?: LiquibaseUtil.getBuildVersion()
    val versionParts = Regex("""(\d+)\.(\d+)(?:\.(\d+))?""").find(version)?.groupValues
    return block(versionParts?.let { BuildVersion(version, it[1].toInt(), it[2].toInt(), it[3].toIntOrNull() ?: 0) })
  }

  /**
   * Opens the live database of the connection properties, runs the block and closes the database.
   */
  fun runLiquibaseDbCommandProcessor(dbProperties: DbProperties,
                                     block: (Database, CompositeResourceAccessor) -> Unit) {
    runWithPluginClassLoader {
      val (database, fileOpener) = createDatabase(dbProperties)
      try {
        block(database, fileOpener)
      }
      finally {
        database.close()
      }
    }
  }

  /**
   * Runs Liquibase update of the changelog on the live database, or only writes the update's SQL to [sql].
   */
  fun update(dbProperties: DbProperties, changeLog: VirtualFile, contexts: String?, labels: String?, logLevel: LogLevel?,
             sql: Writer? = null) {
    logLevel?.let { Logger.getLogger("liquibase").level = Level.parse(it.name) }
    val root = ProjectBrowseDirectoryField.guessRoots(project, null)
      .firstOrNull { VfsUtil.getRelativePath(changeLog, it) != null } ?: changeLog.parent
    val accessor = DirectoryResourceAccessor(VfsUtil.virtualToIoFile(root))
    runWithPluginClassLoader {
      val database = DatabaseFactory.getInstance()
        .openDatabase(dbProperties.url, dbProperties.user, dbProperties.password, null, accessor)
      Liquibase(VfsUtil.getRelativePath(changeLog, root), accessor, database).use {
        if (sql == null) it.update(Contexts(contexts), LabelExpression(labels))
        else it.updateSql(Contexts(contexts), LabelExpression(labels), sql)
      }
    }
  }

  companion object {
    fun getInstance(project: Project): LiquibaseCommandManager = project.getService(LiquibaseCommandManager::class.java)
  }
}
