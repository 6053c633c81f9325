/*
 * Turns the text of a Liquibase changelog XML tag into SQL, with one entry for each change that
 * yields statements. The public run chooses the database. For MockDbProperties it builds an
 * offline Database from the db type inside the plugin class loader. Otherwise it uses the database
 * handed over by the command manager, unwrapping a DatabaseWrapper. The private run parses the tag
 * text as an in-memory changelog and asks Liquibase for statements, and generateSql renders them
 * with dialect-specific terminators. All results collect in a map that the caller supplies.
 */
package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbprop.MockDbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.liquibase.common.config.LiquibaseChangeIdentifier
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.psi.xml.XmlTag

import java.io.IOException

import liquibase.Contexts
import liquibase.LabelExpression
import liquibase.change.Change
import liquibase.changelog.ChangeLogParameters
import liquibase.database.Database
import liquibase.database.ObjectQuotingStrategy
import liquibase.database.core.MSSQLDatabase
import liquibase.database.core.OracleDatabase
import liquibase.database.core.SybaseASADatabase
import liquibase.database.core.SybaseDatabase
import liquibase.exception.DatabaseException
import liquibase.ext.intellij.database.DatabaseWrapper
import liquibase.ext.intellij.snapshot.HSqlUtil
import liquibase.parser.core.xml.XMLChangeLogSAXParser
import liquibase.sdk.resource.MockResourceAccessor
import liquibase.sqlgenerator.SqlGeneratorFactory
import liquibase.statement.SqlStatement
import liquibase.statement.core.CreateProcedureStatement
import liquibase.statement.core.RawSqlStatement
import liquibase.util.StringUtil

@Service(Service.Level.PROJECT)
class LiquibaseSqlGenerator(val project: Project) {

    private val commandManager = LiquibaseCommandManager.getInstance(project)

    /**
     * Supplies the map keys, so it decides which changes get an entry.
     */
    private val identifierManager = LiquibaseChangeIdentifierManager.getInstance(project)

    fun generateOnlySql(dbChangeLogTag: XmlTag, dbProperties: DbProperties): String {
        // mutableMapOf keeps insertion order, so the SQL blocks follow the changelog order,
        // separated by a blank line.
        return run(dbChangeLogTag, dbProperties).values.joinToString("\n\n")
    }

    suspend fun generateOnlySqlAsync(dbChangeLogTag: XmlTag, dbProperties: DbProperties): String {
        // The map is built inside the write action and joined only after the action returns.
        val sqlMap = writeAction {
            run(dbChangeLogTag, dbProperties)
        }
        return sqlMap.values.joinToString("\n\n")
    }

    fun generateTableSql(dbType: DbType, vararg tableName: String): String {
        val tag = LiquibaseHelper.getInstance(project).generateTableChangeLog(dbType, *tableName)
                ?: return ""
        // MockDbProperties sends run down its offline branch, so no connection is opened.
        return generateOnlySql(tag, MockDbProperties(dbType))
    }

    suspend fun generateTableSqlAsync(dbType: DbType, vararg tableName: String): String {
        val tag = LiquibaseHelper.getInstance(project).generateTableChangeLogAsync(dbType, tableName)
                ?: return ""
        return generateOnlySqlAsync(tag, MockDbProperties(dbType))
    }

    fun run(
            dbChangeLogTag: XmlTag,
            dbProperties: DbProperties,
            isFormatSql: Boolean = true,
    ): Map<LiquibaseChangeIdentifier, String> {
        val changeLogTagName = dbChangeLogTag.localName
        val changeLogSource = dbChangeLogTag.text
        // A tag with no local name or only blank text yields an empty map without touching any
        // database.
        if (changeLogTagName.isEmpty() || changeLogSource.isBlank()) return mapOf()

        val result = mutableMapOf<LiquibaseChangeIdentifier, String>()
        if(dbProperties is MockDbProperties) {
            runWithPluginClassLoader {
                val database = dbProperties.type.toDatabase()
                run(database, dbProperties, changeLogSource, result, isFormatSql)
            }
        } else {
            commandManager.runLiquibaseDbCommandProcessor(dbProperties) { database, _ ->
                val jdbcDatabase = if (database is DatabaseWrapper) database.delegate else database
                run(jdbcDatabase, dbProperties, changeLogSource, result, isFormatSql)
            }
        }
        return result
    }

