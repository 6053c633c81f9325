package com.intellij.liquibase.common.gui

import com.intellij.jpa.jpb.model.core.model.RdbmsStore
import com.intellij.liquibase.TestProjects
import com.intellij.liquibase.common.LiquibaseFileType.XML
import com.intellij.liquibase.common.LiquibaseFileType.YAML
import com.intellij.liquibase.common.config.LiquibaseChange
import com.intellij.liquibase.common.config.LiquibaseChange.Location.SECONDARY_CHANGE_LOG
import com.intellij.liquibase.common.config.LiquibaseChangesConfig
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.psi.XmlElementFactory
import com.intellij.liquibase.common.msg.LiquibaseResourceBundle
import java.awt.Component
import java.awt.Container
import java.awt.datatransfer.DataFlavor
import java.io.File
import javax.swing.JComboBox
import javax.swing.JLabel
import javax.swing.JScrollPane
import javax.swing.JTextArea
import javax.swing.JTextField
import javax.swing.tree.DefaultMutableTreeNode
import kotlinx.coroutines.runBlocking
import liquibase.changelog.ChangeLogParameters
import liquibase.parser.ChangeLogParserFactory
import liquibase.resource.DirectoryResourceAccessor
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * Checks ChangeLogPreviewDialog on a changelog built from raw changeSet XML. The LiquibaseChange
 * locations in the project config split the changeSets between a main and a secondary changelog
 * node. Other checks cover the ids, merged contexts and labels, and how a large changelog is
 * shown. The last test covers what OK does: save files, include them into XML or YAML master
 * changelogs, or copy one to the clipboard. The helpers build the dialog, read its tree, and wait
 * for each lazily loaded InitLoadingPanel before reading it.
 */
class ChangeLogPreviewDialogTest {
  /**
   * dropTable is set to SECONDARY_CHANGE_LOG, so changeSets holding it are expected under the
   * second changelog node.
   */
  private val drop = LiquibaseChange("dropTable", SECONDARY_CHANGE_LOG)
  private val create = "<createTable tableName=\"a\"><column name=\"id\" type=\"int\"/></createTable>"
  private val dropB = "<dropTable tableName=\"b\"/>"

  @Test
  fun `tree and changelog panel of 25 changeSets`() {
    // 24 createTable changeSets and a final dropTable one get ids 1000-1 to 1000-25. Only 1000-25
    // moves to the secondary node.
    val dialog = dialog(listOf(drop), List(24) { create } + dropB)
    val (main, secondary) = changeLogs(dialog)
    assertEquals(24, main.childCount)
    assertEquals(listOf("1000-25"), ids(secondary))
    val xml = panelText(dialog, main)
    // Of the 24 main changeSets the panel shows 20, plus a Large changelog file note.
    assertEquals(20, Regex("<changeSet ").findAll(xml).count())
    assertTrue("Large changelog file" in xml)
    (main.userObject as ChangeLogModel).fileType = YAML
    assertTrue(panelText(dialog, main).startsWith("databaseChangeLog:\n- changeSet:"))
  }

  @Test
  fun `secondary split, ids after existing ones, contexts and labels merged into the changeSet`() {
    val changes = listOf(drop, LiquibaseChange("addColumn", context = "c1", labels = "l1"), LiquibaseChange("createIndex", context = "c2"))
    // The second changeSet, id 1000-9, mixes addColumn, createIndex and dropTable. Its dropTable
    // part is expected to move to the secondary node under the next id after 1000-5, 1000-6. Its
    // remaining changeSet takes context c1,c2 and label l1 from the configured changes.
    val dialog = dialog(changes, listOf(create, "<addColumn tableName=\"a\"/><createIndex tableName=\"a\"/>$dropB"), listOf(5, 9))
    val (main, secondary) = changeLogs(dialog)
    assertEquals(listOf("1000-5", "1000-9"), ids(main))
    assertEquals(listOf("1000-6"), ids(secondary))
    assertTrue(dialog.collectChangeSetSource(main.lastChild as DefaultMutableTreeNode, XML)!!.startsWith("\n<changeSet id=\"1000-9\" author=\"me\" context=\"c1,c2\" labels=\"l1\"><addColumn"))
  }

