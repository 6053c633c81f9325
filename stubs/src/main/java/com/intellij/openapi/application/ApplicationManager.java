// Stand-in for the IDE host: access to the one application.
package com.intellij.openapi.application;

public class ApplicationManager {
  private static final Application app = new Application();

  public static Application getApplication() { return app; }
}
