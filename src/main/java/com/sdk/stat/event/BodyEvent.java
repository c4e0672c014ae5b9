/*
 * Event of type 4 whose toString prints that type through getType and the text null for the body.
 */
package com.sdk.stat.event;

public final class BodyEvent implements Event {
  @Override public final int getType() {
    return 4;
  }

  @Override public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("type is :").append(getType()).append("\n");
    sb.append("body is :").append((String) null).append("\n");
    return sb.toString();
  }
}
