// Stand-in for the Zendesk SDK: the text of a reply the end user adds to a ticket.
package com.zendesk.sdk.model.request;

public class EndUserComment {

    private String value;

    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
