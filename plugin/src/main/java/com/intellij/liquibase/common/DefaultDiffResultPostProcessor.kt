/*
 * Removes from a Liquibase diff result the unexpected database objects that belong to tables of
 * JPA entities outside the processed set. Each filter pairs a Liquibase object class with an
 * exclude condition, and postProcessDiffResult runs every filter over the diff's unexpected
 * objects of that class, dropping the matches. A condition finds a table name, either directly or
 * through the relation of the object's columns, and asks isExcludeTable or isExcludeColumn. By
 * default both of these check a lazily built list of unprocessed table names.
 */
package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.backend.ed.indexing.EntitySearch
import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.jpa.jpb.model.model.Entity
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope
import liquibase.diff.DiffResult
import liquibase.ext.intellij.database.connection.IntellijConnection
import liquibase.ext.intellij.diff.postprorcess.DiffResultPostProcessor
import liquibase.structure.DatabaseObject
import liquibase.structure.core.Column
import liquibase.structure.core.ForeignKey
import liquibase.structure.core.Index
import liquibase.structure.core.PrimaryKey
import liquibase.structure.core.Table
import liquibase.structure.core.UniqueConstraint

abstract class DefaultDiffResultPostProcessor(private val intellijConnection: IntellijConnection,
                                              private val diffResult: DiffResult) : DiffResultPostProcessor {

    private val project: Project = intellijConnection.project

    /**
     * A Column is wrapped in a one-element list so it goes through the same column check as keys
     * and indexes. A PrimaryKey with a null table is never excluded.
     */
    protected open val filters = listOf<DiffFilter<*>>(
        excludeByTableName<Table> { name },
        excludeByColumns<Column> { listOf(this) },
        excludeByColumns<ForeignKey> { foreignKeyColumns },
        excludeByColumns<UniqueConstraint> { columns },
        excludeByTableName<PrimaryKey> { table?.name },
        excludeByColumns<Index> { columns },
    )

    /**
     * Evaluated once per instance, at the latest when unprocessedTables is first built.
     */
    open val processedEntities: List<Entity> by lazy {
        IntellijDatabaseManager.getInstance(intellijConnection.project).collectEntitiesToProcess(intellijConnection)
    }

    // Tables of entities outside the processed set, including their collection and join tables
    private val unprocessedTables: List<String> by lazy {
        val scope = GlobalSearchScope.allScope(project)
        val entitySearch = EntitySearch.getInstance(project)
        val namingStrategy = PhysicalNamingStrategy.getInstance(project)
        val result = mutableListOf<String>()
        // An entity class is unprocessed when no processed Entity has its fqn as qualified name,
        // e.g. processed {a.User} and found {a.User, a.Order} leaves only a.Order.
        val entities = entitySearch.getEntities(scope).filter { entityClass ->
            processedEntities.none { it.fqn == entityClass.qualifiedName }
        }.map { EntityPsi.getInstance(it) }
        entities.forEach {
            // The explicit table name takes precedence and the entity name is the fallback, both
            // passed through the physical naming strategy.
            result += namingStrategy.toTableName(it.table ?: it.name) ?: ""
        }
        intellijConnection.liquibaseGenerator.getCollectionTables(entities).forEach {
            result += it.tableName
        }
        // Only the join table names are kept; the map values are ignored.
        intellijConnection.liquibaseGenerator.getJoinTables(entities).forEach { tableName, _ ->
            result += tableName!!
        }
        result
    }

    data class DiffFilter<T : DatabaseObject>(
        val dbObjectClass: Class<T>,
        val condition: ExcludeCondition<T>
    )

    interface ExcludeCondition<T : DatabaseObject> {
        fun isNeededExclude(dbObject: T, diffObjectType: DiffObjectType): Boolean
    }

    protected fun getObjectsToExclude(objects: MutableSet<out DatabaseObject>,
                                      filter: DiffFilter<*>,
                                      diffObjectType: DiffObjectType): List<DatabaseObject> {
        // The unchecked cast holds only when objects are of filter.dbObjectClass, as
        // postProcessDiffResult ensures by querying with that class.
        return objects.filter {
            (filter.condition as ExcludeCondition<DatabaseObject>).isNeededExclude(it, diffObjectType)
        }
    }

    override fun postProcessDiffResult() {
        filters.forEach { filter ->
            val unexpectedObjects = diffResult.getUnexpectedObjects(filter.dbObjectClass)
            getObjectsToExclude(unexpectedObjects, filter, DiffObjectType.UNEXPECTED).apply {
                (diffResult.unexpectedObjects as MutableCollection<DatabaseObject>).removeAll(this)
            }
        }
    }

    /**
     * By default columnName and diffObjectType are ignored, so a column is excluded whenever its
     * table is unprocessed.
     */
    open fun isExcludeColumn(tableName: String, columnName: String, diffObjectType: DiffObjectType): Boolean {
        return isUnprocessedEntity(tableName)
    }

    open fun isExcludeTable(tableName: String, diffType: DiffObjectType): Boolean {
        return isUnprocessedEntity(tableName)
    }

    /**
     * Names are compared with DbIdentifierHelper.compareIdentifier rather than plain equality,
     * scanning the whole list on each call.
     */
    private fun isUnprocessedEntity(tableName: String) = unprocessedTables.any {
        DbIdentifierHelper.compareIdentifier(it, tableName)
    }

    /**
     * The reified T supplies the class the filter is keyed on. A null table name means the object
     * is kept.
     */
    inline fun <reified T : DatabaseObject> excludeByTableName(crossinline getTableName: T.() -> String?): DiffFilter<T> {
        return DiffFilter(T::class.java, object : ExcludeCondition<T> {
            override fun isNeededExclude(dbObject: T, diffObjectType: DiffObjectType): Boolean {
                val tableName = dbObject.getTableName() ?: return false
                return isExcludeTable(tableName, diffObjectType)
            }
        })
    }

    inline fun <reified T : DatabaseObject> excludeByColumns(crossinline getColumns: T.() -> List<Column>): DiffFilter<T> {
        return DiffFilter(T::class.java, object : ExcludeCondition<T> {
            override fun isNeededExclude(dbObject: T, diffObjectType: DiffObjectType): Boolean {
                // The object is excluded if any of its columns lies in an excluded table. Columns
                // without a relation count as not excluded.
                return dbObject.getColumns().any { column ->
                    val tableName = column.relation?.name ?: return@any false
                    isExcludeColumn(tableName, column.name, diffObjectType)
                }
            }
        })
    }

    /**
     * Only UNEXPECTED is passed by the code here. The other values reach the hooks only through
     * overriding callers.
     */
    enum class DiffObjectType {
        MISSING,
        CHANGED,
        UNEXPECTED
    }
}