  @Test
  fun `save as files included into xml and yaml masters, and to the clipboard`() {
    val dialog = dialog(listOf(drop), listOf(create, dropB))
    // The db folder sits under the resources root created by open, which is where the includes
    // below are resolved.
    val db = File(dialog.project.basePath, "src/main/resources/db").apply { mkdirs() }
    val ns = "http://www.liquibase.org/xml/ns/dbchangelog"
    File(db, "master.xml").writeText("""<databaseChangeLog xmlns="$ns" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
      xsi:schemaLocation="$ns $ns/dbchangelog-latest.xsd"/>""")
    File(db, "master.yaml").writeText("databaseChangeLog:\n  - property:\n      name: x\n      value: y\n")
    val nodes = changeLogs(dialog)
    val (main, secondary) = nodes.map { it.userObject as ChangeLogModel }
    // The main changelog's form is included into db/master.xml with context dev. The secondary
    // changelog is copied to the clipboard instead of saved.
    val panel = shown(dialog, nodes[0])
    (field(panel, "include.to") as JTextField).text = "db/master.xml"
    (field(panel, "include.context") as JTextField).text = "dev"
    secondary.saveType = ChangeLogModel.SaveType.Clipboard
    dialog.okAction.actionPerformed(null)
    // Parsing master.xml follows its new include to the saved file, which holds only createTable
    // a.
    assertEquals(listOf("createTable a"), changes(db, "master.xml"))
    assertTrue("context=\"dev\"" in File(db, "master.xml").readText())
    assertTrue(dropB in CopyPasteManager.getInstance().contents.getTransferData(DataFlavor.stringFlavor) as String)

    // The panel's parent is kept, because changing the file type is expected to place a new
    // InitLoadingPanel, with YAML text, as its first component.
    val host = panel.parent
    (field(panel, "file.type") as JComboBox<*>).selectedItem = YAML
    assertTrue(text(host.getComponent(0) as InitLoadingPanel).startsWith("databaseChangeLog:"))
    // The second save goes to a yaml subfolder, included as a folder into master.yaml with context
    // c.
    main.apply { directory += "/yaml"; includeChangeLogPath = "db/master.yaml"; includeAsFolder = true; includeContext = "c" }
    dialog.okAction.actionPerformed(null)
    assertEquals(listOf("createTable a"), changes(db, "master.yaml"))
  }

  /**
   * Ids default to 1 to n. The changes are added to the config before the dialog is built, so it
   * can use them to split the changeSets.
   */
  private fun dialog(changes: List<LiquibaseChange>, changeSets: List<String>, ids: List<Int> = List(changeSets.size) { it + 1 }): ChangeLogPreviewDialog {
    val project = TestProjects.open()
    LiquibaseChangesConfig.getInstance(project).changes += changes
    val source = changeSets.zip(ids).joinToString("") { (changes, id) -> "<changeSet id=\"1000-$id\" author=\"me\">$changes</changeSet>" }
    val tag = XmlElementFactory.getInstance(project).createTagFromText("<databaseChangeLog>$source</databaseChangeLog>")
    return ChangeLogPreviewDialog(project, mapOf(RdbmsStore(TestProjects.dataSource(project)) to tag), DefaultChangeLogTreeBuilder(project))
  }

  /**
   * The tests expect the main changelog node first and the secondary one second.
   */
  private fun changeLogs(dialog: ChangeLogPreviewDialog) = dialog.tree.rootNode.getChildrenNodeByUserObjectType(ChangeLogModel::class.java)

  private fun ids(node: DefaultMutableTreeNode) = node.children().toList().map { ((it as DefaultMutableTreeNode).userObject as ChangeSetModel).id }

  private fun panelText(dialog: ChangeLogPreviewDialog, node: DefaultMutableTreeNode) = text(shown(dialog, node))

  private fun shown(dialog: ChangeLogPreviewDialog, node: DefaultMutableTreeNode) = dialog.showNodePanel(node) as InitLoadingPanel

  private fun text(panel: InitLoadingPanel): String {
    // The panel's content loads asynchronously, so join waits before component 1, the scroll pane
    // with the text area, is read.
    runBlocking { panel.startInit().join() }
    return ((panel.getComponent(1) as JScrollPane).viewport.view as JTextArea).text
  }

  /** The form's field captioned by the message of [key]. */
  private fun field(panel: InitLoadingPanel, key: String): Component {
    runBlocking { panel.startInit().join() }
    // The form sits two containers deep in component 0, and each field follows its caption label,
    // hence the +1. If no label matches, indexOfFirst gives -1 and component 0 is returned.
    val fields = ((panel.getComponent(0) as Container).getComponent(0) as Container).components
    return fields[fields.indexOfFirst { (it as? JLabel)?.text == LiquibaseResourceBundle.messageWithColon(key) } + 1]
  }

  /**
   * The path is read from dir, and includes are resolved through the same accessor. Each change is
   * listed as its name plus its tableName.
   */
  private fun changes(dir: File, path: String) = DirectoryResourceAccessor(dir).let {
    ChangeLogParserFactory.getInstance().getParser(path, it).parse(path, ChangeLogParameters(), it)
  }.changeSets.flatMap { it.changes }.map { "${it.serializedObjectName} ${it.getSerializableFieldValue("tableName")}" }
}
