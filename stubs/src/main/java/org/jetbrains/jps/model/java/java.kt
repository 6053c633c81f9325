// Stand-in for the IDE host: Java source and resource root kinds.
package org.jetbrains.jps.model.java

import org.jetbrains.jps.model.module.JpsModuleSourceRootType

/**
 * Root properties are typed Any in this stub, unlike the IDE, which uses JavaSourceRootProperties.
 */
class JavaSourceRootType private constructor(override val isForTests: Boolean) : JpsModuleSourceRootType<Any> {
  companion object {
    val SOURCE = JavaSourceRootType(false)
    val TEST_SOURCE = JavaSourceRootType(true)
  }
}

class JavaResourceRootType private constructor(override val isForTests: Boolean) : JpsModuleSourceRootType<Any> {
  companion object {
    val RESOURCE = JavaResourceRootType(false)
    val TEST_RESOURCE = JavaResourceRootType(true)
  }
}

object JavaModuleSourceRootTypes {
  val SOURCES = setOf(JavaSourceRootType.SOURCE, JavaSourceRootType.TEST_SOURCE)
  val RESOURCES = setOf(JavaResourceRootType.RESOURCE, JavaResourceRootType.TEST_RESOURCE)
}
