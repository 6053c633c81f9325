// Stand-in for the IDE host: one document per file, loaded from and saved to it.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.VirtualFile;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

public class FileDocumentManager {
  private static final FileDocumentManager instance = new FileDocumentManager();
  private final Map<VirtualFile, Document> docs = new HashMap<>();
  private final Map<Document, VirtualFile> files = new IdentityHashMap<>();
  private final Map<Document, long[]> synced = new IdentityHashMap<>(); // {file stamp, document stamp} when last in sync

  public static FileDocumentManager getInstance() { return instance; }

  /** The file's document; reloaded when the file changed and the document has no unsaved edits. */
  public synchronized Document getDocument(VirtualFile f) {
    if (f == null || f.isDirectory() || !f.exists()) return null;
    Document d = docs.get(f);
    if (d != null && (isUnsaved(d) || synced.get(d)[0] == f.getTimeStamp())) return d;
    try {
      String text = new String(f.contentsToByteArray(), StandardCharsets.UTF_8).replace("\r\n", "\n");
      if (d != null) d.setText(text);
      else files.put(d = new Document(text), f);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    docs.put(f, d);
    synced.put(d, new long[]{f.getTimeStamp(), d.getModificationStamp()});
    return d;
  }

  public synchronized VirtualFile getFile(Document d) { return files.get(d); }
  public synchronized boolean isUnsaved(Document d) { return synced.containsKey(d) && synced.get(d)[1] != d.getModificationStamp(); }

  public synchronized void saveDocument(Document d) {
    VirtualFile f = files.get(d);
    if (f == null) return;
    try {
      f.setBinaryContent(d.getText().getBytes(StandardCharsets.UTF_8));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    synced.put(d, new long[]{f.getTimeStamp(), d.getModificationStamp()});
  }

  public synchronized void saveAllDocuments() { docs.values().stream().filter(this::isUnsaved).toList().forEach(this::saveDocument); }
}
