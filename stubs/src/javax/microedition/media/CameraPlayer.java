// Stub: a stand-in for the phone's camera (replaces the handset's MMAPI "capture://video" player, which
// MicroEmulator lacks). Manager.createPlayer("capture://...") returns it; it is its own VideoControl, and
// getSnapshot returns a JPEG (or PNG) of a small scene drawn with the JDK, different on every shot.
// The live preview is not drawn: MicroEmulator offers no overlay on the Canvas.
package javax.microedition.media;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;

import org.microemu.MIDletBridge;

final class CameraPlayer implements Player, VideoControl {
    static final int SOURCE_WIDTH = 320, SOURCE_HEIGHT = 240;
    private static int shots;

    private final String locator;
    private final Vector listeners = new Vector();
    private int state = UNREALIZED;
    private long startedAt;
    private Canvas canvas;
    private int x, y, width = SOURCE_WIDTH, height = SOURCE_HEIGHT;
    private boolean visible;

    CameraPlayer(String locator) {
        this.locator = locator;
    }

    // ---------------------------------------------------------------- Player

    public synchronized void realize() throws MediaException {
        open();
        if (state == UNREALIZED) state = REALIZED;
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) state = PREFETCHED;
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == PREFETCHED) {
            state = STARTED;
            startedAt = System.currentTimeMillis();
            fire(PlayerListener.STARTED, Long.valueOf(getMediaTime()));
        }
    }

    public synchronized void stop() throws MediaException {
        open();
        if (state == STARTED) {
            long t = getMediaTime();
            state = PREFETCHED;
            fire(PlayerListener.STOPPED, Long.valueOf(t));
        }
    }

    public synchronized void deallocate() {
        open();
        if (state == STARTED) try { stop(); } catch (MediaException e) { /* cannot happen */ }
        if (state == PREFETCHED) state = REALIZED;
    }

    public synchronized void close() {
        if (state == CLOSED) return;
        state = CLOSED;
        visible = false;
        fire(PlayerListener.CLOSED, null);
        MIDletBridge.removeMediaPlayer(this);
    }

    public long setMediaTime(long now) throws MediaException {
        open();
        throw new MediaException("a live camera cannot seek");
    }

    public synchronized long getMediaTime() {
        open();
        return state == STARTED ? (System.currentTimeMillis() - startedAt) * 1000L : 0L;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        open();
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        open();
        return "video/x-camera";
    }

    /**
     * Unlike MMAPI, where setLoopCount throws IllegalStateException on a STARTED player, this stub
     * accepts any nonzero count in any open state and ignores it.
     */
    public void setLoopCount(int count) {
        open();
        if (count == 0) throw new IllegalArgumentException("loop count 0");
    }

    public void addPlayerListener(PlayerListener l) {
        open();
        if (l != null && !listeners.contains(l)) listeners.addElement(l);
    }

    public void removePlayerListener(PlayerListener l) {
        open();
        listeners.removeElement(l);
    }

    public Control[] getControls() {
        realized();
        return new Control[] {this};
    }

    /** "VideoControl" (or its full name) gives this player; anything else null. */
    public Control getControl(String type) {
        realized();
        if (type == null) throw new IllegalArgumentException("control type is null");
        return type.equals("VideoControl") || type.equals("javax.microedition.media.control.VideoControl") ? this : null;
    }

    private void open() {
        if (state == CLOSED) throw new IllegalStateException("player closed");
    }

    private void realized() {
        open();
        if (state == UNREALIZED) throw new IllegalStateException("player not realized");
    }

    private void fire(String event, Object data) {
        for (int i = 0; i < listeners.size(); i++) ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
    }

    // ---------------------------------------------------------------- VideoControl

    public Object initDisplayMode(int mode, Object arg) {
        realized();
        if (canvas != null) throw new IllegalStateException("display mode already set");
        if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) throw new IllegalArgumentException("only USE_DIRECT_VIDEO on a Canvas");
        canvas = (Canvas) arg;
        return null;
    }

    public void setDisplayLocation(int x, int y) {
        display();
        this.x = x;
        this.y = y;
    }

    public void setDisplaySize(int width, int height) throws MediaException {
        display();
        if (width < 1 || height < 1) throw new IllegalArgumentException("bad display size");
        this.width = width;
        this.height = height;
    }

    public void setVisible(boolean visible) {
        display();
        this.visible = visible;
    }

    public int getDisplayWidth() {
        display();
        return width;
    }

    public int getDisplayHeight() {
        display();
        return height;
    }

    public int getSourceWidth() {
        realized();
        return SOURCE_WIDTH;
    }

    public int getSourceHeight() {
        realized();
        return SOURCE_HEIGHT;
    }

    private void display() {
        realized();
        if (canvas == null) throw new IllegalStateException("initDisplayMode not called");
    }

    /** Takes a picture: null or "encoding=jpeg" gives a JPEG, "encoding=png" a PNG. */
    public byte[] getSnapshot(String imageType) throws MediaException {
        display();
        String t = imageType == null ? "jpeg" : imageType.toLowerCase();
        // Width and height parameters in imageType are ignored here and every snapshot is 320 by
        // 240, whereas MMAPI defines them to set the snapshot resolution.
        String format = t.indexOf("png") >= 0 ? "png" : t.indexOf("jpeg") >= 0 || t.indexOf("jpg") >= 0 ? "jpg" : null;
        if (format == null) throw new MediaException("unsupported snapshot type: " + imageType);
        int n;
        synchronized (CameraPlayer.class) {
            n = ++shots;
        }
        BufferedImage img = new BufferedImage(SOURCE_WIDTH, SOURCE_HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        float hue = (n * 0.13f) % 1f;
        g.setPaint(new GradientPaint(0, 0, Color.getHSBColor(hue, 0.5f, 1f), 0, SOURCE_HEIGHT, Color.getHSBColor(hue, 0.2f, 1f)));
        g.fillRect(0, 0, SOURCE_WIDTH, SOURCE_HEIGHT);
        g.setColor(new Color(255, 220, 90));
        int sunX = 30 + (int) (System.currentTimeMillis() / 1000 % 60) * 4;
        g.fillOval(sunX, 30, 40, 40);
        g.setColor(Color.getHSBColor((hue + 0.3f) % 1f, 0.6f, 0.5f));
        g.fillPolygon(new int[] {0, 90, 170, 250, 320, 320, 0}, new int[] {200, 120, 170, 100, 160, 240, 240}, 7);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 16));
        g.drawString("camera " + locator.substring("capture://".length()) + " #" + n, 10, 225);
        g.drawString(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), 150, 20);
        g.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, format, out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new MediaException("snapshot failed: " + e.getMessage());
        }
    }
}
