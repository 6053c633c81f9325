/*
 * Shows generated changelogs as a tree beside a panel for the selected node, and writes each
 * changelog out on OK. The tree builder fills the model while the dialog is constructed, and
 * selecting a node swaps the right-hand panel. Merge panels change nodes directly and then trigger
 * the builder's onSelectedNode callback, which createCenterPanel wires up. Saving rebuilds XML
 * from the changeSet nodes and converts it to the chosen file type. The result goes to the
 * clipboard, a database console or a file, and a File save can also be included into a master
 * changelog.
 */
package com.intellij.liquibase.common.gui

import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.model.DataStore
import com.intellij.jpa.jpb.model.util.XmlHelper
import com.intellij.liquibase.common.ChangeLogWriterEP
import com.intellij.liquibase.common.LiquibaseCommandManager
import com.intellij.liquibase.common.LiquibaseFileType
import com.intellij.liquibase.common.LiquibaseSqlGenerator
import com.intellij.liquibase.common.config.DiffGenerationConfig
import com.intellij.liquibase.common.gui.ChangeLogModel.SaveType
import com.intellij.liquibase.common.msg.LiquibaseResourceBundle
import com.intellij.liquibase.common.service.OpenDbConsole
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.psi.PsiFile
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import java.awt.BorderLayout
import java.awt.Dimension
import java.awt.datatransfer.StringSelection
import java.io.File
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.JTextArea
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreePath
import kotlinx.coroutines.runBlocking
import liquibase.database.Database

/**
 * The preview of generated changelogs: the tree on the left, the selected node's panel on the right.
 * OK saves each changelog by its save type.
 */
