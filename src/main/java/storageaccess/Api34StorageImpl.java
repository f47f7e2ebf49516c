package storageaccess;

/**
 * Storage access through scoped storage with partial media access (API 34 and later).
 */
public class Api34StorageImpl implements StorageAccess {
}
