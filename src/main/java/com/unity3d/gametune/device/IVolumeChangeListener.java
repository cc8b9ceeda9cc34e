/*
 * Callback contract pairing a stream type with notifications of volume changes.
 */
package com.unity3d.gametune.device;

public interface IVolumeChangeListener {

    int getStreamType();
    void onVolumeChanged(int volume);
}
