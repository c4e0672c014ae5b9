/*
 * Adds "pkg" and "atd" getters on top of the id lookup, returning "" and false when the key is
 * missing.
 */
package com.sdk.router.params;

import com.sdk.router.exception.KeyMissingException;

import java.util.Map;

public final class PkgAtdParams extends IdParams {
  public static PkgAtdParams wrap(Map params) {
    return new PkgAtdParams(params);
  }

  private PkgAtdParams(Map params) {
    super(params);
  }

  public final String getPkg() {
    // The default is set before the try, so it is what gets returned when get throws and the empty
    // catch does nothing.
    String pkg = "";
    try {
      pkg = (String)super.get("pkg");
    } catch (KeyMissingException ignored) {
    }
    return pkg;
  }

  public final boolean isAtd() {
    boolean atd = false;
    try {
      atd = super.getBoolean("atd");
    } catch (KeyMissingException ignored) {
    }
    return atd;
  }
}
