/*
 * Fixed map from region codes to base API URLs, filled in the constructor. OC and CN share one
 * URL, and any other code looks up to null.
 */
package com.drarivio.shelper.intercept.util;

import java.util.HashMap;

final class CountryDomainMap extends HashMap {
    CountryDomainMap() {
       put("OC", "https://api.open.vendor.example");
       put("CN", "https://api.open.vendor.example");
       put("ID", "https://idapi.open.vendor.example");
       put("IN", "https://inapi.open.vendor.example");
    }
}
