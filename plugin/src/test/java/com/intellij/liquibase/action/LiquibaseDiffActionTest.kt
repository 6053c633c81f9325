package com.intellij.liquibase.action

import com.intellij.jpa.jpb.model.JpaModel
import com.intellij.jpa.jpb.model.core.model.RdbmsStore
import com.intellij.liquibase.TestProjects
import com.intellij.liquibase.common.gui.DiffScope
import com.intellij.liquibase.common.gui.DiffScopeComboBox
import kotlinx.coroutines.runBlocking
import javax.swing.JButton
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * Checks that LiquibaseDiffAction.generateDiff follows the diff scope. With AllPlaces the
 * changelog names both the owner and pet tables. After a DiffScopeComboBox narrows
 * SelectedEntities to Owner, only owner is named.
 */
class LiquibaseDiffActionTest {
  @Test
  fun diffOfTheChosenScopeIsTheTagOfThePreview() {
    val project = TestProjects.open()
    val (owner, pet) = TestProjects.ownerAndPet(project)
    val unit = JpaModel.getInstance(project).addUnit("test", project.modules[0], listOf(owner, pet))
    val store = RdbmsStore(TestProjects.dataSource(project))
    // generateDiff can return null, hence the !!. Its text is searched for the tableName
    // attributes of the change tags.
    val all = runBlocking { LiquibaseDiffAction.generateDiff(project, store, "test", DiffScope.AllPlaces) }!!.text
    assertTrue("tableName=\"owner\"" in all && "tableName=\"pet\"" in all, all)

    // The entity list, cancelled (headless), falls back to the scope before; chosen entities narrow the diff.
    val scope = DiffScopeComboBox(project, unit).apply { updateByPU(unit) }
    scope.childComponent.selectedItem = DiffScope.SelectedEntities
    // Picking SelectedEntities opens the entity list. Cancelled in the headless run, the combo box
    // falls back to AllPlaces.
    assertEquals(DiffScope.AllPlaces, scope.childComponent.selectedItem)
    scope.setSearchScope(DiffScope.SelectedEntities, listOf(owner))
    // The edit button's entity list, cancelled, keeps the scope's files.
    scope.components.filterIsInstance<JButton>().single().doClick()
    // Store, unit and project match the first diff and only the scope differs, so pet's absence
    // comes from the chosen entity list.
    val selected = runBlocking { LiquibaseDiffAction.generateDiff(project, store, "test", DiffScope.SelectedEntities) }!!.text
    assertTrue("tableName=\"owner\"" in selected && "tableName=\"pet\"" !in selected, selected)
  }
}
