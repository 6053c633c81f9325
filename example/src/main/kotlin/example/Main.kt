package example

import com.intellij.database.util.DbUtil
import com.intellij.jpa.jpb.model.JpaModel
import com.intellij.jpa.jpb.model.model.EntityAttribute
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import java.io.File
import java.sql.DriverManager
import javax.swing.SwingUtilities
import org.jetbrains.jps.model.java.JavaResourceRootType
import org.jetbrains.jps.model.java.JavaSourceRootType

/** Opens a sample project on the host stand-in and invokes the plug-in's action args[0], as a menu click would. */
fun main(args: Array<String>) {
  val dir = File(System.getProperty("java.io.tmpdir"), "liquibase-example").apply { deleteRecursively() }
  val project = Project("example", dir.path)
  val module = project.addModule("example")
  for ((path, type) in listOf("src/main/java" to JavaSourceRootType.SOURCE, "src/main/resources" to JavaResourceRootType.RESOURCE)) {
    File(dir, path).mkdirs()
    module.addSourceRoot(LocalFileSystem.getInstance().findFileByPath(File(dir, path).path), type)
  }

  // The JPA model as the host reads it from the entity sources.
  val model = JpaModel.getInstance(project)
  fun entity(name: String, vararg attributes: EntityAttribute): EntityPsi {
    File(dir, "src/main/java/sample/$name.java").apply { parentFile.mkdirs() }
      .writeText("package sample;\n\n@jakarta.persistence.Entity\npublic class $name {}\n")
    return model.addEntity("sample.$name", null).apply { attributes.forEach { addAttribute(it) } }
  }
  fun id() = EntityAttribute("id", "java.lang.Long").apply { isId = true; isNullable = false }
  fun text(name: String) = EntityAttribute(name, "java.lang.String").apply { length = 100 }
  fun ref(target: EntityPsi) = EntityAttribute(target.name.lowercase(), target.fqn).apply {
    kind = EntityAttribute.Kind.MANY_TO_ONE; targetEntity = target; joinColumnName = "${name}_id"
  }
  val owner = entity("Owner", id(), text("name"))
  val pet = entity("Pet", id(), text("name"), ref(owner))
  val visit = entity("Visit", id(), text("description"), ref(pet))
  model.addUnit("sample", module, listOf(owner, pet, visit))

  // The database has an older owner table: the diff changes it and adds the others.
  val url = "jdbc:h2:" + File(dir, "db").path
  DriverManager.getConnection(url, "sa", "").use {
    it.createStatement().execute("create table owner (id bigint primary key, name varchar(50))")
  }
  DbUtil.addDataSource(project, "sample", url, "sa", "")

  SwingUtilities.invokeAndWait { ActionManager.getInstance().getAction(args[0])!!.actionPerformed(AnActionEvent(project)) }

  // As the IDE does, documents are saved; the files that the plug-in opened in editors are shown.
  FileDocumentManager.getInstance().saveAllDocuments()
  FileEditorManager.getInstance(project).openFiles.forEach { println("${it.path}:\n${String(it.contentsToByteArray())}") }
}
