// Stand-in for the IDE host: a tree of disposables; disposing a parent disposes its children first.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;
import java.util.*;

public class Disposer {
  private static final Map<Disposable, List<Disposable>> children = new IdentityHashMap<>();

  public static Disposable newDisposable() { return () -> {}; }

  public static synchronized void register(Disposable parent, Disposable child) {
    children.computeIfAbsent(parent, k -> new ArrayList<>()).add(child);
  }

  public static void dispose(Disposable d) {
    List<Disposable> kids;
    synchronized (Disposer.class) { kids = children.remove(d); }
    if (kids != null) kids.reversed().forEach(Disposer::dispose);
    d.dispose();
  }
}
