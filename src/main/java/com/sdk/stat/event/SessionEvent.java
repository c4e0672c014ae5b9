/*
 * Event of type 3 whose toString always prints the text null for time and activities and zero for
 * duration.
 */
package com.sdk.stat.event;

public final class SessionEvent implements Event {

  @Override public final int getType() {
    return 3;
  }

  @Override public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("time is :").append((String) null).append("\n");
    sb.append("duration is :").append(0L).append("\n");
    sb.append("activities is :").append((String) null).append("\n");
    return sb.toString();
  }
}
