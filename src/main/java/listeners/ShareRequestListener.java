/*
 * A callback with no arguments that resumes a pending share.
 */
package listeners;

/**
 * Called when the interstitial shown before a share has closed, so the share can go on.
 */
public interface ShareRequestListener {
    void onShareRequested();
}
