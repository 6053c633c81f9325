// Stand-in for the IDE host: editable text of a file.
package com.intellij.openapi.editor;

public class Document {
  private String text;
  private long stamp;

  public Document(CharSequence text) { this.text = text.toString(); }

  public String getText() { return text; }
  public int getTextLength() { return text.length(); }
  public long getModificationStamp() { return stamp; }

  public void setText(CharSequence t) {
    text = t.toString();
    stamp++;
  }

  public void insertString(int offset, CharSequence s) { replaceString(offset, offset, s); }
  public void replaceString(int start, int end, CharSequence s) { setText(text.substring(0, start) + s + text.substring(end)); }
}
