/*
 * Event of type 5 whose toString always prints the text null for the exception and zero for count
 * and time.
 */
package com.sdk.stat.event;

public final class ExceptionEvent implements Event {
  @Override public final int getType() {
    return 5;
  }

  @Override public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("exception is :").append((String) null).append("\n");
    sb.append("count is :").append(0).append("\n");
    sb.append("time is :").append(0L).append("\n");
    return sb.toString();
  }
}
