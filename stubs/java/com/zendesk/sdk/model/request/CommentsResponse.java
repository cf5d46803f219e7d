// Stand-in for the Zendesk SDK: a ticket's comments, oldest first, with the users who wrote them.
package com.zendesk.sdk.model.request;

import java.util.List;

public class CommentsResponse {

    private final List<CommentResponse> comments;
    private final List<User> users;

    public CommentsResponse(List<CommentResponse> comments, List<User> users) {
        this.comments = comments;
        this.users = users;
    }

    public List<CommentResponse> getComments() { return comments; }
    public List<User> getUsers() { return users; }
}