    private fun run(
            database: Database,
            dbProperties: DbProperties,
            changeLogSource: String,
            result: MutableMap<LiquibaseChangeIdentifier, String>,
            isFormatSql: Boolean
            ) {
        // Catalog and schema prefixes are left out of the output, and only reserved words get
        // quoted.
        database.outputDefaultCatalog = false
        database.outputDefaultSchema = false
        database.objectQuotingStrategy = ObjectQuotingStrategy.QUOTE_ONLY_RESERVED_WORDS

        val changeLogParameters = ChangeLogParameters(database)
        changeLogParameters.contexts = Contexts()
        changeLogParameters.labels = LabelExpression()

        // The tag text is the only resource, stored under a fixed name that the parse call below
        // must use exactly.
        val resourceAccessor = MockResourceAccessor(mapOf("stubChangeLog.xml" to changeLogSource))
        val parser = XMLChangeLogSAXParser()

        val databaseChangeLog = parser.parse("stubChangeLog.xml", changeLogParameters, resourceAccessor)

        val changes = mutableListOf<Change>()
        // Changes from every change set are flattened in document order before any generation
        // starts.
        for (changeSet in databaseChangeLog.changeSets) {
            changes.addAll(changeSet.changes)
        }
        for (change in changes) {
            // A change with null or empty statements, or with no identifier, is skipped and adds
            // no entry to the map.
            val statements = change.generateStatements(database) ?: continue
            if (statements.isEmpty()) continue
            val identifier = identifierManager.createIdentifier(change) ?: continue

            // If two changes get equal identifiers, the later SQL replaces the earlier one. The
            // statements of one change are joined with a newline, and each already ends with a
            // blank line from generateSql.
            result[identifier] = statements.joinToString(LINE_SEPARATOR) {
                // Line endings are normalised before the optional reformatting.
                val generatedSql = StringUtil.standardizeLineEndings(generateSql(it, database).toString())
                return@joinToString if (isFormatSql) reformatSql(dbProperties, generatedSql) else generatedSql
            }
        }
    }

    private fun reformatSql(dbProperties: DbProperties, sql: String): String {
        return HSqlUtil.reformatSql(dbProperties, sql, project)
    }

    private fun generateSql(sql: SqlStatement, database: Database): CharSequence {
        val output = StringBuilder()
        try {
            val sqlGeneratorFactory = SqlGeneratorFactory.getInstance()
            // The exception thrown here is not caught in this class, so it aborts the whole run.
            if (sqlGeneratorFactory.generateStatementsVolatile(sql, database)) {
                throw DatabaseException(
                    sql.javaClass.simpleName
                            + " requires access to up to date database metadata which is not available in SQL output mode"
                )
            }

            for (statement in applyVisitors(sql, database)) {
                if (statement != null) {
                    var writtenStatement: String = statement
                    if (database is OracleDatabase) {
                        // Strip trailing "/" terminators
                        while (writtenStatement.matches("(?s).*[\\s\\r\\n]*/[\\s\\r\\n]*$".toRegex())) {
                            writtenStatement =
                                writtenStatement.replaceFirst("[\\s\\r\\n]*/[\\s\\r\\n]*$".toRegex(), "")
                        }
                    }
                    output.append(writtenStatement)
                    // These dialects end each batch with a GO line instead of a delimiter.
                    if (database is MSSQLDatabase || database is SybaseDatabase || database is SybaseASADatabase) {
                        output.append(LINE_SEPARATOR).append("GO")
                    } else {
                        var delimiter: String = ";"
                        var potentialDelimiter: String? = null
                        if (sql is RawSqlStatement) {
                            potentialDelimiter = sql.endDelimiter
                        } else if (sql is CreateProcedureStatement) {
                            potentialDelimiter = sql.endDelimiter
                        }

                        if (potentialDelimiter != null) {
                            // The regex removes a single "$" at the end. Escaped "\n" and "\r"
                            // texts are then turned into real line breaks. For example, "/$"
                            // becomes "/". The result is used only if it consists of ;, /, line
                            // breaks, word characters, @ or -. So "GO" passes, but "\s*" falls
                            // back to ";".
                            potentialDelimiter = potentialDelimiter.replaceFirst("\\$\$".toRegex(), "")
                            potentialDelimiter =
                                potentialDelimiter.replace("\\n", LINE_SEPARATOR).replace("\\r", "\r")
                            if (potentialDelimiter.matches("[;/\r\n\\w@\\-]+".toRegex())) {
                                delimiter = potentialDelimiter
                            }
                        }
                        delimiter = delimiter.replace("\\n", LINE_SEPARATOR)
                        delimiter = delimiter.replace("\\r", "\r")
                        // The delimiter is appended only when the statement lacks it, which avoids
                        // output such as ";;".
                        if (!writtenStatement.endsWith(delimiter)) {
                            output.append(delimiter)
                        }
                    }
                    // Every rendered statement is followed by a blank line.
                    output.append(LINE_SEPARATOR).append(LINE_SEPARATOR)
                }
            }
        } catch (e: IOException) {
            // IOException is rethrown as DatabaseException, so callers see a single failure type.
            throw DatabaseException(e)
        }
        return output
    }

    @Throws(DatabaseException::class)
    protected fun applyVisitors(statement: SqlStatement?, database: Database): Array<String?> {
        // A null result from the factory becomes an empty array. Null entries stay null in the
        // returned array and are skipped by generateSql.
        val sqls = SqlGeneratorFactory.getInstance().generateSql(statement, database)
                ?: return arrayOfNulls(0)
        val returnSql = arrayOfNulls<String>(sqls.size)
        for (i in sqls.indices) {
            if (sqls[i] != null) {
                returnSql[i] = sqls[i].toSql()
            }
        }
        return returnSql
    }

    companion object {
        fun getInstance(project: Project): LiquibaseSqlGenerator {
            return project.service<LiquibaseSqlGenerator>()
        }

        /**
         * Output always uses "\n", whatever the platform.
         */
        const val LINE_SEPARATOR: String = "\n"
    }

}
