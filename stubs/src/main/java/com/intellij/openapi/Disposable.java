// Stand-in for the IDE host: something to release.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
