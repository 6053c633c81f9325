/*
 * referenceDatabase builds an IntellijDatabase over the project's entity model, and other tests
 * share it. The test here runs JpaLiquibaseIntellijDiffGenerationHandler against a file H2
 * database for the selected Owner and Pet entities and checks the changeSets and type properties.
 * It then applies the changelog with Liquibase and expects a second run to find no difference.
 */
package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.model.dbtype.DbType
import com.intellij.liquibase.TestProjects
import com.intellij.liquibase.common.config.DatabaseMigrationConfig
import com.intellij.liquibase.common.gui.DiffScope
import com.intellij.openapi.project.Project
import java.io.File
import liquibase.Liquibase
import liquibase.ext.intellij.database.IntellijDatabase
import liquibase.resource.DirectoryResourceAccessor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

/** The reference database of the project's entities of these tables (all when none is named). */
fun referenceDatabase(project: Project, vararg tableName: String): IntellijDatabase {
  // The context is registered, and its id goes into the jpab URL, so createDatabase can find the
  // context again. The table names narrow the entities, and none means all of them.
  val context = JpaLiquibaseGenerationContext(project, DbType.H2, emptyList(), null, DiffScope.AllPlaces, *tableName)
  LiquibaseGenerationContextRegistry.getInstance().registerContext(context)
  val manager = LiquibaseCommandManager.getInstance(project)
  return manager.createDatabase(manager.createFileOpener(DbProperties(DbType.H2, null, null, null)),
    "jpab?generationContext=${context.id}", null, null, null, DbType.H2) as IntellijDatabase
}

class JpaLiquibaseIntellijDiffGenerationHandlerTest {
  @Test
  fun diffOfSelectedEntitiesThenNone() {
    val project = TestProjects.open()
    val url = TestProjects.h2Url(project)
    val dbProperties = DbProperties(DbType.H2, url, "sa", "")
    // Only Owner's and Pet's files are in the selected-entity scope. Vet's existing table is
    // therefore expected to get no change, while JUNK, which matches no entity, is dropped.
    DiffScope.SelectedEntities.customScopeFiles = TestProjects.ownerAndPet(project).map { it.psiClass.containingFile.virtualFile }
    TestProjects.entity(project, "Vet", null, TestProjects.attribute("id", "java.lang.Long") { isId = true })
    TestProjects.sql(url, "create table owner(id bigint not null primary key)", "create table vet(id bigint)", "create table junk(id int)")
    // With Oracle added to the database infos, the type properties below are expected for oracle
    // as well as h2.
    DatabaseMigrationConfig.getInstance(project).state.databaseInfos += DatabaseMigrationConfig.DatabaseInfo("ORACLE")
    val handler = JpaLiquibaseIntellijDiffGenerationHandler(project, dbProperties, null, DiffScope.SelectedEntities, emptyArray())

    val changeLog = handler.run()!!
    // owner exists with only id, so its name column is added. pet is missing, so it is created
    // with its unique and foreign key constraints.
    assertEquals(setOf("createTable pet", "addColumn owner", "addUniqueConstraint pet", "addForeignKeyConstraint pet", "dropTable JUNK"),
      changeLog.findSubTags("changeSet").flatMap { it.subTags.toList() }.map { "${it.name} ${it.getAttributeValue("tableName") ?: it.getAttributeValue("baseTableName")}" }.toSet())
    // Each column type becomes a property per dbms, named after the type and its length, for
    // example varchar_100_type.
    assertEquals(setOf("bigint_type h2 BIGINT", "bigint_type oracle NUMBER(38, 0)", "varchar_100_type h2 VARCHAR(100)", "varchar_100_type oracle VARCHAR2(100)"),
      changeLog.findSubTags("property").map { "${it.getAttributeValue("name")} ${it.getAttributeValue("dbms")} ${it.getAttributeValue("value")}" }.toSet())

    File(project.basePath, "changelog.xml").writeText(changeLog.text)
    LiquibaseCommandManager.getInstance(project).createDatabase(dbProperties).first.use {
      Liquibase("changelog.xml", DirectoryResourceAccessor(File(project.basePath)), it).update("")
    }
    // After the update the database matches the entities, so run returns null.
    assertNull(handler.run())
  }
}
