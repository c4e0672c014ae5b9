/*
 * Carries a tagged custom event of type 9. It holds the event map as a string (JSON text when
 * EventUploadTask builds it) and a flag asking for immediate upload.
 */
package com.sdk.stat.event;

public final class CustomEvent implements Event {
  private String tag = "";
  private String eventId = "";
  private String map = "";
  private boolean uploadNow = false;

  /**
   * The constructor overwrites every field initializer, so a null argument is stored as null
   * rather than "".
   */
  public CustomEvent(String tag, String eventId, String map, boolean uploadNow) {
    this.tag = tag;
    this.map = map;
    this.eventId = eventId;
    this.uploadNow = uploadNow;
  }

  @Override public final int getType() {
    return 9;
  }

  public final String getEventId() {
    return eventId;
  }

  public final String getTag() {
    return tag;
  }

  public final String getMap() {
    return map;
  }

  public final boolean isUploadNow() {
    return uploadNow;
  }

  /**
   * Produces one comma-separated line, e.g. " type is :9, uploadNow is :true, tag is :t, eventID
   * is :e, map is :{}".
   */
  @Override public final String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append(" type is :").append(getType());
    sb.append(", uploadNow is :").append(uploadNow);
    sb.append(", tag is :").append(tag);
    sb.append(", eventID is :").append(eventId);
    sb.append(", map is :").append(map);
    return sb.toString();
  }
}
