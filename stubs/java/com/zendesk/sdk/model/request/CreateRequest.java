// Stand-in for the Zendesk SDK: a new ticket to send; the answer carries the id it was given.
package com.zendesk.sdk.model.request;

public class CreateRequest {

    private String id;
    private String subject;
    private String description;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
}
