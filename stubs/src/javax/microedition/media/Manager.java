// Stub: shadows MicroEmulator 2.0.4's javax.microedition.media.Manager (this class sits ahead of the
// MicroEmulator jar on the class path). It keeps the real Manager's members and behaviour for audio
// (WAV/AU/MP3 and MIDI players, tones) and adds the phone's camera: a "capture://" locator gives a
// CameraPlayer, the stand-in for the phone's camera.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";
    private static final PCTone pcTone = new PCTone();
    private static final String[] AUDIO = {"audio/x-wav", "audio/basic", "audio/mpeg", "audio/midi"};

    public Manager() {
    }

    /** Content types for a protocol ("capture" gives the snapshot types; null gives every type). */
    public static String[] getSupportedContentTypes(String protocol) {
        if ("capture".equals(protocol)) return new String[] {"image/jpeg", "image/png"};
        if (protocol != null) return new String[0];
        String[] all = new String[AUDIO.length + 2];
        System.arraycopy(AUDIO, 0, all, 0, AUDIO.length);
        all[AUDIO.length] = "image/jpeg";
        all[AUDIO.length + 1] = "image/png";
        return all;
    }

    /** Locator protocols for a content type: only the camera is reachable by locator. */
    public static String[] getSupportedProtocols(String contentType) {
        if (contentType == null || contentType.startsWith("image/")) return new String[] {"capture"};
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) throw new IllegalArgumentException("locator is null");
        if (locator.startsWith("capture://")) {
            Player p = new CameraPlayer(locator);
            MIDletBridge.addMediaPlayer(p);
            return p;
        }
        throw new MediaException("unsupported locator: " + locator);
    }

    /** As the real Manager: sampled audio (WAV, AU, MP3) or MIDI players; null for other types. */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if ("audio/x-wav".equals(type) || "audio/basic".equals(type) || "audio/mpeg".equals(type)) {
            SampledAudioPlayer p = new SampledAudioPlayer();
            p.open(stream, type);
            MIDletBridge.addMediaPlayer(p);
            return p;
        }
        if ("audio/midi".equals(type)) {
            MidiAudioPlayer p = new MidiAudioPlayer();
            p.open(stream, type);
            MIDletBridge.addMediaPlayer(p);
            return p;
        }
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        pcTone.play(note, duration, volume);
    }
}
