// Stand-in for the Zendesk SDK: a Zendesk user; photo is null when none was set.
package com.zendesk.sdk.model.request;

import com.zendesk.sdk.model.helpcenter.Attachment;

public class User {

    private final Long id;
    private final String name;
    private final Attachment photo;

    public User(Long id, String name, Attachment photo) {
        this.id = id;
        this.name = name;
        this.photo = photo;
    }

    public Long getId() { return id; }
    public String getName() { return name; }
    public Attachment getPhoto() { return photo; }
}
