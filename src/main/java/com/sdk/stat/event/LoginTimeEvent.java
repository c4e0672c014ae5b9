/*
 * Event of type 1 whose toString always prints the text null as the login time.
 */
package com.sdk.stat.event;

public final class LoginTimeEvent implements Event {
  @Override public final int getType() {
    return 1;
  }

  @Override public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("loginTime is :").append((String) null).append("\n");
    return sb.toString();
  }
}
