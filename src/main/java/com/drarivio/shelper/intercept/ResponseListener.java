/*
 * ColorInterceptManager implements this to pass answers onto the main looper.
 */
package com.drarivio.shelper.intercept;

public interface ResponseListener {
    void onResponse(QueryResponse response);
}
