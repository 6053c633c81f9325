// Stand-in for the IDE host: the light service annotation and the service lookup extension.
package com.intellij.openapi.components

import com.intellij.openapi.project.Project

@Retention(AnnotationRetention.RUNTIME)
annotation class Service(vararg val value: Level) {
  enum class Level { APP, PROJECT }
}

inline fun <reified T : Any> Project.service(): T = getService(T::class.java)
