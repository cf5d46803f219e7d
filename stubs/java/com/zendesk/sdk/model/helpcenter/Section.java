// Stand-in for the Zendesk SDK: a help-center section inside a category.
package com.zendesk.sdk.model.helpcenter;

public class Section {

    private final Long id;
    private final String name;

    public Section(Long id, String name) {
        this.id = id;
        this.name = name;
    }

    public Long getId() { return id; }
    public String getName() { return name; }
}
