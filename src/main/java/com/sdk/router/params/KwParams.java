/*
 * Reads the search fields "kw", "pkg" and "ad" from a wrapped map. A missing key becomes "" or
 * false, so KeyMissingException never reaches the caller.
 */
package com.sdk.router.params;

import com.sdk.router.exception.KeyMissingException;

import java.util.Map;

public final class KwParams extends ParamsBase {
  public static KwParams wrap(Map params) {
    return new KwParams(params);
  }

  private KwParams(Map params) {
    super(params);
  }

  public final String getKw() {
      String kw;
      try {
          // Only KeyMissingException is caught, so a value that is not a String throws
          // ClassCastException from this cast.
          kw = (String)this.get("kw");
      } catch (KeyMissingException e) {
          kw = "";
      }

      return kw;
  }

  public final String getPkg() {
      String pkg;
      try {
          pkg = (String)this.get("pkg");
      } catch (KeyMissingException e) {
          pkg = "";
      }

      return pkg;
  }

  public final boolean isAd() {
      boolean ad;
      try {
          ad = this.getBoolean("ad");
      } catch (KeyMissingException e) {
          ad = false;
      }

      return ad;
  }
}
