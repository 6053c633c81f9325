// Stand-in for the IDE host: a dialog base with simple actions that close it with their exit code.
package com.intellij.jpa.jpb.model.ui.dialog;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;

public abstract class HDialogWrapper extends DialogWrapper {
  protected HDialogWrapper(Project project) { super(project); }

  public class SimpleAction extends AbstractAction {
    private final int exitCode;
    private final boolean validate;

    public SimpleAction(String name, int exitCode, boolean validate) {
      super(name);
      this.exitCode = exitCode;
      this.validate = validate;
    }

    @Override public void actionPerformed(ActionEvent e) { doAction(e); }

    public void doAction(ActionEvent e) {
      if (!validate || doValidate() == null) close(exitCode);
    }
  }
}
