/*
 * Shared constants: the region-to-URL map, and the content provider URI that
 * TrafficProtectRUSIntentService queries for config XML.
 */
package com.drarivio.shelper.intercept.util;

import android.net.Uri;

import java.util.HashMap;

public final class UrlMap {

  public static final HashMap countryDomains = new CountryDomainMap();
  public static final Uri romUpdateUri = Uri.parse("content://com.nearme.romupdate.provider.db/update_list");
}
