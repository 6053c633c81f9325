/*
 * Describes Liquibase as an ORM framework with two empty sets, three mapping features off, and the
 * Liquibase icon.
 */
package com.intellij.liquibase.common.orm

import com.intellij.icons.AllIcons
import com.intellij.jpa.jpb.model.orm.model.OrmFramework

object LiquibaseOrmFramework : OrmFramework(
  "Liquibase",
  emptySet(),
  emptySet(),
  OrmFramework.MappingFeatures(
    false, false, false),
  AllIcons.Providers.Liquibase
)
