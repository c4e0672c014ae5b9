/*
 * Receives one query answer, called by MainHandler on the main looper.
 */
package com.drarivio.shelper.intercept;

public interface QueryCallback {
    void onResponse(QueryResponse response);
}