class ChangeLogPreviewDialog(
  project: Project,
  val changeLogs: Map<DataStore, XmlTag>,
  val tree: AbstractChangeLogTreeBuilder,
  val database: Database? = (changeLogs.keys.firstOrNull() as? AbstractRdbmsStore)?.dbProperties?.type?.toDatabase(),
) : DialogWrapper(project) {
  val settings = Settings()
  var isGenerateToSelectedEditor = false
  /**
   * Set to the file type of the last changelog node shown.
   */
  var fileType: LiquibaseFileType? = null
  private val treeModel = DefaultTreeModel(tree.rootNode)
  private val nodePanel = JPanel(BorderLayout())

  init {
    title = LiquibaseResourceBundle.message("changelog.preview")
    // Blocks until the builder has filled the model, so the tree is complete before init builds
    // the centre panel.
    runBlocking { tree.doInit(changeLogs, treeModel) }
    init()
  }

  override fun createCenterPanel(): JComponent {
    val jTree = JTree(treeModel).apply { isRootVisible = false }
    // Selecting a node swaps the right-hand panel. Selections that are not tree nodes are ignored.
    jTree.addTreeSelectionListener { (jTree.lastSelectedPathComponent as? DefaultMutableTreeNode)?.let(::showNodePanel) }
    // Merges remove nodes without firing model events, so the whole model is reloaded before the
    // builder's selected node is selected again.
    tree.onSelectedNode = {
      treeModel.reload()
      tree.selectedNode?.let { jTree.selectionPath = TreePath(it.path) }
    }
    return JSplitPane(JSplitPane.HORIZONTAL_SPLIT, JScrollPane(jTree), nodePanel).apply { preferredSize = Dimension(900, 600) }
  }

  /**
   * Shows the node's panel: a changelog's in its file type, or the merge panel of a column change.
   */
  fun showNodePanel(node: DefaultMutableTreeNode): JComponent {
    val value = node.userObject
    val panel = when {
      value is ChangeLogModel -> {
        fileType = value.fileType
        // The panel is given the first changelog's tag, whichever changelog node is shown.
        ChangeLogPanel(this, node, changeLogs.values.firstOrNull()).apply { startInit() }
      }
      // Column changes are recognised by tag name. Other nodes get an empty panel.
      value is ChangeModel && value.tagName == "dropColumn" -> DropColumnMergePanel(this, node)
      value is ChangeModel && value.tagName == "addColumn" -> AddColumnMergePanel(this, node)
      else -> JPanel()
    }
    nodePanel.removeAll()
    nodePanel.add(panel)
    nodePanel.revalidate()
    return panel
  }

  fun getTextEditor(source: String) = TextEditor(source)

  /**
   * The changeSet of the node as XML, with the contexts and labels of its changes; null without changes.
   */
  fun collectChangeSetSource(node: DefaultMutableTreeNode, fileType: LiquibaseFileType): String? {
    val changeSet = node.userObject as ChangeSetModel
    // Changes without a tag are left out.
    val changes = getChildrenNodeByUserObjectType(node, ChangeModel::class.java).mapNotNull { (it.userObject as ChangeModel).xmlTag?.text }
    // Empty contexts or labels add no attribute. For example, contexts [dev, test] give
    // context="dev,test".
    val attributes = listOf("context" to changeSet.contexts, "labels" to changeSet.labels).filter { it.second.isNotEmpty() }
      .joinToString("") { (name, values) -> " $name=\"${values.joinToString(",")}\"" }
    val author = changeSet.author ?: DiffGenerationConfig.getDefaultChangeSetAuthor()
    // Returns null when no change remains, so that changeSet is dropped from the saved file.
    return if (changes.isEmpty()) null else "\n<changeSet id=\"${changeSet.id}\" author=\"$author\"$attributes>${changes.joinToString("\n")}</changeSet>"
  }

  override fun doOKAction() {
    // Every changelog node is saved before the dialog closes. An exception in save stops the
    // close.
    tree.rootNode.getChildrenNodeByUserObjectType(ChangeLogModel::class.java).forEach(::save)
    super.doOKAction()
  }

  private fun save(node: DefaultMutableTreeNode) {
    val model = node.userObject as ChangeLogModel
    // A changelog without a file type is written as XML.
    val type = model.fileType ?: LiquibaseFileType.XML
    val xml = changeLogXml(node)
    // The conversion is lazy, so the database-console branch, which works from the XML, never runs
    // it. A null result becomes empty text.
    val text by lazy { ChangeLogWriterEP.getInstance(project, type).convertXmlToCurrentType(xml, database).orEmpty() }
    when (model.saveType) {
      SaveType.Clipboard -> CopyPasteManager.getInstance().setContents(StringSelection(text))
      SaveType.DatabaseConsole -> {
        // The cast requires the chosen connection to be an AbstractRdbmsStore.
        val properties = (model.dbConnection as AbstractRdbmsStore).dbProperties
        val sql = LiquibaseSqlGenerator.getInstance(project).generateOnlySql(XmlElementFactory.getInstance(project).createTagFromText(xml), properties)
        project.getService(OpenDbConsole::class.java).openConsole(properties.url, properties.user, sql)
      }
      else -> {
        // A name that fromFileName recognises loses its extension. For example, v1.xml becomes v1
        // followed by the type's default extension.
        val name = model.fileName.let { if (LiquibaseFileType.fromFileName(it) == null) it else it.substringBeforeLast('.') }
        val file = File(model.getDirectoryAbsolutePath(project), "$name.${type.defaultExtension}")
        // Missing directories are created before writing.
        file.parentFile.mkdirs()
        file.writeText(text)
        // Only the File save type includes the written file into a master changelog, and only when
        // the model finds one.
        if (model.saveType == SaveType.File) model.getIncludeChangeLogFile(project)?.let { include(it, file, model) }
      }
    }
  }

  private fun changeLogXml(node: DefaultMutableTreeNode): String {
    // The first changelog's property tags are copied into every saved changelog.
    val properties = changeLogs.values.firstOrNull()?.findSubTags("property")?.joinToString("") { it.text }.orEmpty()
    val changeSets = node.getChildrenNodeByUserObjectType(ChangeSetModel::class.java).mapNotNull { collectChangeSetSource(it, LiquibaseFileType.XML) }
    // The schema version follows the Liquibase major.minor, so 4.20 gives dbchangelog-4.20.xsd.
    // Without a known version it is latest.
    val xsd = LiquibaseCommandManager.getInstance(project).computeWithVersion { it?.run { "$major.$minor" } ?: "latest" }
    val ns = "http://www.liquibase.org/xml/ns/dbchangelog"
    // The reformatting runs inside a read action.
    return runReadAction {
      XmlHelper.reformatXmlSource(project, """<databaseChangeLog xmlns="$ns" xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
        xsi:schemaLocation="$ns $ns/dbchangelog-$xsd.xsd" objectQuotingStrategy="QUOTE_ONLY_RESERVED_WORDS">$properties${changeSets.joinToString("")}</databaseChangeLog>""")
    }
  }

  /**
   * Includes the file, or its folder, into the xml or yaml master changelog, relative to the master.
   */
  private fun include(master: PsiFile, file: File, model: ChangeLogModel) {
    val folder = model.includeAsFolder
    // The path is relative to the master's folder, with backslashes turned into slashes. For
    // example, a master in db and the file db/changelog/v1.xml give changelog/v1.xml.
    val path = master.virtualFile.parent.toNioPath().relativize((if (folder) file.parentFile else file).toPath()).toString().replace('\\', '/')
    val tag = if (folder) "includeAll" else "include"
    // A context is added only when includeContext is not blank.
    val attributes = listOfNotNull((if (folder) "path" else "file") to path, "relativeToChangelogFile" to "true",
      model.includeContext?.takeIf { it.isNotBlank() }?.let { "context" to it })
    // The master file must have a loaded document.
    val document = FileDocumentManager.getInstance().getDocument(master.virtualFile)!!
    WriteCommandAction.runWriteCommandAction(project) {
      // An XML master gets the new tag appended to its root. Any other master is edited as YAML
      // text.
      if (master is XmlFile) {
        val source = "<$tag ${attributes.joinToString(" ") { (name, value) -> "$name=\"$value\"" }}/>"
        master.rootTag!!.addSubTag(XmlElementFactory.getInstance(project).createTagFromText(source), false)
      } else {
        // The indent is copied from the first list-item line, with two spaces as the default.
        // Attributes go four spaces deeper, so an indent of two gives "  - include:" followed by "
        // file: changelog/v1.xml".
        val indent = Regex("(?m)^( *)- ").find(document.text)?.groupValues?.get(1) ?: "  "
        document.setText(document.text.trimEnd() + "\n$indent- $tag:\n" + attributes.joinToString("") { (name, value) -> "$indent    $name: $value\n" })
      }
      // The document is saved inside the write command, so the file on disk is updated before the
      // command ends.
      FileDocumentManager.getInstance().saveDocument(document)
    }
  }

  class Settings(var includeSettingsEnabled: Boolean = true, var fileTypeSettingsEnabled: Boolean = true)

  /**
   * The source of a changelog under its form.
   */
  inner class TextEditor(val source: String) {
    fun init(form: JComponent, panel: JComponent) {
      // The form goes on top and the read-only source fills the rest, inside a scroll pane.
      panel.add(form, BorderLayout.NORTH)
      panel.add(JScrollPane(JTextArea(source).apply { isEditable = false }))
      panel.revalidate()
    }
  }
}
