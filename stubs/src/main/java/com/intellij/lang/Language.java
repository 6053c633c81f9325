// Stand-in for the IDE host: registered languages.
package com.intellij.lang;

import java.util.*;

public class Language {
  private static final Map<String, Language> registry = new HashMap<>();
  public static final Language XML = new Language("xml"), YAML = new Language("yaml");
  private final String id;

  protected Language(String id) {
    this.id = id;
    synchronized (registry) { registry.put(id, this); }
  }

  public static Language findLanguageByID(String id) {
    synchronized (registry) { return registry.get(id); }
  }

  public String getID() { return id; }
  @Override public String toString() { return "Language:" + id; }
}
