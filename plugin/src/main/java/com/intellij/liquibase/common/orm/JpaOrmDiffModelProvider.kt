/*
 * Answers the diff's questions about a JPA model by asking LiquibaseGenerator, which maps entities
 * to tables and columns. Each call builds a new generator: for attribute lookup one for the
 * entity's project, for unique constraints one bound to the given generation context.
 */
package com.intellij.liquibase.common.orm

import com.intellij.jpa.jpb.model.model.DbIdentifierHelper
import com.intellij.jpa.jpb.model.model.Index
import com.intellij.jpa.jpb.model.orm.jpa.JpaOrmFramework
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.liquibase.common.LiquibaseGenerationContext
import com.intellij.liquibase.common.ddl.LiquibaseGenerator

/**
 * The diff's view of the JPA model, mapped by the LiquibaseGenerator.
 */
class JpaOrmDiffModelProvider : OrmDiffModelProvider {
  override val framework = JpaOrmFramework

  override fun findOrmAttributeForColumn(entity: OrmEntity, columnName: String): List<OrmEntityAttribute> {
    val generator = LiquibaseGenerator(entity.entity.psiClass.project)
    val attributes = generator.getTableAttributes(entity.entity)
    // Returns at most one attribute: the first of the entity's own attributes that belongs to its
    // table and whose generated column name matches columnName under DbIdentifierHelper. A longer
    // path through nested attributes is never built here.
    return listOfNotNull(entity.attributes.firstOrNull { it.attribute in attributes && DbIdentifierHelper.compareIdentifier(generator.getColumnName(it.attribute), columnName) })
  }

  override fun isUnique(attribute: OrmEntityAttribute) = attribute.attribute.isUnique

  override fun getUniqueConstraints(context: LiquibaseGenerationContext, tableName: String, entity: OrmEntity,
                                    entities: Collection<OrmEntity>): List<Index> =
    LiquibaseGenerator(context.project, context).getUniqueConstraints(tableName, entity, entities)
}
