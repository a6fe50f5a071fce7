/*
 * Stand-in for the maker's file record: a name, the folder or URL it is reached at, and whether it
 * lies on this device.
 */
package com.lanmetro.common.library.datastruct;

import java.io.Serializable;

public class QCL_FileItem implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String mName = "";
    protected String mPath = "";
    protected boolean mLocalFile = false;

    public String getName() { return mName; }
    public void setName(String name) { mName = name != null ? name : ""; }
    /** A local item's folder, or a NAS item's stream URL. */
    public String getPath() { return mPath; }
    public void setPath(String path) { mPath = path != null ? path : ""; }
    public boolean isLocalFile() { return mLocalFile; }
    public void setLocalFile(boolean localFile) { mLocalFile = localFile; }
}
