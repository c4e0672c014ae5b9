/*
 * Adds "pkg" and "type" getters to the id lookup, returning "" and -1 when the key is missing.
 */
package com.sdk.router.params;

import com.sdk.router.exception.KeyMissingException;

import java.util.Map;

public final class PkgTypeParams extends IdParams {
  public static PkgTypeParams wrap(Map params) {
    return new PkgTypeParams(params);
  }

  private PkgTypeParams(Map params) {
    super(params);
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

  public final int getType() {
      int type;
      try {
          // Unlike getId, this catches only KeyMissingException, so any other exception from
          // getInt reaches the caller.
          type = this.getInt("type");
      } catch (KeyMissingException e) {
          type = -1;
      }

      return type;
  }
}
