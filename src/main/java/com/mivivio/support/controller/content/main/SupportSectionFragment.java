/*
 * Lists the help-center articles of one section and opens a SupportArticleFragment for the tapped
 * article. The section id comes from the "id" argument set by SupportCategoryFragment. Loading is
 * chained: the section request runs first, and only when it succeeds does the screen take the
 * section name as its title and request the section's articles. If either request fails, the error
 * reason is shown and the list keeps whatever it held before.
 */
package com.mivivio.support.controller.content.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.mivivio.support.R;
import com.mivivio.support.controller._library.menu.MenuFragment;
import com.mivivio.support.controller._library.util.ConnectionUtil;
import com.mivivio.support.controller.app.AppCustomDialog;
import com.zendesk.sdk.model.helpcenter.Article;
import com.zendesk.sdk.model.helpcenter.Section;
import com.zendesk.sdk.network.HelpCenterProvider;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.List;

public class SupportSectionFragment extends MenuFragment {
    private static String TAG = "SupportSectionFragment";

    private ArticleAdapter articleAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // MAIN
        View mainView = inflater.inflate(R.layout.fragment_main_support_category, container, false);

        // LOADING
        AppCustomDialog.showLoadingMessage(getActivity());

        // LIST
        ListView articleLV = mainView.findViewById(R.id.articleLV);
        // Kept in a field because the nested callback in list() fills it; it starts empty, so no
        // rows appear until the articles arrive.
        articleLV.setAdapter(articleAdapter = new ArticleAdapter());
        articleLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Article article = articleAdapter.getItem(position);

                Bundle bundle = new Bundle();
                // The article's id goes to SupportArticleFragment under the "id" key.
                bundle.putLong("id",article.getId());
                Fragment fragment = new SupportArticleFragment();
                fragment.setArguments(bundle);
                ((MainActivity)getActivity()).openFragment(fragment, null);
            }
        });
        articleLV.setItemsCanFocus(true);

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        showActionBar(true);

        // Has internet?
        if (!ConnectionUtil.hasInternet(getContext())) {
            AppCustomDialog.showNoInternetMessage(getActivity(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reload(SupportSectionFragment.this);
                }
            });
        } else {
            // This dialog, and the one from onCreateView, is closed by ArticleAdapter.updateData
            // once articles arrive.
            AppCustomDialog.showLoadingMessage(getActivity());
            list();
        }
    }

    /**
     * Needs an "id" long argument; Bundle.getLong returns 0 when the key is absent, and that 0
     * would then be requested as the section id.
     */
    private void list() {
        // Section Id
        long sectionId = getArguments().getLong("id");

        // Provider
        HelpCenterProvider helpCenterProvider = ZendeskConfig.INSTANCE.provider().helpCenterProvider();

        // Get Section
        helpCenterProvider.getSection(sectionId, new ZendeskCallback<Section>() {
            @Override
            public void onSuccess(Section section) {
                // The title is set only after the section loads, so until then the action bar
                // keeps whatever title it had.
                setActionBarTitle(section.getName());

                // Get related Articles
                helpCenterProvider.getArticles(sectionId, new ZendeskCallback<List<Article>>() {
                    @Override
                    public void onSuccess(List<Article> articles) {
                        articleAdapter.updateData(articles);
                    }

                    @Override
                    public void onError(ErrorResponse response) {
                        AppCustomDialog.showErrorMessage(getActivity(), response.getReason());
                    }
                });
            }

            @Override
            public void onError(ErrorResponse response) {
                AppCustomDialog.showErrorMessage(getActivity(), response.getReason());
            }
        });
    }

    // ########################
    // Class ARTICLE ADAPTER
    // ########################
    private class ArticleAdapter extends BaseAdapter {
        List<Article> articleList;

        public ArticleAdapter() {
            super();


            this.articleList = new ArrayList<Article>();
        }

        public void updateData(List<Article> articleList) {
            // Stores the given list itself, redraws the rows and closes the loading dialog.
            this.articleList = articleList;

            notifyDataSetChanged();
            AppCustomDialog.hide();
        }

        @Override
        public int getCount() {
            return articleList.size();
        }

        @Override
        public Article getItem(int i) {
            return articleList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the item id.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            Article article = getItem(position);

            // A new row is inflated per call; the row layout is shared with the category screen,
            // showing the article title in nameTV.
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_line_support_article, null);

            TextView nameTV = view.findViewById(R.id.nameTV);
            nameTV.setText(article.getTitle());

            return view;
        }
    }
}
