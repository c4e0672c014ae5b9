/*
 * Wraps a request map offering only the shared ParamsBase string getters, with no keys of its own.
 */
package com.sdk.router.params;

import java.util.Map;

public final class EmptyParams extends ParamsBase {
  public static EmptyParams wrap(Map params) {
    return new EmptyParams(params);
  }

  private EmptyParams(Map params) {
    super(params);
  }
}
