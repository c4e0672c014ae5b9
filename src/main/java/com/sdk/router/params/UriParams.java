/*
 * Reads the URL stored under key "u" and percent-decodes it with Uri.decode, e.g. "a%20b" becomes
 * "a b". A missing key yields "".
 */
package com.sdk.router.params;

import android.net.Uri;

import com.sdk.router.exception.KeyMissingException;

import java.util.Map;

public final class UriParams extends ParamsBase {
  public static UriParams wrap(Map params) {
    return new UriParams(params);
  }

  private UriParams(Map params) {
    super(params);
  }

  public final String getUrl() {
    String md = "";
    try {
      md = Uri.decode((String)get("u"));
    } catch (KeyMissingException e) {
    }
    return md;
  }
}
