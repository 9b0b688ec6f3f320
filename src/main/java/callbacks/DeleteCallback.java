/*
 * Success and failure come through separate methods; only failure carries a message.
 */
package callbacks;

/**
 * Tells the caller of ContentPathResolver.deleteImage how the deletion ended.
 */
public interface DeleteCallback {
    void onDeleted();

    void onDeleteFailed(String errorMessage);
}
