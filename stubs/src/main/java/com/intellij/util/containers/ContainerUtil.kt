// Stand-in for the IDE host: collection helpers.
package com.intellij.util.containers

import java.util.function.Function
import java.util.function.Predicate

object ContainerUtil {
  @JvmStatic fun <T, V> map(c: Iterable<T>, f: Function<in T, out V>) = c.map { f.apply(it) }
  @JvmStatic fun <T> or(c: Iterable<T>, p: Predicate<in T>) = c.any { p.test(it) }
}
