package com.sdk.oaps.provider.callback;

/**
 * Options a client may be built with; the client hands them on as its result listener.
 */
public interface ProviderOptions extends ResultListener {
}
