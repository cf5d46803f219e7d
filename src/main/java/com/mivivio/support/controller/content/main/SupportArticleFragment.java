/*
 * Fetches one help-center article through the Zendesk HelpCenterProvider, using the article id
 * from the fragment arguments, and shows it in a WebView. onResume either offers a retry when
 * offline or shows a loading dialog and calls showWebView. Fetching the article configures the
 * WebView, then a second request fetches the article's block attachments. These are rendered as a
 * link list under the body in one generated HTML page. The loading dialog is hidden only after
 * that page is loaded. The WebView's default font size is derived from orientation and screen
 * metrics, both when the page is set up and on configuration changes.
 */
package com.mivivio.support.controller.content.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.mivivio.support.R;
import com.mivivio.support.controller._library.NavigableWebViewClient;
import com.mivivio.support.controller._library.menu.MenuFragment;
import com.mivivio.support.controller._library.util.ConnectionUtil;
import com.mivivio.support.controller.app.AppCustomDialog;
import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.sdk.model.helpcenter.Attachment;
import com.zendesk.sdk.model.helpcenter.AttachmentType;
import com.zendesk.sdk.network.HelpCenterProvider;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class SupportArticleFragment extends MenuFragment {

    private static String TAG = "SupportArticleFragment";

    /**
     * Null until the first article request succeeds; later resumes use it to set the title before
     * the new fetch returns.
     */
    Article article;
    WebView articleWV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = getThemedView(inflater, container, R.style.MainCustomThemeFitted, R.layout.fragment_main_support_article);

        articleWV = view.findViewById(R.id.articleWV);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        showActionBar(true);
        showMenu(false);

        // When offline, nothing is fetched; the dialog's retry button calls reload for this
        // fragment.
        if (!ConnectionUtil.hasInternet(getContext())) {

            AppCustomDialog.showNoInternetMessage(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload(SupportArticleFragment.this);
                }
            });

        } else {

            // Hidden only in the attachments success callback; the error paths show an error
            // message instead.
            AppCustomDialog.showLoadingMessage(getActivity());

            showWebView();

            // Shows the title from an earlier load at once, before showWebView's request
            // completes.
            if (article != null) {
                setActionBarTitle(article.getTitle());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This callback runs only when the activity handles the configuration change itself
        // instead of being recreated.
        super.onConfigurationChanged(newConfig);

        updateWebViewFontSize(newConfig.orientation);
    }

    private void updateWebViewFontSize(int orientation) {

        // Orientations other than landscape and portrait keep this landscape size.
        int size = (int) getResources().getDimension(R.dimen.text_web_view_landscape);

        WebSettings settings = articleWV.getSettings();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            size = (int) getResources().getDimension(R.dimen.text_web_view_landscape);
            Log.d(TAG, "updateWebViewFontSize, ORIENTATION_LANDSCAPE || size= " + size);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            size = (int) getResources().getDimension(R.dimen.text_web_view_portrait);
            Log.d(TAG, "updateWebViewFontSize, ORIENTATION_PORTRAIT || size= " + size);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Both adjustments can apply, and each compound assignment truncates back to int. E.g. a
        // portrait size of 40 on a 480-pixel-wide screen with density 3 becomes 52 and then 31.
        if (metrics.widthPixels <= 480) {
            size *= 1.3;
        }

        if (metrics.density > 2) {
            size *= 0.6;
        }

        settings.setDefaultFontSize(size);
    }

    // -----------------------------------------------
    // Others
    // -----------------------------------------------

    public void showWebView() {

        // getLong returns 0 when the "id" argument is absent, and that id is then requested.
        final long articleId = getArguments().getLong("id");

        final HelpCenterProvider helpCenterProvider = ZendeskConfig.INSTANCE.provider().helpCenterProvider();
        helpCenterProvider.getArticle(articleId,
                new ZendeskCallback<Article>() {
                    @Override
                    public void onSuccess(Article articleResponse) {
                        // The response can arrive after the fragment is detached, when
                        // getResources and getActivity would fail, so it is dropped.
                        if (!isAdded()) return;

                        article = articleResponse;

                        setActionBarTitle(article.getTitle());

                        articleWV.setWebViewClient(new NavigableWebViewClient());
                        articleWV.setWebChromeClient(new WebChromeClient());
                        // Back goes to the previous page inside the WebView if it has one, and
                        // otherwise leaves the screen. Any other key, and the back key's release,
                        // is passed to the activity's onKeyDown.
                        articleWV.setOnKeyListener(new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                                    switch(keyCode) {
                                        case KeyEvent.KEYCODE_BACK:
                                            if(articleWV.canGoBack()) {
                                                articleWV.goBack();
                                            } else {
                                                getActivity().onBackPressed();
                                            }
                                            return true;
                                    }

                                }

                                return getActivity().onKeyDown(keyCode, event);
                            }
                        });

                        // Scale 1, together with overview mode and a wide viewport, starts the
                        // page zoomed out to fit the screen width.
                        articleWV.setInitialScale(1);

                        WebSettings settings = articleWV.getSettings();
                        settings.setDefaultTextEncodingName("utf-8");
                        settings.setJavaScriptEnabled(true);
                        settings.setBuiltInZoomControls(true);
                        settings.setAppCacheEnabled(true);
                        settings.setAppCachePath("");
                        settings.setDatabaseEnabled(true);
                        settings.setDomStorageEnabled(true);
                        settings.setGeolocationEnabled(true);
                        settings.setSaveFormData(false);
                        settings.setDisplayZoomControls(false);
                        settings.setLoadWithOverviewMode(true);
                        settings.setUseWideViewPort(true);
                        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

                        // Set font size
                        updateWebViewFontSize(getResources().getConfiguration().orientation);

                        // Downloads are not handled in the WebView; the URL is handed to another
                        // app through ACTION_VIEW, and only while the fragment is attached.
                        articleWV.setDownloadListener(new DownloadListener() {

                            @Override
                            public void onDownloadStart(String url,
                                                        String userAgent, String contentDisposition,
                                                        String mimetype,
                                                        long contentLength) {
                                if (isAdded()) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                }
                            }
                        });

                        // One-element arrays let the anonymous callback below append to these
                        // strings, since captured locals must be effectively final.
                        final String[] attached = {""};
                        final String[] body = {""};

                        if(article.getBody() != null) {
                            body[0] = article.getBody();
                        }

                        // Requested only after the article has arrived, so the page is built only
                        // once both the body and the block attachments are known.
                        helpCenterProvider.getAttachments(articleId, AttachmentType.BLOCK,
                                new ZendeskCallback<List<Attachment>>() {
                                    @Override
                                    public void onSuccess(List<Attachment> blockResponse) {
                                        Log.d(TAG, "Block attachments");
                                        if (!isAdded()) return;

                                        // Each attachment becomes one list item. URL and file name
                                        // are HTML-escaped, and the size uses integer division, so
                                        // 2560 bytes shows as 2 KB. Masking with 0xFFFFFF drops
                                        // alpha and %06X zero-pads, so a colour of 0xFF2196F3
                                        // becomes 2196F3.
                                        for (Attachment blockAttachment : blockResponse) {
                                            Log.d(TAG, "#" + ContextCompat.getColor(getContext(), R.color.blue));
                                            attached[0] += "<li> <a style='text-decoration: none; color: #" + String.format("%06X", 0xFFFFFF & ContextCompat.getColor(getContext(), R.color.blue)) + "; font-weight: 400; font-family: 'Roboto', sans-serif;' href='" + TextUtils.htmlEncode(String.valueOf(blockAttachment.getContentUrl())) + "'>" + TextUtils.htmlEncode(String.valueOf(blockAttachment.getFileName())) + "</a> <span>(" + blockAttachment.getSize() / 1024 + " KB)</span></li>";
                                        }

                                        // The article body is inserted as HTML without escaping;
                                        // only the attachment values above are escaped.
                                        String html =
                                                "<html> <head><style> body {font-family: Roboto, sans-serif; margin: 40px;} img { display: block; margin: 0px auto;} p {line-height: 1.3;word-wrap: break-word;} </style></head><body><div>" + body[0] + "</div><div><ul style='list-style: none; margin:0em; padding:0em;'>" + attached[0] + "</ul></div></body></html>";

                                        // Base64 keeps '#' in the colours and the body from being read as a fragment.
                                        articleWV.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP), "text/html; charset=utf-8", "base64");

                                        // Runs only after the page has been handed to the WebView.
                                        AppCustomDialog.hide();
                                    }

                                    @Override
                                    public void onError(ErrorResponse errorResponse) {
                                        // Only the error is shown; no retry is offered and the
                                        // loading dialog is not hidden here.
                                        Log.e(TAG, errorResponse.getReason());
                                        AppCustomDialog.showErrorMessage(getActivity(), errorResponse.getReason());
                                    }
                                });
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        Log.e(TAG, errorResponse.getReason());

                        AppCustomDialog.showErrorMessage(getActivity(), errorResponse.getReason());
                    }
                });
    }
}
