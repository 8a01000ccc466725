/*
 * Stand-in for the file selector library's FileConfig, which no package registry serves: the
 * settings its caller hands to FileSelectorActivity. The stand-in reads startPath and picks one
 * file; the other fields are kept as given.
 */
package zhou.tools.fileselector.config;

import java.io.Serializable;

public class FileConfig implements Serializable {
    public String startPath;
    public String rootPath;
    public int filterModel;
    public boolean multiModel;
    public boolean actionBarMode;
    public int theme;
}
