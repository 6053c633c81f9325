/*
 * Builds one changelog tab of the preview dialog: a form bound to the changelog model, plus a text
 * editor showing the generated changelog source. init binds captions to the model, then builds the
 * source from the node's changeSet children and the existing tag's property subtags. It reformats
 * that source when the dialog's type is XML and finally attaches form and panel to the editor on
 * the EDT. The source is always assembled as XML first and converted afterwards when another file
 * type is chosen.
 */
package com.intellij.liquibase.common.gui

import com.intellij.jpa.jpb.model.util.XmlHelper
import com.intellij.liquibase.common.ChangeLogWriterEP
import com.intellij.liquibase.common.LiquibaseCommandManager
import com.intellij.liquibase.common.LiquibaseFileType
import com.intellij.liquibase.common.msg.LiquibaseResourceBundle
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.psi.xml.XmlTag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.awt.BorderLayout
import javax.swing.tree.DefaultMutableTreeNode

class ChangeLogPanel(
  val dialog: ChangeLogPreviewDialog,
  private val changeLogNode: DefaultMutableTreeNode,
  private val changeLogTag: XmlTag?,
) : InitLoadingPanel(BorderLayout(), dialog.disposable) {
  override suspend fun init() {
    val changeLogModel = changeLogNode.userObject as ChangeLogModel
    // A node with no previous sibling is treated as the main changelog, which changes the fields
    // the factory builds.
    val isMainChangeLog = changeLogNode.previousSibling == null
    val changeLogForm = ChangeLogFieldFactory(dialog, isMainChangeLog).form
    val map = mutableMapOf<String, String>()
    val dialogSettings = dialog.settings
    map["saveType"] = LiquibaseResourceBundle.messageWithColon("save.as")
    map["directory"] = LiquibaseResourceBundle.messageWithColon("directory")
    map["fileName"] = LiquibaseResourceBundle.messageWithColon("file.name")
    map["dbConnection"] = LiquibaseResourceBundle.messageWithColon("db.connection")
    // Include fields are captioned only when settings allow them and output is not going to the
    // selected editor.
    if (dialogSettings.includeSettingsEnabled && !dialog.isGenerateToSelectedEditor) {
      map["includeChangeLogPath"] = LiquibaseResourceBundle.messageWithColon("include.to")
      map["includeAsFolder"] = LiquibaseResourceBundle.messageWithColon("include.folder")
      map["includeContext"] = LiquibaseResourceBundle.messageWithColon("include.context")
    }
    if (dialogSettings.fileTypeSettingsEnabled) {
      map["fileType"] = LiquibaseResourceBundle.messageWithColon("file.type")
    }
    changeLogForm.setBeanDataSourceAndCaptionsAsync(changeLogModel, map.toMap())

    val source = collectChangeLogSource(changeLogTag, changeLogNode).let {
      if (dialog.fileType == LiquibaseFileType.XML) {
        readAction {
          XmlHelper.reformatXmlSource(dialog.project, it)
        }
      } else {
        it
      }
    }
    val textEditor = dialog.getTextEditor(source)

    // The Swing editor is set up on the EDT, after all read actions have finished.
    withContext(Dispatchers.EDT) {
      textEditor.init(changeLogForm, this@ChangeLogPanel)
    }
  }

  private suspend fun collectChangeLogSource(changeLogTag: XmlTag?, changeLogNode: DefaultMutableTreeNode): String {
    val propertyTagSource = readAction {
      // A null tag or a tag without property subtags yields an empty string.
      changeLogTag?.subTags?.filter { it.localName == "property" }?.joinToString("\n") { it.text } ?: ""
    }

    val changeSetNodes = changeLogNode.getChildrenNodeByUserObjectType(ChangeSetModel::class.java)

    // Changesets are always rendered as XML because the wrapper below is XML, and nodes that
    // return null are dropped.
    val changeSetSources = changeSetNodes.take(MAX_CHANGE_SET_ITEMS).mapNotNull {
      dialog.collectChangeSetSource(it, LiquibaseFileType.XML)
    }
    val changeLogSource = changeSetSources.joinToString("")
    // With 25 changeSet nodes, 20 are rendered and this comment is appended.
    val largeComment = if (changeSetNodes.size > MAX_CHANGE_SET_ITEMS) {
      "\n    <!-- Large changelog file. The first $MAX_CHANGE_SET_ITEMS changeSets are shown.  -->"
    } else {
      ""
    }
    // A known version such as 4.20 selects dbchangelog-4.20.xsd, and a null version selects the
    // latest schema.
    return LiquibaseCommandManager.getInstance(dialog.project).computeWithVersion {
      """<databaseChangeLog
                        xmlns="http://www.liquibase.org/xml/ns/dbchangelog"
                        xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
                        xsi:schemaLocation="http://www.liquibase.org/xml/ns/dbchangelog
                                        http://www.liquibase.org/xml/ns/dbchangelog/dbchangelog-${
        it?.let { version ->
          "${version.major}.${version.minor}"
        } ?: "latest"
      }.xsd"
                        objectQuotingStrategy="QUOTE_ONLY_RESERVED_WORDS">
                    $propertyTagSource
                    $changeLogSource$largeComment
                </databaseChangeLog>
            """.trimMargin().let { xmlResult ->
        dialog.fileType?.takeIf { it != LiquibaseFileType.XML }?.let {
          // A null or XML file type keeps the XML unchanged.
          ChangeLogWriterEP.getInstance(dialog.project, it).convertXmlToCurrentType(xmlResult, dialog.database)
        } ?: xmlResult
      }
    }
  }

  companion object {
    const val MAX_CHANGE_SET_ITEMS = 20
  }
}
