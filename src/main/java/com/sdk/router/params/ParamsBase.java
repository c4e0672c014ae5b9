/*
 * Base for the router's request wrappers: it passes the map to RequestParser and adds string
 * getters for navigation keys that every subclass inherits. Each getter asks get for one key,
 * casts the value to String and returns "" when KeyMissingException is thrown, so an absent key
 * and an empty value look the same to callers. Subclasses add their own typed getters. Each class
 * exposes a static wrap factory because its constructor is protected or private.
 */
package com.sdk.router.params;

import com.sdk.oaps.RequestParser;
import com.sdk.router.exception.KeyMissingException;

import java.util.Map;

public class ParamsBase extends RequestParser {
  /**
   * This is static, so IdParams.wrap and the others hide it rather than override it;
   * ParamsBase.wrap always builds a plain ParamsBase.
   */
  public static ParamsBase wrap(Map params) {
    return new ParamsBase(params);
  }

  protected ParamsBase(Map params) {
    super(params);
  }

  public final String getGoBack() {
      String goBack;
      try {
          // Keys are passed exactly as written: this reads lowercase "goback", while getExtModule
          // reads the hyphenated "Ext-Module".
          goBack = (String)this.get("goback");
      } catch (KeyMissingException e) {
          goBack = "";
      }

      return goBack;
  }

  public final String getEnterId() {
    String enterId;
    try {
      enterId = (String)get("enterId");
    } catch (KeyMissingException e) {
      enterId = "";
    }
    return enterId;
  }

  public final String getEnterMod() {
      String enterMod;
      try {
          enterMod = (String)this.get("enterMod");
      } catch (KeyMissingException e) {
          enterMod = "";
      }

      return enterMod;
  }

  public final String getExtModule() {
      String extModule;
      try {
          extModule = (String)this.get("Ext-Module");
      } catch (KeyMissingException e) {
          extModule = "";
      }

      return extModule;
  }

    public final String getJumpFrom() {
        String jumpFrom;
        try {
            jumpFrom = (String)this.get("jumpFrom");
        } catch (KeyMissingException e) {
            jumpFrom = "";
        }

        return jumpFrom;
    }

    public final String getEnterMod2() {
        String enterMod2;
        try {
            enterMod2 = (String)this.get("enterMod2");
        } catch (KeyMissingException e) {
            enterMod2 = "";
        }

        return enterMod2;
    }
}
