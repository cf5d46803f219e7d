// Stand-in for the Zendesk SDK: inline attachments sit in an article's body, block ones are listed below it.
package com.zendesk.sdk.model.helpcenter;

public enum AttachmentType {
    INLINE,
    BLOCK
}
