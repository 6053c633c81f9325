package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.orm.model.OrmFramework
import com.intellij.liquibase.TestProjects
import com.intellij.liquibase.common.config.DatabaseMigrationConfig
import com.intellij.liquibase.common.gui.ChangeLogField
import com.intellij.liquibase.common.orm.LiquibaseOrmFramework
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.search.GlobalSearchScope
import org.jetbrains.jps.model.java.JavaResourceRootType
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.io.File

/**
 * Checks how the project's changelog locations and metadata are found. LiquibaseHelper gives the
 * default changelog folder and numbered names. LiquibaseSearcher gathers contexts and labels from
 * XML and YAML changelogs. LiquibaseManager resolves the Spring change-log property. Other checks
 * cover Liquibase support (by configured version or by library) and semantic-version template
 * variables read from pom.xml.
 */
class ChangeLogLocationTest {
  /**
   * Parent folders are created first, so nested paths such as db/a.xml need no setup.
   */
  private fun write(dir: String, path: String, text: String) = File(dir, path).apply { parentFile.mkdirs(); writeText(text) }

  @Test
  fun changeLogLocation() {
    val project = TestProjects.open()
    val res = "${project.basePath}/src/main/resources"
    write(res, "db/a.xml", """<databaseChangeLog><changeSet context="dev, test" labels="v1"/></databaseChangeLog>""")
    // The XML uses context with a comma and a space, and the YAML uses contexts and a quoted label
    // list. The sets below expect both forms split into single trimmed names.
    write(res, "db/b.yaml", "databaseChangeLog:\n- changeSet: {contexts: prod, labels: 'v1,v2'}")
    write(res, "application.yaml", "spring: {liquibase: {change-log: 'classpath:/db/a.xml'}}")
    val helper = LiquibaseHelper.getInstance(project)
    val dir = helper.generateChangeLogDir()
    assertEquals("$res/db/changelog", dir)
    // An empty list means no name is taken yet, so numbering starts at 1.
    assertEquals("changelog-1", helper.generateChangeLogName(dir, emptyList()))
    val searchers = LiquibaseSearcher.getAllImplementations(project)
    val scope = GlobalSearchScope.projectScope(project)
    assertEquals(setOf("dev", "test", "prod"), searchers.flatMap { it.findAllContexts(scope) }.toSet())
    assertEquals(setOf("v1", "v2"), searchers.flatMap { it.findAllLabels(scope) }.toSet())
    val manager = LiquibaseManager.getInstance(project)
    // The Spring property's classpath:/db/a.xml value is expected to resolve to the a.xml file
    // written above.
    assertEquals("a.xml", ChangeLogField.getChangeLogFile(project, manager.findMainChangeLogSpringPropertyPath()!!)?.name)
    // Only db/b.yaml exists. getSpringChangeLogPath gives null for db/c.yaml, which mapNotNull
    // drops.
    assertEquals(listOf("db/b.yaml"), listOf("db/b.yaml", "db/c.yaml").mapNotNull(manager::getSpringChangeLogPath))

    val state = DatabaseMigrationConfig.getInstance(project).state
    // With no version stored and no library, Liquibase counts as unsupported. Either a stored
    // liquibaseVersion or a liquibase-core library on the module turns support on.
    assertFalse(helper.isLiquibaseSupported(project))
    state.liquibaseVersion = "4.33.0"
    assertTrue(helper.isLiquibaseSupported(project, project.modules[0]))
    state.liquibaseVersion = null
    project.modules[0].addLibrary("liquibase-core")
    assertTrue(helper.isLiquibaseSupported(project))
    assertTrue(LiquibaseOrmFramework in OrmFramework.EP_NAME.extensionList)
  }

  @Test
  fun rootIncrementAndTemplateVariables() {
    val project = TestProjects.open()
    val helper = LiquibaseHelper.getInstance(project)
    val other = "${project.basePath}/other"
    write(other, "db/a.xml", "<databaseChangeLog/>")
    project.addModule("o").addSourceRoot(LocalFileSystem.getInstance().findFileByPath(other), JavaResourceRootType.RESOURCE)
    // With a second module whose resource root already holds db/a.xml, the no-argument call is
    // expected to pick that root. Passing modules[0] keeps the first module's resources root.
    assertEquals("$other/db/changelog", helper.generateChangeLogDir())
    val dir = helper.generateChangeLogDir(project.modules[0])
    assertEquals("${project.basePath}/src/main/resources/db/changelog", dir)
    // A project built on a bare folder has no modules and so no roots, so generateChangeLogDir
    // throws.
    val e = assertThrows(IllegalStateException::class.java) { LiquibaseHelper(Project("p", other)).generateChangeLogDir() }
    assertEquals("Project doesn't contain source or resource directories", e.message)

    // A name passed in the list counts as taken, so changelog-1 moves on to changelog-2. An
    // existing changelog-1.xml on disk does the same below.
    assertEquals("changelog-2", helper.generateChangeLogName(dir, listOf(helper.generateChangeLogName(dir, emptyList()))))
    write(dir, "changelog-1.xml", "")
    assertEquals("changelog-2", helper.generateChangeLogName(dir, emptyList()))

    val template = "v\${semVer}_\${semVer.major}.\${semVer.minor}.\${semVer.patch}"
    // Without pom.xml the version is 0.0.1. With 1.4.2-RC, ${semVer} keeps the -RC suffix, while
    // major, minor and patch give 1.4.2.
    assertEquals("v0.0.1_0.0.1", helper.createFormatterTemplate(template).run())
    write(project.basePath!!, "pom.xml", "<project><version>1.4.2-RC</version></project>")
    assertEquals("v1.4.2-RC_1.4.2", helper.createFormatterTemplate(template).run())
  }
}
