/*
 * Receives exceptions raised while queued player settings are applied.
 */
package de.renlezo.generalclasses.android.bl;

public interface MediaPlayerWithStateListener {
    public void mediaPlayerErrorOccured(Exception e);
}
