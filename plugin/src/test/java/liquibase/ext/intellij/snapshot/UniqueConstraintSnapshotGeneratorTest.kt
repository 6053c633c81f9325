/*
 * Checks the unique constraints that the reference snapshot derives from the JPA model for join
 * tables and collection tables. Three collection attributes are added to the owner entity before
 * all tables are snapshotted.
 */
package liquibase.ext.intellij.snapshot

import com.intellij.jpa.jpb.model.model.CollectionTable
import com.intellij.jpa.jpb.model.model.EntityAttribute.Kind
import com.intellij.jpa.jpb.model.model.Index
import com.intellij.jpa.jpb.model.model.JoinTable
import com.intellij.liquibase.TestProjects
import com.intellij.liquibase.TestProjects.attribute
import com.intellij.liquibase.common.referenceDatabase
import liquibase.CatalogAndSchema
import liquibase.snapshot.SnapshotControl
import liquibase.snapshot.SnapshotGeneratorFactory
import liquibase.structure.core.UniqueConstraint
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class UniqueConstraintSnapshotGeneratorTest {
  @Test
  fun uniqueConstraintsOfJoinAndCollectionTables() {
    val project = TestProjects.open()
    val (owner, pet) = TestProjects.ownerAndPet(project)
    // One-to-many through a join table: each pet belongs to one owner, so pet_id alone is expected
    // to be unique.
    owner.addAttribute(attribute("pets", "sample.Pet") { kind = Kind.ONE_TO_MANY; targetEntity = pet; joinTable = JoinTable("owner_pets", listOf("owner_id"), listOf("pet_id")) })
    // A unique element collection is expected to give a constraint on its element column, tag.
    owner.addAttribute(attribute("tags", "java.lang.String") { kind = Kind.ELEMENT_COLLECTION; isUnique = true; collectionTable = CollectionTable("owner_tags", "owner_id", "tag") })
    owner.addAttribute(attribute("phones", "java.lang.String") {
      kind = Kind.ELEMENT_COLLECTION
      // Of the two declared indexes, only the unique one is expected as a constraint, under its
      // own name ux_phone; no generated uc_ constraint is added for phone.
      collectionTable = CollectionTable("owner_phones", "owner_id", "phone").apply { indexes += listOf(Index("ux_phone", listOf("phone"), true), Index("ix", listOf("phone"), false)) }
    })
    val database = referenceDatabase(project)

    val snapshot = SnapshotGeneratorFactory.getInstance().createSnapshot(arrayOf(CatalogAndSchema.DEFAULT), database, SnapshotControl(database))
    // Each constraint is written as table.name(columns); pet.uc_pet_name comes from the owner and
    // pet model itself.
    assertEquals(setOf("pet.uc_pet_name(name)", "owner_pets.uc_owner_pets_pet_id(pet_id)", "owner_tags.uc_owner_tags_tag(tag)", "owner_phones.ux_phone(phone)"),
      snapshot.get(UniqueConstraint::class.java).map { "${it.relation.name}.${it.name}(${it.columnNames})" }.toSet())
  }
}
