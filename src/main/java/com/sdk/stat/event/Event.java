/*
 * Common type for statistics events, each kind identified by the integer getType returns.
 */
package com.sdk.stat.event;

public interface Event {

  int getType();
}
