/*
 * Supplies the reference entities for a diff. It searches the diff scope for entities, keeps only
 * those in the named JPA persistence unit, and, when table names are given, keeps only those whose
 * table matches one of the names. The list is computed lazily on first access.
 */
package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.backend.ed.indexing.EntitySearch
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.jpa.jpb.model.liquibase.ns.PhysicalNamingStrategy
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.orm.ep.OrmUnitsProvider
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.liquibase.common.gui.DiffScope
import com.intellij.openapi.project.Project
import com.intellij.psi.search.GlobalSearchScope

/**
 * The JPA entities of a persistence unit (or of the whole project) in a diff scope, optionally
 * narrowed to some tables, as the reference model of a diff.
 */
class JpaLiquibaseGenerationContext(
  project: Project,
  dbType: DbType,
  dependentDatabases: List<DbType>,
  val persistenceUnitName: String?,
  val diffScope: DiffScope,
  vararg val tableName: String
) : LiquibaseGenerationContext(project, dbType, dependentDatabases) {

  override val entities: List<EntityPsi> by lazy {
    // SelectedEntities limits the search to the scope's custom files; every other scope searches
    // the whole project.
    val scope = if (diffScope == DiffScope.SelectedEntities) GlobalSearchScope.filesUnder(diffScope.customScopeFiles)
    else GlobalSearchScope.allScope(project)
    // With no unit name the unit filter is off. A named unit that is not found yields an empty
    // list, so no entity passes.
    val unitEntities = persistenceUnitName?.let { name ->
      OrmUnitsProvider.getForFramework(JpaOrmFramework)?.getUnits(project)?.firstOrNull { it.name == name }?.entities.orEmpty().map { it.entity }
    }
    val namingStrategy = PhysicalNamingStrategy.getInstance(project)
    // Each entity's table name, or its entity name when it has no table, is compared with every
    // given name through the physical naming strategy.
    EntitySearch.getInstance(project).getEntities(scope).map { EntityPsi.getInstance(it) }
      .filter { unitEntities == null || it in unitEntities }
      .filter { entity -> tableName.isEmpty() || tableName.any { namingStrategy.compareLogicalWithPhysicalTableNames(entity.table ?: entity.name, it) } }
  }
}
