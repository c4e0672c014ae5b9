/*
 * Event of type 12 whose toString prints the type and a flag that is always false.
 */
package com.sdk.stat.event;

public final class FlagEvent implements Event {
  @Override public final int getType() {
    return 12;
  }

  @Override public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("type is :").append(getType()).append("\n");
    sb.append("flag is :").append(false).append("\n");
    return sb.toString();
  }
}
