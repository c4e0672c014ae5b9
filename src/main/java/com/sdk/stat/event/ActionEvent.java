/*
 * Event of type 2 holding no fields, so toString always prints zero for code and amount and the
 * text null for the date.
 */
package com.sdk.stat.event;

public final class ActionEvent implements Event {

  @Override public final int getType() {
    return 2;
  }

  @Override public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("action code is: ").append(0).append("\n");
    sb.append("action amount is: ").append(0).append("\n");
    sb.append("action date is: ").append((String) null).append("\n");
    return sb.toString();
  }
}
