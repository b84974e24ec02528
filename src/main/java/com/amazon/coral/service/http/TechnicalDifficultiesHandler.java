/*
 * Serves a bundled JPEG for requests to /404.jpg and replaces the body of any 404 reply with a
 * bundled HTML page. Both resources are read from the classpath once per handler instance, when it
 * is constructed. before() marks the job done for the image path, and after() checks the status
 * code of every reply.
 */
package com.amazon.coral.service.http;

import com.amazon.coral.service.AbstractHandler;
import com.amazon.coral.service.HttpConstant;
import com.amazon.coral.service.Job;
import com.amazon.coral.service.Reply;
import com.amazon.coral.service.Request;
import com.amazon.coral.value.ByteValue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Provides a more friendly "technical difficulties" page and picture.
 */
public class TechnicalDifficultiesHandler extends AbstractHandler {

  /**
   * load returns an empty array when a resource cannot be found, so the matching reply body would
   * then be empty.
   */
  private final byte[] IMAGE = load("com/amazon/coral/service/http/TechnicalDifficulties.jpg");
  private final byte[] HTML = load("com/amazon/coral/service/http/TechnicalDifficulties.html");

  @Override
  public void before(final Job job) {
    final Request request = job.getRequest();
    // A missing URI becomes "null" and does not match.
    if (String.valueOf(request.getAttribute(HttpConstant.HTTP_URI)).equals("/404.jpg")) {
      job.setDone();
      Reply reply = job.getReply();
      reply.setAttribute(HttpConstant.HTTP_STATUS_CODE, 200);
      reply.setAttribute(HttpConstant.HTTP_CONTENT, "image/jpg");
      reply.setValue(new ByteValue(IMAGE));
    }
  }

  @Override
  public void after(final Job job) {
    Reply reply = job.getReply();
    // The stored status is compared with an Integer 404, so a status stored as another type, such
    // as a Long or String, does not match.
    if (reply.getAttribute(HttpConstant.HTTP_STATUS_CODE).equals(404)){
      reply.setValue(new ByteValue(HTML));
    }
  }
  private byte[] load(final String fileName) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try (InputStream in = getClass().getClassLoader().getResourceAsStream(fileName)) {
      byte[] buf = new byte[512];
      // getResourceAsStream yields null for a missing resource, so the loop is skipped and the
      // array stays empty.
      while (in != null) {
        int n = in.read(buf);
        if (n <= 0) {
          break;
        }
        baos.write(buf, 0, n);
      }
    } catch (final Throwable e) {
      // a missing or unreadable resource leaves the content empty or partial
    }
    return baos.toByteArray();
  }
}
