package source;

/**
 * A file source with the full path the operation gives the file (move or rename).
 */
public interface NamedFileSource extends FileSource {

    /**
     * A complete path like getPath's, not a bare file name.
     */
    String getNewPath();
}
