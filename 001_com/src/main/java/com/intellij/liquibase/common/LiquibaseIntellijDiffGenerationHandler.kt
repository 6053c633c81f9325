package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.util.CanceledProgressAction
import com.intellij.jpa.jpb.model.core.util.HProgressManager
import com.intellij.liquibase.common.dom.DatabaseChangeLog
import com.intellij.liquibase.common.msg.LiquibaseResourceBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.xml.XmlTag
import com.intellij.util.xml.DomManager

import liquibase.database.Database
import liquibase.exception.DatabaseException
import liquibase.resource.CompositeResourceAccessor

/**
 * Base for generating a Liquibase diff changelog against the database in dbProperties; subclasses
 * supply the generation context that defines the reference model.
 */
abstract class LiquibaseIntellijDiffGenerationHandler(protected val project: Project,
                                                      protected val dbProperties: DbProperties) {
  protected val liquibaseCommandManager = LiquibaseCommandManager.getInstance(project)
  protected val contextRegistry = LiquibaseGenerationContextRegistry.getInstance()
  protected val testMode = ApplicationManager.getApplication().isUnitTestMode
  protected open val progressCaption = LiquibaseResourceBundle.message("generate.diff.changes")

  protected abstract fun createContext(): LiquibaseGenerationContext

  suspend fun runAsync(): XmlTag? {
    val context = createContext()
    var changeLogTag: XmlTag? = null
    // The context must stay registered for the whole generation, since the reference database
    // finds it by id; the finally block removes it even when generation fails or is cancelled.
    contextRegistry.registerContext(context)
    try {
      // In unit test mode the text is generated directly, without a progress dialog.
      val tagTexts = if (testMode) {
        generateText(context)
      }
      else {
        HProgressManager
          .getInstance(project)
          .runProcessWithCanceledProgressSynchronously(object : CanceledProgressAction<List<String>> {
            override fun getProgressTitle() = progressCaption

            override fun compute() = generateText(context)

            override fun completeIndicatorText(timerIdx: Int) = LiquibaseResourceBundle.message("generation.time", timerIdx)!!

          })
      }
      // PSI tags are created and merged inside an EDT write action because merging adds subtags to
      // the first tag.
      edtWriteAction {
        changeLogTag = createOneTagFromSeveralTagTexts(tagTexts)
      }
      // Null or empty means there are no changes, so no changelog tag is returned.
      if (changeLogTag == null || changeLogTag!!.isEmpty()) return null
      val liquibaseProperties = context.liquibaseProperties
      if (liquibaseProperties.isNotEmpty()) {
        edtWriteAction {
          insertProperties(changeLogTag!!, liquibaseProperties)
        }
      }
      return changeLogTag
    }
    finally {
      contextRegistry.unregisterContext(context)
    }
  }

  fun run(): XmlTag? {
    val context = createContext()

    contextRegistry.registerContext(context)
    try {
      val tagTexts = if (testMode) {
        generateText(context)
      }
      else {
        HProgressManager
          .getInstance(project)
          .runProcessWithCanceledProgressSynchronously(object : CanceledProgressAction<List<String>> {
            override fun getProgressTitle() = progressCaption

            override fun compute() = generateText(context)

            override fun completeIndicatorText(timerIdx: Int) = LiquibaseResourceBundle.message("generation.time", timerIdx)!!

          })
      }

      // A null result here means the merged changelog has no subtags.
      val changeLogTag = createOneTagFromSeveralTagTexts(tagTexts) ?: return null
      if (changeLogTag.isEmpty()) return null
      val liquibaseProperties = context.liquibaseProperties
      if (liquibaseProperties.isNotEmpty()) {
        WriteCommandAction.writeCommandAction(project).run<RuntimeException> {
          insertProperties(changeLogTag, liquibaseProperties)
        }
      }
      return changeLogTag
    }
    finally {
      contextRegistry.unregisterContext(context)
    }
  }

  /**
   * Merges the generated changelog texts into the first tag by appending every subtag of the
   * others. The texts list must not be empty, or first() throws.
   */
  private fun createOneTagFromSeveralTagTexts(texts: List<String>): XmlTag? {
    val factory = XmlElementFactory.getInstance(project)
    val tags = texts.map { factory.createTagFromText(it) }
    val firstTag: XmlTag = tags.first()
    if (tags.size > 1) {
      for (tag in tags.subList(1, tags.size)) {
        tag.subTags.forEach { subtag ->
          firstTag.addSubTag(subtag, false)
        }
      }
    }
    if (firstTag.subTags.isEmpty()) return null
    return firstTag
  }

  /**
   * Generation runs in a read action with the plugin class loader; the live database is always
   * rolled back and closed afterwards through use.
   */
  internal fun generateText(context: LiquibaseGenerationContext) = runReadAction {
    runWithPluginClassLoader {
      use(liquibaseCommandManager.createDatabase(dbProperties).first) { rdbmsDatabase: Database ->
        val snapshot: Database = createDatabase(context, liquibaseCommandManager.createFileOpener(dbProperties))
        liquibaseCommandManager.generateDiffChangeLogText(snapshot, rdbmsDatabase)
      }
    }
  }

  protected open fun insertProperties(xmlTag: XmlTag, properties: Set<LiquibaseProperty>) {
    val domElement = DomManager.getDomManager(project).getDomElement(xmlTag) as? DatabaseChangeLog
                     ?: return
    for (property in properties) {
      // Each property is added at the current end of the list, so the original order is kept.
      val newProperty = domElement.addProperty(domElement.properties.size)
      newProperty.name.value = property.name
      newProperty.value.value = property.value
      newProperty.dbms.value = property.dbms
    }
  }

  private fun createDatabase(context: LiquibaseGenerationContext, fileOpener: CompositeResourceAccessor): Database {
    // The reference URL carries the context id so the snapshot database can find the registered
    // context.
    val referenceUrl = "jpab?generationContext=" + context.id
    return liquibaseCommandManager.createDatabase(fileOpener, referenceUrl, null, null, null, context.mainDbType)
  }

  // Runs the action, then always rolls back and closes the database
  private fun <T> use(database: Database,
                      action: (Database) -> T): T {
    try {
      return action(database)
    }
    finally {
      try {
        database.rollback()
        database.close()
      }
      catch (e: DatabaseException) {
        // A failure while rolling back or closing is rethrown as IllegalStateException, which
        // replaces any exception thrown by the action.
        throw IllegalStateException(LiquibaseResourceBundle.message("problem.closing.connection"))
      }
    }
  }
}
