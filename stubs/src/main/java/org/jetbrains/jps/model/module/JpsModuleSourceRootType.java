// Stand-in for the IDE host: a kind of module source root.
package org.jetbrains.jps.model.module;

public interface JpsModuleSourceRootType<P> {
  default boolean isForTests() { return false; }
}
