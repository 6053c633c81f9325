package liquibase.ext.intellij.diff.postprorcess

/**
 * Changes a diff result before its changelog is written.
 */
interface DiffResultPostProcessor {
  fun postProcessDiffResult()
}
