/*
 * Request message whose method is always POST.
 */
package net.zenbebex.http;

public class HttpPost extends HttpReqMsg {
  public HttpPost(String url) {
    super(HttpMethod.POST, url);
  }
}
