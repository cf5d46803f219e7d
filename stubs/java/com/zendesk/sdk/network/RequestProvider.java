// Stand-in for the Zendesk SDK: the current identity's tickets and their comments.
package com.zendesk.sdk.network;

import com.zendesk.sdk.model.request.Comment;
import com.zendesk.sdk.model.request.CommentsResponse;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.EndUserComment;
import com.zendesk.sdk.model.request.Request;
import com.zendesk.sdk.network.impl.ServiceCall;
import com.zendesk.sdk.network.impl.ZendeskService;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

public class RequestProvider {

    public void getAllRequests(ZendeskCallback<List<Request>> callback) {
        ServiceCall.run(callback, () -> ZendeskService.requests());
    }

    public void getRequest(String id, ZendeskCallback<Request> callback) {
        ServiceCall.run(callback, () -> ZendeskService.request(id));
    }

    public void getComments(String id, ZendeskCallback<CommentsResponse> callback) {
        ServiceCall.run(callback, () -> ZendeskService.comments(id));
    }

    public void addComment(String id, EndUserComment comment, ZendeskCallback<Comment> callback) {
        ServiceCall.run(callback, () -> ZendeskService.addComment(id, comment.getValue()));
    }

    /** Answers a copy of the request with the id the service gave it. */
    public void createRequest(CreateRequest request, ZendeskCallback<CreateRequest> callback) {
        // Only subject and description reach the service; other fields such as tags or attachments
        // are dropped, unlike the SDK, which sends them.
        ServiceCall.run(callback, () -> ZendeskService.createRequest(request.getSubject(), request.getDescription()));
    }
}
