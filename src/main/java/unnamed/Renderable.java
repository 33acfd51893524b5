package unnamed;

import javax.microedition.lcdui.Image;

// The one network callback: status 1 ok, 2 failed, 3 cancelled, 4 timeout,
// 5 security denied, 6 WAP/CMCC page, 7 image decode error.
public interface Renderable {
    boolean onResult(ApiRequest request, int status, String body, Image image);
}
