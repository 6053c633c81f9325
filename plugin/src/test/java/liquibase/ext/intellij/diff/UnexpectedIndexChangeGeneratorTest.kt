/*
 * Checks which unexpected indexes, found in the database but not in the reference model, the
 * generator leaves alone; a null result from fixUnexpected means no change is written for the
 * index.
 */
package liquibase.ext.intellij.diff

import com.intellij.liquibase.TestProjects
import com.intellij.liquibase.common.referenceDatabase
import liquibase.database.core.H2Database
import liquibase.diff.output.DiffOutputControl
import liquibase.structure.core.Column
import liquibase.structure.core.Index
import liquibase.structure.core.PrimaryKey
import liquibase.structure.core.Table
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class UnexpectedIndexChangeGeneratorTest {
  @Test
  fun keepsIndexesOfKeysConstraintsAndUnmappedTables() {
    val project = TestProjects.open()
    TestProjects.ownerAndPet(project)
    val reference = referenceDatabase(project)
    val (pet, junk) = Table().setName("PET") to Table().setName("JUNK")
    pet.primaryKey = PrimaryKey().setTable(pet).addColumn(0, Column("ID").setRelation(pet))
    fun kept(table: Table, name: String, column: String) = UnexpectedIndexChangeGenerator().fixUnexpected(
      Index(name).setRelation(table).addColumn(Column(column).setRelation(table)), DiffOutputControl(false, false, false, null), reference, H2Database(), null) == null

    // Kept: the primary key's index, a system index, a foreign key index, the index on PET.NAME
    // and any index on JUNK, a table the model lacks. OWNER_IDX, on a plain column of a mapped
    // table, gets a change.
    assertEquals(listOf(true, true, true, true, true, false), listOf(kept(pet, "PRIMARY_KEY_1", "ID"), kept(pet, "SYS_IDX", "OWNER_ID"),
      kept(pet, "FK_PET_ON_OWNER_ID_INDEX_1", "OWNER_ID"), kept(pet, "NAME_IDX", "NAME"), kept(junk, "JUNK_IDX", "ID"), kept(Table().setName("OWNER"), "OWNER_IDX", "NAME")))
  }
}
