// Stand-in for the Zendesk SDK: a file attached to an article (also a user's photo).
package com.zendesk.sdk.model.helpcenter;

public class Attachment {

    private final String fileName;
    private final String contentUrl;
    private final Long size;

    public Attachment(String fileName, String contentUrl, Long size) {
        this.fileName = fileName;
        this.contentUrl = contentUrl;
        this.size = size;
    }

    public String getFileName() { return fileName; }
    public String getContentUrl() { return contentUrl; }
    /** Size in bytes. */
    public Long getSize() { return size; }
}
