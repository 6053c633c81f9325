/*
 * Builds a throwaway project for the tests and fills it with entities and an H2 database. open
 * makes a temporary folder with one module, whose source and resource roots exist on disk. entity,
 * attribute and ownerAndPet register JPA entities in that project's model. h2Url, sql and
 * dataSource all use one file database inside the project folder. Call open first, because every
 * other helper reads project.basePath or the project's model.
 */
package com.intellij.liquibase

import com.intellij.database.psi.DbDataSource
import com.intellij.database.util.DbUtil
import com.intellij.jpa.jpb.model.JpaModel
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import org.jetbrains.jps.model.java.JavaResourceRootType
import org.jetbrains.jps.model.java.JavaSourceRootType
import java.io.File
import java.nio.file.Files
import java.sql.DriverManager

/**
 * Opens projects on the host stand-in for tests: a folder with a module, a source and a resources root.
 */
object TestProjects {
  fun open(name: String = "test"): Project {
    ApplicationManager.getApplication().isUnitTestMode = true
    // createTempDirectory adds a unique suffix to the name, so two projects opened with the same
    // name share no files and no H2 database.
    val dir = Files.createTempDirectory(name).toFile()
    val project = Project(name, dir.path)
    val module = project.addModule(name)
    for ((path, type) in listOf("src/main/java" to JavaSourceRootType.SOURCE, "src/main/resources" to JavaResourceRootType.RESOURCE)) {
      // The folder is created before it is looked up, because findFileByPath only finds a path
      // that exists.
      File(dir, path).mkdirs()
      module.addSourceRoot(LocalFileSystem.getInstance().findFileByPath(File(dir, path).path), type)
    }
    return project
  }

  /** Registers an entity, writing its source file as the host would have read it. */
  fun entity(project: Project, simpleName: String, table: String? = null, vararg attributes: EntityAttribute): EntityPsi {
    // The file goes under the source root that open made. A second entity with the same simple
    // name overwrites it.
    val file = File(project.basePath, "src/main/java/sample/$simpleName.java")
    file.parentFile.mkdirs()
    file.writeText("package sample;\n\n@jakarta.persistence.Entity\npublic class $simpleName {}\n")
    return JpaModel.getInstance(project).addEntity("sample.$simpleName", table).apply { attributes.forEach { addAttribute(it) } }
  }

  fun attribute(name: String, type: String, init: EntityAttribute.() -> Unit = {}) = EntityAttribute(name, type).apply(init)

  /** Owner(id, name) and Pet(id, name unique, owner -> Owner). */
  fun ownerAndPet(project: Project): List<EntityPsi> {
    // Owner is built first because Pet's many-to-one attribute takes it as targetEntity.
    val owner = entity(project, "Owner", null,
      attribute("id", "java.lang.Long") { isId = true; isNullable = false },
      attribute("name", "java.lang.String") { length = 100 })
    val pet = entity(project, "Pet", null,
      attribute("id", "java.lang.Long") { isId = true; isNullable = false },
      attribute("name", "java.lang.String") { length = 100; isUnique = true },
      attribute("owner", "sample.Owner") { kind = EntityAttribute.Kind.MANY_TO_ONE; targetEntity = owner; joinColumnName = "owner_id" })
    return listOf(owner, pet)
  }

  /**
   * The URL has no mem: part, so the database lives in a file under the project folder. Tables
   * made through sql are still there when dataSource connects later.
   */
  fun h2Url(project: Project) = "jdbc:h2:" + File(project.basePath, "db").path

  fun sql(url: String, vararg statements: String) {
    // Each call opens and closes its own connection, with the same sa user and empty password that
    // dataSource uses. Statements run in order, and a failing one throws before the rest run.
    DriverManager.getConnection(url, "sa", "").use { connection ->
      statements.forEach { connection.createStatement().use { statement -> statement.execute(it) } }
    }
  }

  fun dataSource(project: Project): DbDataSource = DbUtil.addDataSource(project, "db", h2Url(project), "sa", "")
}
