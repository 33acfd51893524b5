// Stub: the JSR-135 VideoControl interface, which MicroEmulator 2.0.4 lacks (replaces the phone's MMAPI
// javax.microedition.media.control.VideoControl). Only the members CameraScreen uses; on a real phone it
// extends GUIControl, here Control directly.
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
    /** Mode for initDisplayMode: the video is drawn straight onto the given Canvas. */
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setVisible(boolean visible);

    int getDisplayWidth();

    int getDisplayHeight();

    int getSourceWidth();

    int getSourceHeight();

    /** The current frame encoded as asked ("encoding=jpeg", or null for the default). */
    byte[] getSnapshot(String imageType) throws MediaException;
}
