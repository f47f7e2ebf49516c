package storageaccess;

/**
 * Storage access through scoped storage (API 29 and later).
 */
public class ScopedStorageImpl implements StorageAccess {
}
