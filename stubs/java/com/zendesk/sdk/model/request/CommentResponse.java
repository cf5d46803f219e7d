// Stand-in for the Zendesk SDK: one comment of a ticket, with its author's user id.
package com.zendesk.sdk.model.request;

import java.util.Date;

public class CommentResponse {

    private final Long authorId;
    private final String body;
    private final Date createdAt;

    public CommentResponse(Long authorId, String body, Date createdAt) {
        this.authorId = authorId;
        this.body = body;
        this.createdAt = new Date(createdAt.getTime());
    }

    public Long getAuthorId() { return authorId; }
    public String getBody() { return body; }
    public Date getCreatedAt() { return new Date(createdAt.getTime()); }
}
