/*
 * Reads the "src" and "ts" strings from a request map, returning "" for a missing key, and lets
 * callers overwrite "ts".
 */
package com.sdk.router.params;

import com.sdk.router.exception.KeyMissingException;

import java.util.Map;

public final class SrcTsParams extends ParamsBase {
  public static SrcTsParams wrap(Map paramsMap) {
    return new SrcTsParams(paramsMap);
  }

  private SrcTsParams(Map paramsMap) {
    super(paramsMap);
  }

  public final String getSrc() {
    String src = "";
    try {
      src = (String)get("src");
    } catch (KeyMissingException ignored) {
    }
    return src;
  }

  public final String getTs() {
    String ts = "";
    try {
      ts = (String)get("ts");
    } catch (KeyMissingException ignored) {
    }
    return ts;
  }

  public final SrcTsParams setTs(String ts) {
    // String.valueOf turns a null ts into the text "null", so getTs then returns "null" rather
    // than "".
    return (SrcTsParams)super.put("ts", String.valueOf(ts));
  }
}
