// Stand-in for the Zendesk service: users, tickets and comments kept in memory for the process, and a help center read from "zendesk-helpcenter.json".
package com.zendesk.sdk.network.impl;

import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.sdk.model.helpcenter.Attachment;
import com.zendesk.sdk.model.helpcenter.AttachmentType;
import com.zendesk.sdk.model.helpcenter.Section;
import com.zendesk.sdk.model.request.Comment;
import com.zendesk.sdk.model.request.CommentResponse;
import com.zendesk.sdk.model.request.CommentsResponse;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.Request;
import com.zendesk.sdk.model.request.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;

/**
 * Every method throws an IllegalStateException whose message is the reason the call failed. Ticket
 * calls act as the user of ZendeskConfig's identity and see only that user's tickets.
 */
public final class ZendeskService {

    /**
     * Users, tickets and comments live only in these maps and are lost when the process ends,
     * unlike Zendesk, which keeps them on its server.
     */
    private static final Map<String, User> usersByEmail = new HashMap<>();
    private static final Map<Long, User> usersById = new HashMap<>();
    private static final Map<String, Request> requests = new LinkedHashMap<>();
    private static final Map<String, Long> requesterIds = new HashMap<>();
    private static final Map<String, List<CommentResponse>> comments = new HashMap<>();
    private static long nextUserId = 1;
    private static long nextRequestId = 1;

    /** Help center, keyed by category, section, section, article and "articleId/TYPE"; null until read. */
    private static Map<Long, List<Section>> sectionsByCategory;
    private static Map<Long, Section> sections;
    private static Map<Long, List<Article>> articlesBySection;
    private static Map<Long, Article> articles;
    private static Map<String, List<Attachment>> attachments;

    /** The user of the current identity's email, created with the identity's name the first time. */
    public static synchronized User currentUser() {
        Identity identity = ZendeskConfig.INSTANCE.identity;
        check(identity != null, "No se ha indicado la identidad del usuario");
        String email = identity instanceof AnonymousIdentity ? ((AnonymousIdentity) identity).getEmail() : null;
        // An anonymous identity without an email fails here, as does any identity that is not
        // anonymous, unlike Zendesk, where an anonymous identity's email is optional.
        check(email != null && !email.trim().isEmpty(), "La identidad no tiene correo electrónico");
        String key = email.trim().toLowerCase(Locale.ROOT);
        User user = usersByEmail.get(key);
        if (user == null) {
            user = new User(nextUserId++, ((AnonymousIdentity) identity).getName(), null);
            usersByEmail.put(key, user);
            usersById.put(user.getId(), user);
        }
        return user;
    }

    public static synchronized List<Request> requests() {
        User user = currentUser();
        List<Request> list = new ArrayList<>();
        for (Request request : requests.values()) {
            if (user.getId().equals(requesterIds.get(request.getId()))) {
                list.add(request);
            }
        }
        return list;
    }

    public static synchronized Request request(String id) {
        User user = currentUser();
        check(id != null && user.getId().equals(requesterIds.get(id)), "Solicitud no encontrada");
        return requests.get(id);
    }

    /** The comments oldest first, and each of their authors once. */
    public static synchronized CommentsResponse comments(String id) {
        request(id);
        List<CommentResponse> list = new ArrayList<>(comments.get(id));
        Map<Long, User> authors = new LinkedHashMap<>();
        for (CommentResponse comment : list) {
            authors.put(comment.getAuthorId(), usersById.get(comment.getAuthorId()));
        }
        return new CommentsResponse(list, new ArrayList<>(authors.values()));
    }

    public static synchronized Comment addComment(String id, String body) {
        Request request = request(id);
        User user = currentUser();
        check(body != null && !body.trim().isEmpty(), "El comentario está vacío");
        Date now = new Date();
        comments.get(id).add(new CommentResponse(user.getId(), body, now));
        requests.put(id, new Request(id, request.getSubject(), request.getStatus(), request.getCreatedAt(), now));
        return new Comment(body);
    }

    /** Answers a copy with the new request's id; its status is "new" and the description its first comment. */
    public static synchronized CreateRequest createRequest(String subject, String description) {
        User user = currentUser();
        check(description != null && !description.trim().isEmpty(), "La descripción es obligatoria");
        CreateRequest created = new CreateRequest();
        created.setId(String.valueOf(nextRequestId++));
        created.setSubject(subject == null ? "" : subject);
        created.setDescription(description);
        Date now = new Date();
        requests.put(created.getId(), new Request(created.getId(), created.getSubject(), "new", now, now));
        requesterIds.put(created.getId(), user.getId());
        comments.put(created.getId(), new ArrayList<>(Arrays.asList(new CommentResponse(user.getId(), description, now))));
        return created;
    }

