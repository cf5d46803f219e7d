// Stand-in for the Zendesk SDK: who the end user is; set with ZendeskConfig.setIdentity.
package com.zendesk.sdk.model.access;

public interface Identity {
}
