/*
 * Drains CometPoller's outbox into one text batch and POSTs it, wrapped in sendlist tags with a
 * trailing "/0", to the broadcast URL for the current user and sid. It waits 2 seconds while no
 * sid exists and retries after connection errors. A 200 reply that is not WML clears the batch,
 * and the thread ends once a batch was accepted and the outbox is empty. Other replies trigger
 * relogin on 403 and a 30 second pause before retrying.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class SendQueueThread extends Thread
{
  /**
   * Accumulates outbox text across attempts and is cleared only after an accepted reply, so a
   * failed send is resent with any newer lines appended.
   */
  private String pending = "";

  public final void run() {
    try {
      boolean somethingSent = false;

      for (;;) {
        // stop once the outbox is drained and a batch went through
        if ((CometPoller.getOutbox().size() == 0) && somethingSent) {
          return;
        }
        while (CometPoller.getOutbox().size() != 0)
        {
          this.pending = (this.pending + CometPoller.getOutbox().elementAt(0).toString());
          CometPoller.getOutbox().removeElementAt(0);
        }

        // Without a sid, already drained lines stay in pending while the thread waits 2 seconds.
        if (CometPoller.getSid() == null)
        {
          Thread.sleep(2000L);
          continue;
        }

        String body = new StringBuffer().append("<sendlist>").append(this.pending).append("</sendlist>").append("/0").toString();
        OutputStream outputStream = null;
        HttpConnection connection;
        try
        {
          try
          {
            String url = 
              CometPoller.getBroadcastUrl(NetworkManager.client) + AppConfig.currentUserId + "&sid=" + CometPoller.getSid();

            if (NetworkManager.useProxy)
            {
              int pathIdx = url.indexOf('/', 7);
              String testUrl = 
                "http://10.0.0.172:80" + 
                url.substring(pathIdx);

              // Opening under ConnectionLock.lock serializes it with other code holding the same
              // lock.
              synchronized (ConnectionLock.lock) {
                connection = (HttpConnection)Connector.open(testUrl, Connector.READ_WRITE, false);
              }

              if (connection == null) {
                throw new Exception("Exception connecting to server");
              }
              connection.setRequestProperty("X-Online-Host", url
                .substring(7, pathIdx));
              connection.setRequestProperty("User-Agent", "KJAVA MIDP/2.0");
              connection.setRequestMethod("POST");
            }
            else {
              synchronized (ConnectionLock.lock) {
                connection = (HttpConnection)Connector.open(url, Connector.READ_WRITE, false);
              }

              if (connection == null) {
                throw new Exception("Exception connecting to server");
              }
              connection.setRequestMethod("POST");
            }

            connection.setRequestProperty("Referer", "http://www.meltavex.com");
            connection.setRequestProperty("Accept", "*/*");
            // Content-Length counts UTF-8 bytes, not characters, so it matches the bytes written
            // for multi-byte text.
            connection.setRequestProperty("Content-Length",
              String.valueOf(body.getBytes("UTF-8").length));
          }
          catch (IOException e) {
            e.printStackTrace();
            continue;
          }

          try {
            if ((outputStream = connection.openOutputStream()) != null) {
              outputStream.write(body.getBytes("UTF-8"));
            }
          } catch (Exception e) {
            connection.close();
            continue;
          }
        } catch (Exception e) {
          e.printStackTrace();
          continue;
        } finally {
          try {
            if (outputStream != null) {
              outputStream.close();
            }
          }
          catch (IOException e) {
            continue;
          }
        }

        int returnCode = -1;   // no answer: the lines stay pending for the next try
        try {
          returnCode = connection.getResponseCode();
        } catch (IOException e) {
          e.printStackTrace();
        }

        if (returnCode == HttpConnection.HTTP_OK)
        {
          String contentType;
          try
          {
            contentType = connection.getHeaderField("Content-Type");
          }
          catch (Exception e) {
            e.printStackTrace();
            return;
          }

          // A WML reply counts as not delivered: the batch is kept and sent again.
          if ((contentType != null) && ((contentType.startsWith("text/vnd.wap.wml")) || 
            (contentType.startsWith("application/vnd.wap.wmlc"))))
          {
            if (connection != null)
              connection.close();
            continue;
          }

          // Accepted: mark progress and clear the batch; the loop then ends if the outbox is still
          // empty.
          somethingSent = true;
          this.pending = "";
          connection.close();
          continue;
        }

        // A 403 while the client is running triggers relogin before the retry.
        if ((returnCode == HttpConnection.HTTP_FORBIDDEN) && 
          (NetworkManager.client != null) && 
          (!CometPoller.isStopped(NetworkManager.client))) {
          CometPoller.relogin(NetworkManager.client);
        }
        connection.close();

        // Wait 30 seconds before resending after any non-200 reply.
        Thread.sleep(30000L);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
