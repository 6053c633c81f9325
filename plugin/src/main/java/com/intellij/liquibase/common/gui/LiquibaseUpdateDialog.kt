/*
 * A modal dialog collects the inputs for a Liquibase update: the root changelog file, a database
 * connection, contexts, labels and a log level. createCenterPanel builds the fields. It seeds them
 * from DiffGenerationConfig, from the changelog file or data store passed in, or from Spring
 * changelog lookups. Contexts and labels for auto-completion are gathered in a background read
 * action and applied on the UI thread. doValidate requires a resolvable changelog and a selected
 * connection. Both the Update and Show SQL buttons write the chosen path, connection id and log
 * level back to the config, then close with their own exit code.
 */
package com.intellij.liquibase.common.gui

import com.intellij.jpa.jpb.model.core.model.AbstractRdbmsStore
import com.intellij.jpa.jpb.model.core.model.DataStore
import com.intellij.jpa.jpb.model.core.model.dbprop.DbProperties
import com.intellij.jpa.jpb.model.core.msg.JpaModelBundle
import com.intellij.jpa.jpb.model.help.JpaHelpConstants
import com.intellij.jpa.jpb.model.ui.getSelectedItemTyped
import com.intellij.jpa.jpb.model.ui.component.DataSourceField
import com.intellij.jpa.jpb.model.ui.component.TextFieldWithAutoCompletionWithPopupButton
import com.intellij.jpa.jpb.model.ui.dialog.HDialogWrapper
import com.intellij.jpa.jpb.model.util.JpaUiUtil
import com.intellij.liquibase.common.LiquibaseManager
import com.intellij.liquibase.common.LiquibaseSearcher
import com.intellij.liquibase.common.config.DiffGenerationConfig
import com.intellij.liquibase.common.config.LogLevel
import com.intellij.liquibase.common.msg.LiquibaseResourceBundle
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectUtil
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.psi.PsiFile
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.util.concurrency.AppExecutorUtil
import com.intellij.util.ui.ComponentWithEmptyText
import com.intellij.util.ui.FormBuilder
import java.awt.Dimension
import java.awt.event.ActionEvent
import javax.swing.Action
import javax.swing.JComponent

/**
 * When forceLiquibaseChangeLogFile is given, that file always wins over the typed path and the
 * path field is disabled. When initDataStore is given, it goes to the connection field and the
 * saved connection is not reselected.
 */
