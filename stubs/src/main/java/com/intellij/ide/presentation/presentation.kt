// Stand-in for the IDE host: presentation (name, type name, icon) of model objects.
package com.intellij.ide.presentation

import javax.swing.Icon
import kotlin.reflect.KClass

abstract class PresentationProvider<T> {
  open fun getName(t: T): String? = null
  open fun getTypeName(t: T): String? = null
  open fun getIcon(t: T): Icon? = null
}

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Presentation(val provider: KClass<out PresentationProvider<*>> = PresentationProvider::class)
