package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.util.CanceledProgressAction
import com.intellij.jpa.jpb.model.core.util.HProgressManager
import com.intellij.liquibase.common.dom.DatabaseChangeLog
import com.intellij.liquibase.common.msg.LiquibaseResourceBundle
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.psi.XmlElementFactory
import com.intellij.psi.xml.XmlTag
import com.intellij.util.xml.DomManager
import java.io.ByteArrayOutputStream
import liquibase.database.Database
import liquibase.exception.DatabaseException
import liquibase.resource.CompositeResourceAccessor

/**
 * Handler for generating differential liquibase change logs by comparing the IntelliJ model with the database.
 *
 * @param project current intellij idea project
 * @param dbProperties database connection properties
 * @param changelogFilePath optional path to existing liquibase change log file
 */
abstract class LiquibaseIntellijDiffGenerationHandler(
  protected val project: Project,
  protected val dbProperties: DbProperties,
  protected val changelogFilePath: String? = null
) {
  protected val liquibaseCommandManager = LiquibaseCommandManager.getInstance(project)
  protected val contextRegistry = LiquibaseGenerationContextRegistry.getInstance()
  protected val testMode = ApplicationManager.getApplication().isUnitTestMode

  /**
   * Creates generation context used to specify scope of the diff generation
   *
   * @return generation context
   */
  protected abstract fun createContext(): LiquibaseGenerationContext

  /**
   * Runs diff generation process asynchronously
   *
   * @return root db change log XML tag
   */
  @OptIn(HInternal::class)
  open suspend fun runAsync(): XmlTag? {
    // The context is registered before doRun so the reference URL built from its id can be
    // resolved while the diff runs; the finally block always unregisters it, even when generation
    // fails or is cancelled.
    val context = createContext()
    contextRegistry.registerContext(context)

    return try {
      // In unit test mode the diff runs directly on the calling thread instead of under a
      // cancellable progress indicator.
      val xmlText: String = if (testMode)
        doRun(context)
      else {
        HProgressManager.getInstance(project).runProcessWithCanceledProgressSynchronously(object : CanceledProgressAction<String> {
          private val progressTitle = progressCaption

          override fun getProgressTitle() = progressTitle

          override fun compute() = doRun(context)

          override fun completeIndicatorText(timerIdx: Int) = LiquibaseResourceBundle.message("generation.time", timerIdx)
        })
      }

      // Creating the tag runs inside a write action here, and the properties are inserted in a
      // separate one.
      // A changelog with no changeSet means there are no changes, so no tag is returned.
      val changeLogTag = writeAction {
        createOneTagFromSeveralTagTexts(listOf(xmlText))
      } ?: return null
      // At this point we have XML tag with generated content in it but we also need to
      // add properties from intellij model (if any)
      val properties = context.liquibaseProperties

      if (properties.isNotEmpty()) {
        writeAction {
          insertProperties(changeLogTag, properties)
        }
      }

      changeLogTag
    }
    finally {
      contextRegistry.unregisterContext(context)
    }
  }


  /**
   * Runs diff generation process synchronously
   *
   * @return root db change log XML tag
   */
  @Suppress("UnstableApiUsage")
  @OptIn(HInternal::class)
  open fun run() : XmlTag? {
    val context = createContext()
    contextRegistry.registerContext(context)

    return try {
      val xmlText: String = if (testMode)
        doRun(context)
      else {
        HProgressManager.getInstance(project).runProcessWithCanceledProgressSynchronously(object : CanceledProgressAction<String> {
          private val progressTitle = progressCaption

          override fun getProgressTitle() = progressTitle

          override fun compute() = doRun(context)

          override fun completeIndicatorText(timerIdx: Int) = LiquibaseResourceBundle.message("generation.time", timerIdx)
        })
      }

      val changeLogTag = createOneTagFromSeveralTagTexts(listOf(xmlText)) ?: return null

      // At this point we have XML tag with generated content in it but we also need to
      // add properties from intellij model (if any)
      val properties = context.liquibaseProperties

      if (properties.isNotEmpty()) {
        // Adding properties modifies the PSI of the generated tag, so it runs in a write command
        // action.
        WriteCommandAction.writeCommandAction(project).run<RuntimeException> {
          insertProperties(changeLogTag, properties)
        }
      }

      changeLogTag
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

  protected open val progressCaption: String = LiquibaseResourceBundle.message("generate.diff.changes")

  /**
   * Runs under a read action and the plugin class loader; the live database connection is rolled
   * back and closed once the diff text is produced, whether or not generation succeeds.
   */
  protected fun doRun(context: LiquibaseGenerationContext): String {
    return runReadAction {
      runWithPluginClassLoader {
        use(liquibaseCommandManager.createDatabase(dbProperties).first) { rdbmsDatabase ->
          val intellijDatabase = createDatabase(context, liquibaseCommandManager.createFileOpener(dbProperties))
          val outputStream = ByteArrayOutputStream()
          liquibaseCommandManager.generateDiffChangeLog(outputStream, intellijDatabase, rdbmsDatabase)
          // Bytes are decoded with the platform default charset.
          String(outputStream.toByteArray())
        }
      }
    }
  }

  /**
   * Each property is appended after the ones already present, so the input set's iteration order
   * is kept. If the tag does not map to a DatabaseChangeLog, nothing is inserted.
   */
  protected open fun insertProperties(xmlTag: XmlTag, properties: Set<LiquibaseProperty>) {
    val changeLog = DomManager.getDomManager(project).getDomElement(xmlTag) as? DatabaseChangeLog ?: return

    properties.forEach {
      changeLog.addProperty(changeLog.properties.size).apply {
        name.value = it.name
        value.value = it.value
        dbms.value = it.dbms
      }
    }
  }

  private fun createDatabase(context: LiquibaseGenerationContext, fileOpener: CompositeResourceAccessor): Database {
    // The reference URL carries only the context id; the generation context is looked up by that
    // id, which is why it must be registered first.
    val referenceUrl = "jpab?generationContext=${context.id}"

    return liquibaseCommandManager.createDatabase(fileOpener, referenceUrl, null, null, null, context.mainDbType)
  }

  /**
   * Any DatabaseException from rollback or close is replaced by an IllegalStateException without
   * the original cause. An exception thrown here also replaces one from the action.
   */
  private fun <T> use(database: Database, action: (Database) -> T): T {
    try {
      return action(database)
    } finally {
      try {
        try {
          database.rollback()
        } finally {
          database.close()
        }
      } catch (ex: DatabaseException) {
        throw IllegalStateException(LiquibaseResourceBundle.message("problem.closing.connection"))
      }
    }
  }
}
