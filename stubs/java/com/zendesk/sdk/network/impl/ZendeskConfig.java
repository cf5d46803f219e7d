// Stand-in for the Zendesk SDK: the SDK's set-up (context, identity) and entry to its providers.
package com.zendesk.sdk.network.impl;

import android.content.Context;

import com.zendesk.sdk.model.access.Identity;

public enum ZendeskConfig {
    INSTANCE;

    private final ProviderStore providerStore = new ProviderStore();
    volatile Context context;
    volatile Identity identity;

    /**
     * Takes only a context; the SDK's init also takes the Zendesk URL, application id and client
     * id.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The end user every request and user call acts as, until another identity is set. */
    public void setIdentity(Identity identity) { this.identity = identity; }

    public ProviderStore provider() { return providerStore; }
}
