/*
 * Marker that callers must opt in to before they can use code annotated with it.
 */
package com.intellij.liquibase.common

@RequiresOptIn(message = "Internal API of the plug-in")
@Retention(AnnotationRetention.BINARY)
annotation class HInternal