class LiquibaseUpdateDialog(
    project: Project,
    private val module: Module?,
    val forceLiquibaseChangeLogFile: PsiFile? = null,
    private val initDataStore: DataStore? = null
) : HDialogWrapper(project) {

    companion object {
        /**
         * Exit codes for the Update and Show SQL buttons, kept distinct so the code that opened
         * the dialog can tell which one closed it.
         */
        const val UPDATE_DB_CODE = 2
        const val SHOW_SQL_CODE = 3
    }

    val diffGenerationConfig = DiffGenerationConfig.getInstance(project)
    /**
     * These lateinit fields are assigned in createCenterPanel, which runs from init() in the
     * constructor, so reading them before that throws.
     */
    private lateinit var changeLogField: ChangeLogField
    private lateinit var dataStoreField: DataSourceField
    private lateinit var contextField: TextFieldWithAutoCompletionWithPopupButton
    private lateinit var labelsField: TextFieldWithAutoCompletionWithPopupButton
    private lateinit var logLevelField: ComboBox<LogLevel>

    /**
     * Returns null when no file is forced and the typed path does not resolve to a file;
     * doValidate reports that case.
     */
    val changeLogFile: PsiFile?
        get() = forceLiquibaseChangeLogFile ?: changeLogField.getChangeLogFile()

    init {
        title = LiquibaseResourceBundle.message("liquibase.update")
        // init() builds the panel and the actions, so every field below is set once the
        // constructor returns.
        init()
    }

    override fun createCenterPanel(): JComponent? {
        changeLogField = ChangeLogField(project, module)
        val changeLogTextField = changeLogField.getTextField()
        changeLogField.createFileTextField()

        if (changeLogTextField is ComponentWithEmptyText) {
            changeLogTextField.getEmptyText().text = LiquibaseResourceBundle.message("changelog.field.empty.text")
        }

        changeLogField.setText(getInitChangeLogPath())
        // Editing is allowed only without a forced file, so the shown path matches what
        // changeLogFile returns.
        changeLogField.isEnabled = forceLiquibaseChangeLogFile == null

        dataStoreField = DataSourceField(project).apply {
            initItems(initDataStore)
        }

        // A given data store takes precedence; only without one is the connection remembered from
        // the last update reselected.
        if (initDataStore == null) {
            dataStoreField.selectByDataSourceId(diffGenerationConfig.updateDbConnectionName)
        }

        val searchers = LiquibaseSearcher.getAllImplementations(project)
        contextField = TextFieldWithAutoCompletionWithPopupButton(project)
        labelsField = TextFieldWithAutoCompletionWithPopupButton(project)

        val searchScope = GlobalSearchScope.projectScope(project)
        // Scanning for contexts and labels reads project files, so it runs off the UI thread once
        // indexing is finished. coalesceBy(this) merges repeated runs for this dialog.
        // ModalityState.any() lets the result be applied while this modal dialog is showing.
        // distinct() removes duplicates found by more than one searcher.
        ReadAction.nonBlocking<Pair<List<String>, List<String>>> {
                val contexts = searchers.flatMap { it.findAllContexts(searchScope) }.distinct()
                val labels = searchers.flatMap { it.findAllLabels(searchScope) }.distinct()
                contexts to labels
            }
            .inSmartMode(project)
            .coalesceBy(this)
            .finishOnUiThread(ModalityState.any()) { (contexts, labels) ->
                contextField.setAutoCompletionItems(contexts)
                labelsField.setAutoCompletionItems(labels)
            }.submit(AppExecutorUtil.getAppExecutorService())

        logLevelField = ComboBox<LogLevel>().apply {
            // A leading null entry lets the user pick no log level, and it matches a saved level
            // of null.
            addItem(null)
            LogLevel.entries.forEach { addItem(it) }
            selectedItem = diffGenerationConfig.updateLogLevel
        }

        return FormBuilder.createFormBuilder()
            .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("root.changelog.file"), changeLogField)
            .addLabeledComponent(JpaModelBundle.messageWithColon("db.connection"), dataStoreField)
            .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("context"), contextField)
            .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("labels"), labelsField)
            .addLabeledComponent(LiquibaseResourceBundle.messageWithColon("log.level"), logLevelField)
            .panel
            .apply {
                // Only the width is fixed at 600. The height is the one the layout prefers.
                preferredSize = Dimension(600, preferredSize.height)
            }
    }

    /**
     * Precedence: a forced file first, then the path saved by the last update, then the Spring
     * changelog property, then the Spring default master YAML, else empty. A forced file under the
     * project dir becomes relative, e.g. /work/app/db/x.yaml with project dir /work/app gives
     * db/x.yaml. Otherwise its absolute path is used.
     */
    private fun getInitChangeLogPath(): String {
        if (forceLiquibaseChangeLogFile != null) {
            val virtualFile = forceLiquibaseChangeLogFile.virtualFile
            val projectDir = ProjectUtil.guessProjectDir(project)
            return if (projectDir != null) {
                VfsUtil.getRelativePath(virtualFile, projectDir) ?: virtualFile.path
            } else {
                virtualFile.path
            }
        }

        val updateChangeLogPath = diffGenerationConfig.updateChangeLogPath
        if (!updateChangeLogPath.isNullOrBlank()) {
            return updateChangeLogPath
        }

        val liquibaseManager = LiquibaseManager.getInstance(project)
        return liquibaseManager.findMainChangeLogSpringPropertyPath()
            ?: liquibaseManager.getSpringChangeLogPath("db/changelog/db.changelog-master.yaml")
            ?: ""
    }

    /**
     * Checks run in order and only the first failure is shown: a blank path, then a path that
     * resolves to no file, then no selected connection.
     */
    override fun doValidate(): ValidationInfo? {
        val changeLogPath = changeLogField.childComponent.text
        if (changeLogPath.isNullOrBlank()) {
            val msg = JpaModelBundle.message("field.required", LiquibaseResourceBundle.message("root.changelog.file"))
            return ValidationInfo(msg, changeLogField)
        }

        if (changeLogFile == null) {
            return ValidationInfo(LiquibaseResourceBundle.message("invalid.update.change.log.file"), changeLogField)
        }

        val dataStore = dataStoreField.field.getSelectedItemTyped<DataStore?>()
        if (dataStore == null) {
            val msg = JpaModelBundle.message("field.required", JpaModelBundle.message("db.connection"))
            return JpaUiUtil.createValidationInfo(msg, dataStoreField.field)
        }

        return null
    }

    override fun getPreferredFocusedComponent(): JComponent = dataStoreField

    /**
     * Expects the selected store to be an AbstractRdbmsStore, since the cast has no check.
     */
    val dbProperties: DbProperties
        get() = (dataStore as AbstractRdbmsStore).dbProperties

    val dataStore: DataStore?
        get() {
            return dataStoreField.field.getSelectedItemTyped<DataStore?>()
        }

    /**
     * Blank or whitespace-only text maps to null; labels below follow the same rule.
     */
    val contexts: String?
        get() = contextField.text.takeIf { it.isNotBlank() }

    val labels: String?
        get() = labelsField.text.takeIf { it.isNotBlank() }

    val logLevel: LogLevel?
        get() = logLevelField.getSelectedItemTyped<LogLevel?>()

    override fun createActions(): Array<Action?> {
        val actions = arrayOfNulls<Action>(4)

        val btnUpdateAction = BaseUpdateAction(LiquibaseResourceBundle.message("button.update"), UPDATE_DB_CODE)
        // Marking Update as the default action makes it the button that Enter triggers.
        btnUpdateAction.putValue(DEFAULT_ACTION, true)
        actions[0] = btnUpdateAction
        actions[1] = BaseUpdateAction(LiquibaseResourceBundle.message("button.show.sql"), SHOW_SQL_CODE)
        actions[2] = cancelAction
        actions[3] = helpAction
        return actions
    }

    override fun getHelpId(): String = JpaHelpConstants.PluginDoc.liquibaseUpdate

    /**
     * Each button saves the user's choices to DiffGenerationConfig before super.doAction closes
     * the dialog with its exit code, so the next dialog opens with them.
     */
    private inner class BaseUpdateAction(@NlsContexts.Button name: String, exitCode: Int) : SimpleAction(name, exitCode, true) {
        override fun doAction(e: ActionEvent?) {
            // A forced file is never saved, so it does not overwrite the path the user typed and
            // saved before.
            if (forceLiquibaseChangeLogFile == null) {
                diffGenerationConfig.updateChangeLogPath = changeLogField.text
            }
            // A selected store that is not an AbstractRdbmsStore saves a null connection name.
            diffGenerationConfig.updateDbConnectionName =
                (dataStoreField.field.getSelectedItemTyped<DataStore?>() as? AbstractRdbmsStore)?.id
            diffGenerationConfig.updateLogLevel = logLevelField.getSelectedItemTyped<LogLevel?>()

            super.doAction(e)
        }
    }
}
