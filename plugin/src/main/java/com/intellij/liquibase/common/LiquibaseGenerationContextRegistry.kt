/*
 * Process-wide map from context id to generation context, reached through one shared instance so
 * that a reference database can find its context by id while a diff runs. Registering a second
 * context with the same id replaces the first.
 */
package com.intellij.liquibase.common

import java.util.concurrent.ConcurrentHashMap

/**
 * Generation contexts registered for the time of a diff, by id.
 */
class LiquibaseGenerationContextRegistry {
  private val contexts = ConcurrentHashMap<String, LiquibaseGenerationContext>()

  fun registerContext(context: LiquibaseGenerationContext) {
    contexts[context.id] = context
  }

  fun unregisterContext(context: LiquibaseGenerationContext) {
    contexts.remove(context.id)
  }

  /**
   * Returns null for an id that was never registered or has already been unregistered.
   */
  fun findContext(id: String): LiquibaseGenerationContext? = contexts[id]

  companion object {
    private val INSTANCE = LiquibaseGenerationContextRegistry()

    fun getInstance(): LiquibaseGenerationContextRegistry = INSTANCE
  }
}
