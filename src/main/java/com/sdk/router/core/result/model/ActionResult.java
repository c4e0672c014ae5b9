/*
 * Exposes a parsed result map as an IdParams with one more integer field, "ac". getAc returns -1
 * when getInt throws KeyMissingException or NumberFormatException.
 */
package com.sdk.router.core.result.model;

import com.sdk.router.exception.KeyMissingException;
import com.sdk.router.params.IdParams;

import java.util.Map;

public final class ActionResult extends IdParams {
  private ActionResult(Map params) {
      super(params);
  }

  public static ActionResult wrap(Map params) {
      return new ActionResult(params);
  }

  public final int getAc() {
      int ac;
      try {
          ac = this.getInt("ac");
      } catch (NumberFormatException e) {
          ac = -1;
      } catch (KeyMissingException e) {
          ac = -1;
      }

     return ac;
  }
}
