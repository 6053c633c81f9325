// Stand-in for the IDE host: collection helpers.
package com.intellij.util.containers;

import java.util.*;
import java.util.function.*;

public class ContainerUtil {
  public static <T, V> List<V> map(Iterable<? extends T> c, Function<? super T, ? extends V> f) {
    List<V> r = new ArrayList<>();
    for (T t : c) r.add(f.apply(t));
    return r;
  }

  public static <T> boolean or(Iterable<? extends T> c, Predicate<? super T> p) {
    for (T t : c) if (p.test(t)) return true;
    return false;
  }
}
