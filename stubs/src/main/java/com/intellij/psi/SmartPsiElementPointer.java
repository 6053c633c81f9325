// Stand-in for the IDE host: a pointer to a PSI element.
package com.intellij.psi;

public class SmartPsiElementPointer<T> {
  private final T element;

  public SmartPsiElementPointer(T element) { this.element = element; }

  public T getElement() { return element; }
}
