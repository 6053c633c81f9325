// Stand-in for the IDE host: the shared background executor.
package com.intellij.util.concurrency;

import java.util.concurrent.*;

public class AppExecutorUtil {
  private static final ExecutorService service = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "app-pool");
    t.setDaemon(true);
    return t;
  });

  public static ExecutorService getAppExecutorService() { return service; }
}
