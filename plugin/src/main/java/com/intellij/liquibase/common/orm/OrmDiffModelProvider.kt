package com.intellij.liquibase.common.orm

import com.intellij.jpa.jpb.model.model.Index
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmEntityAttribute
import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.liquibase.common.LiquibaseGenerationContext
import com.intellij.openapi.extensions.ExtensionPointName

/**
 * What the diff needs to know of an ORM framework's model.
 */
interface OrmDiffModelProvider {
  val framework: OrmFramework

  /**
   * The path of attributes from the entity to the attribute mapped to the column; empty when none is.
   */
  fun findOrmAttributeForColumn(entity: OrmEntity, columnName: String): List<OrmEntityAttribute>

  fun isUnique(attribute: OrmEntityAttribute): Boolean

  fun getUniqueConstraints(context: LiquibaseGenerationContext, tableName: String, entity: OrmEntity,
                           entities: Collection<OrmEntity>): List<Index>

  companion object {
    private val EP_NAME = ExtensionPointName.create<OrmDiffModelProvider>("com.intellij.liquibase.ormDiffModelProvider")

    fun getForFramework(framework: OrmFramework): OrmDiffModelProvider = EP_NAME.extensionList.first { it.framework == framework }
  }
}
