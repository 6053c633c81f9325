/*
 * Drives the diff-scope combo box: each scope choice is listed, and choosing the selected-entities
 * scope shows an edit button and may open an entity picker dialog. Entities chosen in the dialog
 * become the scope's custom file list, one containing file per entity. Switching persistence
 * units, synchronously or through coroutines, prunes the remembered selection to that unit's
 * entities plus their parent chains. The item listener, the button listener and setSearchScope all
 * share selectedEntities and lastSelectedItem, so the order in which they update those fields
 * decides whether the dialog opens.
 */
package com.intellij.liquibase.common.gui

import com.intellij.icons.AllIcons
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.jpa.jpb.model.orm.model.OrmEntity
import com.intellij.jpa.jpb.model.orm.model.OrmUnit
import com.intellij.jpa.jpb.model.ui.selectedItemTyped
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComboBox
import com.intellij.openapi.ui.ComponentWithBrowseButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.awt.event.ItemEvent

class DiffScopeComboBox(
    val project: Project,
    var persistenceUnit: OrmUnit?
) : ComponentWithBrowseButton<ComboBox<DiffScope>>(ComboBox(), null) {
    /**
     * Scope to restore when the picker dialog returns nothing; it is updated after every selection
     * event.
     */
    var lastSelectedItem: DiffScope? = DiffScope.AllPlaces

    var selectedEntities: Set<EntityPsi> = emptySet()
    /**
     * Written inside the read action of updateByPuAsync as well as on the UI thread, and read when
     * the dialog is built.
     */
    @Volatile
    private var puEntities: List<OrmEntity>? = null

    init {
        DiffScope.entries.forEach { childComponent.addItem(it) }
        setButtonIcon(AllIcons.Actions.Edit)
        setButtonVisible(false)

        childComponent.addItemListener { event ->
            if (event.stateChange == ItemEvent.SELECTED) {

                val isSelectedEntitiesScope = event.item == DiffScope.SelectedEntities
                setButtonVisible(isSelectedEntitiesScope)

                // The dialog opens only while nothing is remembered; with a saved selection the
                // scope is accepted as is.
                if (isSelectedEntitiesScope && selectedEntities.isEmpty()) {
                    // Closes the dropdown before the modal dialog appears.
                    childComponent.isPopupVisible = false

                    val entities = getSelectedEntitiesList()
                    val customScope = entities.map { it.psiClass.containingFile.virtualFile }
                    childComponent.selectedItemTyped?.customScopeFiles = customScope
                    // Nothing chosen in the dialog: fall back to the previous scope
                    if (customScope.isEmpty()) {
                        // Re-selecting fires this listener again with the previous scope, which
                        // also hides the button for a non-entity scope.
                        childComponent.selectedItemTyped = lastSelectedItem
                    }
                }

                lastSelectedItem = childComponent.selectedItemTyped
                childComponent.repaint()
            }
        }
        addActionListener {
            // Nothing chosen in the dialog keeps the scope's files, as it keeps the selection.
            val entities = getSelectedEntitiesList()
            if (entities.isNotEmpty()) {
                childComponent.selectedItemTyped?.customScopeFiles = entities.map { it.psiClass.containingFile.virtualFile }
            }
            childComponent.repaint()
        }
        // Renderer starts with a count of zero until a persistence unit supplies entities.
        childComponent.renderer = MyRenderer(0)
    }

    fun updateByPU(newPersistenceUnit: OrmUnit?) {
        persistenceUnit = newPersistenceUnit
        puEntities = persistenceUnit?.entities
        // A null unit returns here, keeping the old selection and renderer; unresolvable class
        // pointers are dropped.
        val entitiesForPU = puEntities?.mapNotNull { entity -> entity.classPsiPointer?.element?.let { EntityPsi.getInstance(it) } } ?: return
        selectedEntities = getEntitiesWithParents(
            selectedEntities.filterTo(mutableSetOf()) {
                entitiesForPU.contains(it)
            }
        )
        childComponent.renderer = MyRenderer(entitiesForPU.size)
        childComponent.repaint()
    }

    suspend fun updateByPuAsync(newPersistenceUnit: OrmUnit?) {
        // PSI pointers may only be resolved under a read lock, so both lookups run in read actions
        // off the UI thread.
        val entitiesForPU: List<EntityPsi>? = readAction {
            puEntities = newPersistenceUnit?.entities
            puEntities?.mapNotNull { entity -> entity.classPsiPointer?.element?.let { EntityPsi.getInstance(it) } }
        }
        val entitiesWithParents: Set<EntityPsi> = readAction {
            getEntitiesWithParents(
                selectedEntities.filterTo(mutableSetOf()) {
                    entitiesForPU?.contains(it) ?: false
                }
            )
        }
        withContext(Dispatchers.EDT) {
            persistenceUnit = newPersistenceUnit
            // For a null unit the unit field is still replaced, but selection and renderer stay
            // unchanged.
            entitiesForPU ?: return@withContext
            selectedEntities = entitiesWithParents
            childComponent.renderer = MyRenderer(entitiesForPU.size)
            childComponent.repaint()
        }
    }

    // Adds each entity together with its chain of parent entities
    private fun getEntitiesWithParents(entities: Collection<EntityPsi>): Set<EntityPsi> {
        val result = mutableSetOf<EntityPsi>()

        entities.forEach { entity ->
            var entityTmp: EntityPsi? = entity
            // add returning false stops the walk at an ancestor already collected: for A→B and
            // C→B, C's walk stops at B.
            while (entityTmp != null && result.add(entityTmp)) {
                entityTmp = entityTmp.parent
            }
        }
        return result
    }

    fun setSearchScope(diffScope: DiffScope, selectedEntities: List<EntityPsi>) {
        lastSelectedItem = diffScope
        // Set before the combo selection changes, so the listener sees a non-empty selection and
        // skips the dialog.
        this.selectedEntities = selectedEntities.toSet()
        childComponent.selectedItemTyped = diffScope

        // Scope files include parent entities, while selectedEntities keeps only the given list.
        childComponent.selectedItemTyped?.customScopeFiles = getEntitiesWithParents(selectedEntities).map { it.psiClass.containingFile.virtualFile }
    }

    private fun getSelectedEntitiesList(): List<EntityPsi> {
        val dialog = CustomEntityScopeDialog(project, persistenceUnit, puEntities, selectedEntities)
        val result = dialog.showAndGetResult()
        // An empty dialog result leaves the previous selection untouched.
        if (result.isNotEmpty()) {
            selectedEntities = result.toSet()
        }
        return result
    }
}
