// Stand-in for the IDE host: a text field for a project file path, with a browse button.
package com.intellij.jpa.jpb.model.ui.component;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import java.io.File;
import javax.swing.JTextField;

public abstract class AbstractProjectBrowseFileField extends TextFieldWithBrowseButton {
  protected final Project myProject;
  private final Module module;

  protected AbstractProjectBrowseFileField(Project project, Module module, FileChooserDescriptor descriptor) {
    myProject = project;
    this.module = module;
  }

  public Module getModule() { return module; }

  public JTextField createFileTextField() { return getTextField(); }

  public static String getAbsolutePath(Project project, String path) {
    File f = new File(path);
    return (f.isAbsolute() ? f : new File(project.getBasePath(), path)).toPath().normalize().toString();
  }
}
