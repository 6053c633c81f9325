// Stand-in for the IDE host: creates PSI pointers.
package com.intellij.psi;

public class SmartPointerManager {
  public static <T> SmartPsiElementPointer<T> createPointer(T element) { return new SmartPsiElementPointer<>(element); }
}
