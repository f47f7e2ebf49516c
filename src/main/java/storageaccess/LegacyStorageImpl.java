package storageaccess;

/**
 * Storage access through direct file paths, before scoped storage.
 */
public class LegacyStorageImpl implements StorageAccess {
}
