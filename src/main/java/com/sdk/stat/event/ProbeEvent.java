/*
 * Event of type 7 with no toString override, so Object's default form applies.
 */
package com.sdk.stat.event;

public final class ProbeEvent implements Event {
  @Override public final int getType() {
    return 7;
  }
}
