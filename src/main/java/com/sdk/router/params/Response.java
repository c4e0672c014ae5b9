/*
 * Builds and reads a response map through WeakParams. The "code" and "content" setters can be
 * chained, and getCode returns -1 for a missing or unparsable code.
 */
package com.sdk.router.params;

import com.sdk.router.exception.KeyMissingException;

import java.util.Map;

public final class Response extends WeakParams {
  public static Response wrap(Map params) {
    return new Response(params);
  }

  private Response(Map params) {
    super(params);
  }

  public final Response setCode(int code) {
    // WeakParams.put returns this, so the cast holds and calls chain, e.g.
    // wrap(m).setCode(0).setContent(x).
    return (Response)super.put("code", code);
  }
  public final int getCode() {
      int code;
      try {
          code = this.getInt("code");
      } catch (KeyMissingException e) {
          code = -1;
      }

    return code;
  }

  public final Response setContent(Object content) {
    return (Response)super.put("content", content);
  }


}
