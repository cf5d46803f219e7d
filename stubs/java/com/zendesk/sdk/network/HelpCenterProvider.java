// Stand-in for the Zendesk SDK: help-center sections, articles and their attachments.
package com.zendesk.sdk.network;

import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.sdk.model.helpcenter.Attachment;
import com.zendesk.sdk.model.helpcenter.AttachmentType;
import com.zendesk.sdk.model.helpcenter.Section;
import com.zendesk.sdk.network.impl.ServiceCall;
import com.zendesk.sdk.network.impl.ZendeskService;
import com.zendesk.service.ZendeskCallback;

import java.util.List;

public class HelpCenterProvider {

    public void getSections(Long categoryId, ZendeskCallback<List<Section>> callback) {
        // The lookup runs on the calling thread and only its outcome is posted, unlike the SDK,
        // which fetches in the background.
        ServiceCall.run(callback, () -> ZendeskService.sections(categoryId));
    }

    public void getSection(Long sectionId, ZendeskCallback<Section> callback) {
        ServiceCall.run(callback, () -> ZendeskService.section(sectionId));
    }

    public void getArticles(Long sectionId, ZendeskCallback<List<Article>> callback) {
        ServiceCall.run(callback, () -> ZendeskService.articles(sectionId));
    }

    public void getArticle(Long articleId, ZendeskCallback<Article> callback) {
        ServiceCall.run(callback, () -> ZendeskService.article(articleId));
    }

    public void getAttachments(Long articleId, AttachmentType type, ZendeskCallback<List<Attachment>> callback) {
        ServiceCall.run(callback, () -> ZendeskService.attachments(articleId, type));
    }
}
