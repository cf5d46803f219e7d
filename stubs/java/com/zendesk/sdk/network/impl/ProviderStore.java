// Stand-in for the Zendesk SDK: hands out the providers that talk to the Zendesk service.
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.network.HelpCenterProvider;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.UserProvider;

/**
 * Offers only three providers; the SDK's store also offers uploadProvider and
 * pushRegistrationProvider.
 */
public class ProviderStore {

    private final RequestProvider requestProvider = new RequestProvider();
    private final HelpCenterProvider helpCenterProvider = new HelpCenterProvider();
    private final UserProvider userProvider = new UserProvider();

    public RequestProvider requestProvider() { return requestProvider; }
    public HelpCenterProvider helpCenterProvider() { return helpCenterProvider; }
    public UserProvider userProvider() { return userProvider; }
}
