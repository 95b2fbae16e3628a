/*
 * Adapts a java.io.File to the VirtualFile interface, answering each query from the wrapped file
 * and wrapping every returned File in a new LocalVirtualFile. Children come from a direct listing,
 * the recursive listing from EasyFile, and ordering from absolute-path comparison.
 */
package de.renlezo.generalclasses.android.bl;

import android.net.Uri;

import de.renlezo.generalclasses.bl.EasyFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of a VirtualFile used for really local files.
 *
 */
public class LocalVirtualFile implements VirtualFile {
    private File file;

    public LocalVirtualFile(File file) {
        this.file = file;
    }

    @Override
    public boolean isFile() {
        return file.isFile();
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public List<VirtualFile> getChildren() throws Exception {
        File[] children = file.listFiles();
        List<VirtualFile> result;
        // listFiles returns null when the path is not a readable directory, which becomes an empty
        // list.
        if (children == null) {
            result = new ArrayList<VirtualFile>();
        } else {
            result = new ArrayList<VirtualFile>();
            for (File i : children) {
                result.add(new LocalVirtualFile(i));
            }
        }


        return result;
    }

    @Override
    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    @Override
    public VirtualFile getChild(String name) throws Exception {
        // Builds the child path without checking that it exists.
        return new LocalVirtualFile(new File(file, name));
    }

    @Override
    public Uri getUri() {
        return Uri.fromFile(file);
    }

    @Override
    public List<VirtualFile> getAllSubFilesAndDirs() throws Exception {
        List<VirtualFile> result = new ArrayList<VirtualFile>();
        // The one-element list makes EasyFile walk this file's tree; each File it returns is
        // wrapped.
        for (File subItem : EasyFile.getAllSubFilesAndFolders(Collections.singletonList(file))) {
            result.add(new LocalVirtualFile(subItem));
        }
        return result;
    }

    @Override
    public VirtualFile getParent() {
        File parent = file.getParentFile();
        // A root or bare name with no parent yields null.
        return parent == null ? null : new LocalVirtualFile(parent);
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public void closeConnection() {
        //nothing to do
    }

    @Override
    public int compareTo(VirtualFile another) {
        // Orders by absolute path string; a null argument sorts before this file.
        return another == null ? 1 : this.file.getAbsolutePath().compareTo(another.getAbsolutePath());
    }
}
