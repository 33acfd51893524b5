/*
 * Turns the completion callbacks of one HTTP request into a single result call on the owning
 * ApiRequest's listener. A successful response whose content type is missing, empty or WML is
 * re-executed once through NetworkManager when a dispatcher is set, and is otherwise reported as
 * status 6. Any other body is delivered as an Image when the request mode is 2 (status 1, or 7 if
 * decoding fails), or else as UTF-8 text (status 1). On failure, codes 2, 4 and 6 map to statuses
 * 3, 4 and 5, and anything else maps to 2.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ConnectionHandler implements ItemHandler {
    public Dispatcher dispatcher = null;
    private ApiRequest host;
    private boolean cmccKilled = false;

    public ConnectionHandler(ApiRequest request) {
        this.host = request;
    }

    // 请求成功处理
    public final int handle(HttpRequest request) {
        NetworkManager.queueResponse(request);
        String ct;

        // An exception here only skips the content-type test, and the body is still processed
        // below.
        try {
            HttpResponse response = request.getResponse();
            HttpHeaders headers = response.getHeaders();
            
            // A null header object skips this test. Matching is by prefix, so "text/vnd.wap.wml;
            // charset=utf-8" also counts.
            if (headers != null && (((ct = headers.getContentType()) == null) || (ct.equals("")) || (ct.startsWith("text/vnd.wap.wml")) || (ct.startsWith("application/vnd.wap.wmlc")))) {
                if (!cmccKilled && this.dispatcher != null) {
                    DebugLog.log("Kill CMCC.");
                    // The flag is set before re-executing, so a second such response on this
                    // handler reports status 6 instead of retrying again.
                    cmccKilled = true;
                    NetworkManager.execute(this.dispatcher, request.getResource(), this.host);
                    return 0;
                }
                
                this.host.listener.onResult(this.host, 6, null, null);
                return 0;
            }
        } catch (Exception e) {
            // 忽略任何异常
        }

        byte[] body;
        if ((body = request.getResponse().getBody()) != null) {
        	// 图片
            if (this.host.getMode() == 2) {
                try {
                    // If the bytes cannot be decoded as an image, createImage throws and the
                    // listener gets status 7 instead.
                    this.host.listener.onResult(this.host, 1, null, Image.createImage(body, 0, body.length));
                    
                } catch (Exception e) {
                    this.host.listener.onResult(this.host, 7, null, null);
                }
                
            // 文本
            } else {
                String responseText = null;
                
                try {
                    responseText = new String(body, 0, body.length, "UTF-8");
                    // 把返回的字符串中的制表符都替换为空格
                    responseText = responseText.replace('\t',' ');
                    System.out.println(responseText);
                    
                } catch (Exception e) {
                    // Fall through with null responseText
                }

                // If the body is null or text decoding throws, no listener call is made for this
                // response.
                if (responseText != null) {
                    this.host.listener.onResult(this.host, 1, responseText, null);
                }
            }
        }
        
        return 0;
    }
	
	// 请求失败处理
	 public final int handleWithCode(HttpRequest request, int code) {
        NetworkManager.queueResponse(request);
        
        if (code == 2) {
            DebugLog.log("Canceled: "+this.host.baseUrl);
            this.host.listener.onResult(this.host, 3, null, null);
            
        } else if (code == 4) {
            DebugLog.log("Timeout: "+this.host.baseUrl);
            this.host.listener.onResult(this.host, 4, null, null);
            
        } else if (code == 6) {
            this.host.listener.onResult(this.host, 5, null, null);
            
        } else {
            DebugLog.log("Failed: "+this.host.baseUrl);
            this.host.listener.onResult(this.host, 2, null, null);
        }
        
        return 0;
    }

    /**
     * Only kind 1 is accepted.
     */
    public final boolean isSupported(int kind) {
        if (kind == 1) {
            return true;
        }
        return false;
    }
}
