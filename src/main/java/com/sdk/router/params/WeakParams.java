/*
 * Holds a caller-owned map through a WeakReference and offers typed reads and writes on it. The
 * map stays usable only while something else keeps a strong reference to it. Once it is collected,
 * put does nothing, get returns null, the typed getters throw KeyMissingException, and toMap and
 * toString return empty results.
 */
package com.sdk.router.params;

import com.sdk.router.exception.KeyMissingException;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WeakParams {
  private WeakReference ref;

  protected WeakParams(Map params) {
    ref = new WeakReference(params);
  }

  public final WeakParams put(String key, Object value) {
    if (ref != null) {
      Map map = (Map)ref.get();
      if (map != null) {
        map.put(key, value);
      }
    }
    return this;
  }

  public final Object get(String key) throws KeyMissingException {
    if (ref != null) {
      Map map = (Map)ref.get();
      if (map != null) {
        Object value = map.get(key);
        if (value != null) {
          return value;
        } else {
          throw new KeyMissingException(key);
        }
      } else {
        // Null here means the map was collected, not that the key is missing.
        return null;
      }
    } else {
      return null;
    }
  }

  public final int getInt(String key) throws KeyMissingException {
    try {
      Object value = get(key);
      // Number values are narrowed, e.g. a Double 3.9 gives 3. Other values are parsed from
      // toString, so "12" gives 12 while "1.5" fails.
      if (value instanceof Number) {
        return ((Number)value).intValue();
      } else {
        return Integer.parseInt(value.toString());
      }
    } catch (Throwable e) {
      // Catching Throwable turns a NumberFormatException, or the NullPointerException from a null
      // get result, into KeyMissingException.
      throw new KeyMissingException(key);
    }
  }

  public final long getLong(String key) throws KeyMissingException {
    try {
      Object value = get(key);
      if (value instanceof Number) {
        return ((Number)value).longValue();
      } else {
        return Long.parseLong(value.toString());
      }
    } catch (Throwable e) {
      throw new KeyMissingException(key);
    }
  }

  public final boolean getBoolean(String key) throws KeyMissingException {
    try {
      Object value = get(key);
      if (value instanceof Boolean) {
        return ((Boolean)value).booleanValue();
      } else {
        // parseBoolean returns true only for "true" in any letter case, so "yes" or "1" gives
        // false without an exception.
        return Boolean.parseBoolean(value.toString());
      }
    } catch (Throwable e) {
      throw new KeyMissingException(key);
    }
  }

  public final Map toMap() {
    Map result = new HashMap();
    if (ref != null) {
      Map map = (Map)ref.get();
      if (map != null) {
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry entry = (Map.Entry)it.next();

          // Entries under scheme, host and path are left out, so the copy holds only the remaining
          // parameters.
          if (entry.getKey().equals("scheme")
              || entry.getKey().equals("host")
              || entry.getKey().equals("path")) {
          } else {
            result.put(entry.getKey(), entry.getValue());
          }
        }
      }
    }
    return result;
  }

  @Override public String toString() {
    StringBuilder sb = new StringBuilder();
    if (ref != null) {
      Map map = (Map)ref.get();
      if (map != null) {
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
          Map.Entry<String, Object> entry = (Map.Entry)it.next();
          // Each entry renders as [key:value], e.g. a map {id=5} gives "[id:5]".
          sb.append("[").append(entry.getKey()).append(":").append(entry.getValue()).append("]");
        }
      }
    }
    return sb.toString();
  }
}
