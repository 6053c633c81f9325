// Stand-in for the IDE host: a dialog whose Swing window is built only in show(), so it works without a display.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import java.awt.*;
import java.awt.event.*;
import javax.swing.*;

public abstract class DialogWrapper {
  public static final String DEFAULT_ACTION = "DefaultAction";
  public static final int OK_EXIT_CODE = 0, CANCEL_EXIT_CODE = 1;
  private final Project project;
  private final Disposable disposable = Disposer.newDisposable();
  private final JLabel error = new JLabel();
  private String title = "";
  private JComponent center;
  private int exitCode = CANCEL_EXIT_CODE;
  private JDialog window;
  /**
   * The help action here does nothing, while IntelliJ's opens the help topic named by getHelpId().
   */
  protected final Action myOKAction = action("OK", this::doOKAction), myCancelAction = action("Cancel", this::doCancelAction),
    myHelpAction = action("Help", () -> {});

  protected DialogWrapper(Project project) {
    this.project = project;
    myOKAction.putValue(DEFAULT_ACTION, true);
  }

  private static Action action(String name, Runnable r) {
    return new AbstractAction(name) {
      public void actionPerformed(ActionEvent e) { r.run(); }
    };
  }

  /** Builds the center panel. */
  protected void init() { center = createCenterPanel(); }
  protected abstract JComponent createCenterPanel();
  public Project getProject() { return project; }
  public String getTitle() { return title; }
  public void setTitle(String title) { this.title = title; }
  public JComponent getContentPanel() { return center; }
  public JComponent getPreferredFocusedComponent() { return null; }
  public Disposable getDisposable() { return disposable; }
  protected ValidationInfo doValidate() { return null; }
  protected String getHelpId() { return null; }
  protected Action[] createActions() { return new Action[]{myOKAction, myCancelAction}; }
  public Action getOKAction() { return myOKAction; }
  public Action getCancelAction() { return myCancelAction; }
  public Action getHelpAction() { return myHelpAction; }
  public int getExitCode() { return exitCode; }
  public boolean isOK() { return exitCode == OK_EXIT_CODE; }
  public void doCancelAction() { close(CANCEL_EXIT_CODE); }

  /** Closes with the exit code unless doValidate() reports a problem, which is shown in the window. */
  protected void closeIfValid(int exitCode) {
    ValidationInfo v = doValidate();
    if (v != null) error.setText(v.getMessage());
    else close(exitCode);
  }

  /**
   * This stub validates inside doOKAction, so an override of it skips validation; IntelliJ's OK
   * action validates before it calls doOKAction.
   */
  protected void doOKAction() { closeIfValid(OK_EXIT_CODE); }

  public void close(int exitCode) {
    this.exitCode = exitCode;
    if (window != null) window.dispose();
    window = null;
    Disposer.dispose(disposable);
  }

  public boolean showAndGet() {
    show();
    return isOK();
  }

  /** Shows the modal window; headless it returns at once with the current exit code. */
  public void show() {
    if (com.intellij.ui.UiInterceptors.tryIntercept(this)) return;
    if (GraphicsEnvironment.isHeadless()) return;
    JDialog w = window = new JDialog((Frame) null, title, true);
    JPanel buttons = new JPanel(), south = new JPanel(new BorderLayout());
    for (Action a : createActions()) {
      if (a == null) continue;
      JButton b = new JButton(a);
      buttons.add(b);
      if (Boolean.TRUE.equals(a.getValue(DEFAULT_ACTION))) w.getRootPane().setDefaultButton(b);
    }
    error.setForeground(Color.RED);
    south.add(error);
    south.add(buttons, BorderLayout.EAST);
    if (center != null) w.add(center);
    w.add(south, BorderLayout.SOUTH);
    w.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    w.addWindowListener(new WindowAdapter() {
      @Override public void windowClosing(WindowEvent e) { doCancelAction(); }
      @Override public void windowOpened(WindowEvent e) {
        if (getPreferredFocusedComponent() != null) getPreferredFocusedComponent().requestFocusInWindow();
      }
    });
    w.pack();
    w.setLocationRelativeTo(null);
    w.setVisible(true);
  }
}
