// Stand-in for the Zendesk SDK: a help-center article; the body is HTML.
package com.zendesk.sdk.model.helpcenter;

public class Article {

    private final Long id;
    private final String title;
    private final String body;

    public Article(Long id, String title, String body) {
        this.id = id;
        this.title = title;
        this.body = body;
    }

    public Long getId() { return id; }
    public String getTitle() { return title; }
    public String getBody() { return body; }
}
