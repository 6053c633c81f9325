// Stand-in for the IDE host: an action run under a cancelable progress.
package com.intellij.jpa.jpb.model.core.util;

public interface CanceledProgressAction<T> {
  String getProgressTitle();

  T compute();

  String completeIndicatorText(int timerIdx);
}
