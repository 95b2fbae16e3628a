/*
 * Describes a browsable file or directory: name, path, Uri, parent, children, recursive listing, a
 * closeConnection step and natural ordering.
 */
package de.renlezo.generalclasses.android.bl;

import android.net.Uri;

import java.util.List;

public interface VirtualFile extends Comparable<VirtualFile>{
    boolean isFile();
    boolean isDirectory();
    List<VirtualFile> getChildren() throws Exception;
    String getAbsolutePath();
    VirtualFile getChild(String name) throws Exception;
    Uri getUri();
    List<VirtualFile> getAllSubFilesAndDirs() throws Exception;
    VirtualFile getParent();
    String getName();
    void closeConnection();

}
