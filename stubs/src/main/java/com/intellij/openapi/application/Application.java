// Stand-in for the IDE host: the application; read and write actions run in place.
package com.intellij.openapi.application;

import com.intellij.openapi.extensions.PluginXml;
import java.util.*;
import javax.swing.SwingUtilities;

public class Application {
  private volatile boolean unitTestMode;
  private final Map<Class<?>, Object> services = new HashMap<>();

  public boolean isUnitTestMode() { return unitTestMode; }
  public void setUnitTestMode(boolean b) { unitTestMode = b; }
  public void runReadAction(Runnable r) { r.run(); }
  public void runWriteAction(Runnable r) { r.run(); }
  public boolean isDispatchThread() { return SwingUtilities.isEventDispatchThread(); }
  public void invokeLater(Runnable r) { SwingUtilities.invokeLater(r); }

  @SuppressWarnings("unchecked")
  public synchronized <T> T getService(Class<T> c) {
    Object s = services.get(c);
    if (s == null && (s = PluginXml.createService(c, "com.intellij.applicationService", null)) != null) services.put(c, s);
    return (T) s;
  }
}
