// Stand-in for the Zendesk SDK: the Zendesk user of the current identity.
package com.zendesk.sdk.network;

import com.zendesk.sdk.model.request.User;
import com.zendesk.sdk.network.impl.ServiceCall;
import com.zendesk.sdk.network.impl.ZendeskService;
import com.zendesk.service.ZendeskCallback;

public class UserProvider {

    public void getUser(ZendeskCallback<User> callback) {
        ServiceCall.run(callback, () -> ZendeskService.currentUser());
    }
}