    public static synchronized List<Section> sections(Long categoryId) {
        loadHelpCenter();
        return new ArrayList<>(found(sectionsByCategory.get(categoryId), "Categoría no encontrada"));
    }

    public static synchronized Section section(Long sectionId) {
        loadHelpCenter();
        return found(sections.get(sectionId), "Sección no encontrada");
    }

    public static synchronized List<Article> articles(Long sectionId) {
        loadHelpCenter();
        return new ArrayList<>(found(articlesBySection.get(sectionId), "Sección no encontrada"));
    }

    public static synchronized Article article(Long articleId) {
        loadHelpCenter();
        return found(articles.get(articleId), "Artículo no encontrado");
    }

    public static synchronized List<Attachment> attachments(Long articleId, AttachmentType type) {
        article(articleId);
        List<Attachment> list = attachments.get(articleId + "/" + type);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    private static <T> T found(T value, String reason) {
        check(value != null, reason);
        return value;
    }

    private static void check(boolean ok, String reason) {
        if (!ok) {
            throw new IllegalStateException(reason);
        }
    }

    /**
     * Reads the classpath resource once: {"categories": [{"id", "name", "sections": [{"id", "name",
     * "articles": [{"id", "title", "body", "attachments": [{"file_name", "content_url", "size", "inline"}]}]}]}]}.
     */
    private static void loadHelpCenter() {
        if (articles != null) {
            return;
        }
        Map<Long, List<Section>> byCategory = new HashMap<>();
        Map<Long, Section> sectionMap = new HashMap<>();
        Map<Long, List<Article>> bySection = new HashMap<>();
        Map<Long, Article> articleMap = new HashMap<>();
        Map<String, List<Attachment>> attachmentMap = new HashMap<>();
        // Help center content comes from this bundled resource instead of the Zendesk help center
        // over the network, and since it is read once, edits to it show only in a new process.
        InputStream in = ZendeskService.class.getClassLoader().getResourceAsStream("zendesk-helpcenter.json");
        check(in != null, "No se pudo leer el centro de ayuda");
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONArray categoryArray = new JSONObject(scanner.useDelimiter("\\A").next()).getJSONArray("categories");
            for (int c = 0; c < categoryArray.length(); c++) {
                JSONObject category = categoryArray.getJSONObject(c);
                List<Section> sectionList = new ArrayList<>();
                byCategory.put(category.getLong("id"), sectionList);
                JSONArray sectionArray = category.getJSONArray("sections");
                for (int s = 0; s < sectionArray.length(); s++) {
                    JSONObject jsonSection = sectionArray.getJSONObject(s);
                    Section section = new Section(jsonSection.getLong("id"), jsonSection.getString("name"));
                    sectionList.add(section);
                    sectionMap.put(section.getId(), section);
                    List<Article> articleList = new ArrayList<>();
                    bySection.put(section.getId(), articleList);
                    JSONArray articleArray = jsonSection.getJSONArray("articles");
                    for (int a = 0; a < articleArray.length(); a++) {
                        JSONObject jsonArticle = articleArray.getJSONObject(a);
                        Article article = new Article(jsonArticle.getLong("id"), jsonArticle.getString("title"), jsonArticle.getString("body"));
                        articleList.add(article);
                        articleMap.put(article.getId(), article);
                        JSONArray attachmentArray = jsonArticle.optJSONArray("attachments");
                        for (int t = 0; attachmentArray != null && t < attachmentArray.length(); t++) {
                            JSONObject json = attachmentArray.getJSONObject(t);
                            String key = article.getId() + "/" + (json.optBoolean("inline") ? AttachmentType.INLINE : AttachmentType.BLOCK);
                            if (!attachmentMap.containsKey(key)) {
                                attachmentMap.put(key, new ArrayList<>());
                            }
                            attachmentMap.get(key).add(new Attachment(json.getString("file_name"), json.getString("content_url"), json.getLong("size")));
                        }
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException("No se pudo leer el centro de ayuda");
        }
        sectionsByCategory = byCategory;
        sections = sectionMap;
        articlesBySection = bySection;
        attachments = attachmentMap;
        articles = articleMap;
    }
}
