package com.intellij.liquibase.common

import com.intellij.jpa.jpb.model.model.CollectionTable
import com.intellij.jpa.jpb.model.model.EntityAttribute.Kind
import com.intellij.jpa.jpb.model.model.JoinTable
import com.intellij.liquibase.TestProjects
import com.intellij.liquibase.TestProjects.attribute
import liquibase.diff.DiffResult
import liquibase.diff.compare.CompareControl
import liquibase.ext.intellij.database.connection.IntellijConnection
import liquibase.snapshot.EmptyDatabaseSnapshot
import liquibase.structure.core.Column
import liquibase.structure.core.Index
import liquibase.structure.core.PrimaryKey
import liquibase.structure.core.Table
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

/**
 * Checks that DefaultDiffResultPostProcessor removes, from a diff's unexpected objects, those that
 * belong to project entities the reference database does not process. Vet is such an entity, so
 * its table, primary key and index go, and so do its collection table and join table. JUNK matches
 * no entity, so it stays together with its index.
 */
class DefaultDiffResultPostProcessorTest {
  @Test
  fun excludesUnexpectedObjectsOfUnprocessedEntitiesOnly() {
    val project = TestProjects.open()
    val owner = TestProjects.ownerAndPet(project).first()
    TestProjects.entity(project, "Vet", null, attribute("id", "java.lang.Long") { isId = true },
      attribute("tags", "java.lang.String") { kind = Kind.ELEMENT_COLLECTION; collectionTable = CollectionTable("vet_tags", "vet_id", "tag") },
      attribute("owners", "sample.Owner") { kind = Kind.MANY_TO_MANY; targetEntity = owner; joinTable = JoinTable("vet_owners", listOf("vet_id"), listOf("owner_id")) })
    // Only owner and pet are named, which leaves Vet's tables outside the processed set.
    val database = referenceDatabase(project, "owner", "pet")
    // Both snapshots are empty, so only the unexpected objects added below take part.
    val diffResult = DiffResult(EmptyDatabaseSnapshot(database), EmptyDatabaseSnapshot(database), CompareControl())
    val (vet, junk) = listOf("VET", "JUNK").map { Table().setName(it) as Table }
    val kept = listOf(junk, Index("JUNK_IDX", null, null, "JUNK", Column("ID").setRelation(junk)))
    (kept + listOf(vet, Table().setName("VET_TAGS"), Table().setName("VET_OWNERS"), PrimaryKey().setTable(vet),
      Index("VET_IDX", null, null, "VET", Column("ID").setRelation(vet)))).forEach { diffResult.addUnexpectedObject(it) }

    // The processor gets the reference database's connection together with the diff result, and
    // changes diffResult in place.
    object : DefaultDiffResultPostProcessor(database.connection as IntellijConnection, diffResult) {}.postProcessDiffResult()
    assertEquals(kept.toSet(), diffResult.unexpectedObjects)
  }
}
