/*
 * Adds the numeric "id" lookup shared by ActionResult, LoginResult, PkgAtdParams and
 * PkgTypeParams, which all extend this class.
 */
package com.sdk.router.params;

import com.sdk.router.exception.KeyMissingException;

import java.util.Map;

public class IdParams extends ParamsBase {
  public static IdParams wrap(Map params) {
    return new IdParams(params);
  }

  protected IdParams(Map params) {
    super(params);
  }

  /**
   * Returns -1 when getLong throws KeyMissingException or NumberFormatException, so a stored id of
   * -1 looks the same as a missing one.
   */
  public final long getId() {
      long id;
      try {
          id = this.getLong("id");
      } catch (NumberFormatException e) {
          id = -1L;
      } catch (KeyMissingException e) {
          id = -1L;
      }

      return id;
  }
}
