// Stand-in for the Zendesk SDK: a comment as accepted by the service after addComment.
package com.zendesk.sdk.model.request;

public class Comment {

    private final String body;

    public Comment(String body) { this.body = body; }
    public String getBody() { return body; }
}
