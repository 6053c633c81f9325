// Stand-in for the IDE host: references found in the project's JPA model.
package com.intellij.jpa.jpb.model.service

import com.intellij.jpa.jpb.model.JpaModel
import com.intellij.jpa.jpb.model.model.EntityPsi
import com.intellij.openapi.project.Project

class JpabReferenceManager(val project: Project) {
  data class SequenceInfo(val name: String, val entity: EntityPsi?)

  val sequenceNamesWithEntities: List<SequenceInfo>
    get() = JpaModel.getInstance(project).entities.flatMap { e ->
      e.attributes.mapNotNull { a -> a.sequenceName?.let { SequenceInfo(it, e) } }
    }.distinct()

  companion object {
    fun getInstance(project: Project): JpabReferenceManager = project.getService(JpabReferenceManager::class.java)
  }
}
