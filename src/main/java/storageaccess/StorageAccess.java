package storageaccess;

/**
 * How the app reaches shared storage on this system version; StorageAccessFactory picks one.
 */
public interface StorageAccess {
}
