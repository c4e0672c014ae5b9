/*
 * Event of type 11 whose toString always prints upload mode 0 and the text null for the body.
 */
package com.sdk.stat.event;

public final class BatchUploadEvent implements Event {
  @Override public final int getType() {
    return 11;
  }

  @Override public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("uploadMode is :").append(0).append("\n");
    sb.append("body is :").append((String) null).append("\n");
    return sb.toString();
  }
}
