package liquibase.ext.intellij

/**
 * Marks the plug-in's Liquibase extensions.
 */
interface ExtLiquibaseService
