/*
 * Wraps a result map as an IdParams with no accessors of its own, so only getId and the inherited
 * getters apply.
 */
package com.sdk.router.core.result.model;

import com.sdk.router.params.IdParams;

import java.util.Map;

public final class LoginResult extends IdParams {
  public static LoginResult wrap(Map params) {
      return new LoginResult(params);
  }

  private LoginResult(Map params) {
      super(params);
  }
}
