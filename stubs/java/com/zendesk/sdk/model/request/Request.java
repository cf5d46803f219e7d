// Stand-in for the Zendesk SDK: one support ticket as the end user sees it.
package com.zendesk.sdk.model.request;

import java.util.Date;

public class Request {

    private final String id;
    private final String subject;
    private final String status;
    private final Date createdAt;
    private final Date updatedAt;

    public Request(String id, String subject, String status, Date createdAt, Date updatedAt) {
        this.id = id;
        this.subject = subject;
        this.status = status;
        this.createdAt = new Date(createdAt.getTime());
        this.updatedAt = new Date(updatedAt.getTime());
    }

    public String getId() { return id; }
    public String getSubject() { return subject; }
    /** One of "new", "open", "pending", "hold", "solved", "closed". */
    public String getStatus() { return status; }
    public Date getCreatedAt() { return new Date(createdAt.getTime()); }
    public Date getUpdatedAt() { return new Date(updatedAt.getTime()); }
}
