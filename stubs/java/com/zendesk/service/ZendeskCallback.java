// Stand-in for the Zendesk SDK: receives the outcome of one call, on the main looper.
package com.zendesk.service;

public abstract class ZendeskCallback<T> {

    public abstract void onSuccess(T result);

    public abstract void onError(ErrorResponse error);
}
