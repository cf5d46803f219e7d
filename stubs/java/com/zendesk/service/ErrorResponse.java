// Stand-in for the Zendesk SDK: why a call failed.
package com.zendesk.service;

/**
 * Has only these two members; the SDK's interface also reports the HTTP status and URL.
 */
public interface ErrorResponse {

    String getReason();

    boolean isNetworkError();
}
