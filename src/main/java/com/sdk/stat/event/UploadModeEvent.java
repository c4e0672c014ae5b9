/*
 * Event of type 10 whose toString prints upload mode 0 and the text null for the body, the same as
 * BatchUploadEvent.
 */
package com.sdk.stat.event;

public final class UploadModeEvent implements Event {
  @Override public final int getType() {
    return 10;
  }

  @Override public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("uploadMode is :").append(0).append("\n");
    sb.append("body is :").append((String) null).append("\n");
    return sb.toString();
  }
}
