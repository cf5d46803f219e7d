/*
 * Shows the help-center sections of one Zendesk category and opens a SupportSectionFragment for
 * the tapped section. On each resume it checks connectivity first. With a connection it asks
 * appManager for the category id and then fetches that category's sections into the adapter. The
 * category request always falls through to the section request, so a failed or incomplete category
 * reply still lists sections using the current value of zendesk_category. The loading dialog is
 * hidden once the category reply arrives and again when the adapter receives data.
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
import com.mivivio.support.controller._library.connection.ConnCallback;
import com.mivivio.support.controller._library.connection.ConnManager;
import com.mivivio.support.controller._library.menu.MenuFragment;
import com.mivivio.support.controller._library.util.ConnectionUtil;
import com.mivivio.support.controller.app.AppCustomDialog;
import com.mivivio.support.controller.app.AppParameters;
import com.zendesk.sdk.model.helpcenter.Section;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportCategoryFragment extends MenuFragment {
    private static String TAG = "SupportCategoryFragment";

    /**
     * Starts at the tablet category constant and is overwritten only by a successful category
     * reply that contains the key, so a failed lookup lists sections for this default, or for a
     * value fetched on an earlier resume, since the field outlives each resume.
     */
    private Long zendesk_category = AppParameters.ZENDESK_CATEGORY_TABLETS;
    private SectionAdapter sectionAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // MAIN
        View mainView = inflater.inflate(R.layout.fragment_main_support_category, container, false);

        // LOADING
        AppCustomDialog.showLoadingMessage(getActivity());

        // LIST
        ListView articleLV = mainView.findViewById(R.id.articleLV);
        // Kept in a field because list() later pushes the fetched sections into it; until then it
        // holds an empty list and the screen shows no rows.
        articleLV.setAdapter(sectionAdapter = new SectionAdapter());
        articleLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Section section = sectionAdapter.getItem(position);

                Bundle bundle = new Bundle();
                // SupportSectionFragment reads this "id" argument in its list() to load the
                // section and its articles.
                bundle.putLong("id",section.getId());
                Fragment fragment = new SupportSectionFragment();
                fragment.setArguments(bundle);
                ((MainActivity)getActivity()).openFragment(fragment, "main_support_section_fragment");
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
                    reload(SupportCategoryFragment.this);
                }
            });
        } else {
            AppCustomDialog.showLoadingMessage(getActivity());
            // Sections are only requested from inside the category callback, so they always load
            // after the category lookup has finished, whatever its outcome.
            checkZendeskCategory();
        }
    }

    private void checkZendeskCategory() {
        ConnCallback callback = new ConnCallback() {
            @Override
            public void callback(int result, HashMap<String, String> params, JSONObject output) {
                try {
                    // A result other than API_OK or a missing key keeps the previous value rather
                    // than clearing it.
                    if (result == ConnManager.API_OK && output.has("zendesk_category")) {
                        zendesk_category = output.getLong("zendesk_category");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Sitting in finally, the hide and the call to list() also run when getLong
                    // throws a JSONException, so the screen never stays stuck on the loading
                    // dialog.
                    AppCustomDialog.hide();
                    // The dialog is already hidden at this point, so no loading message shows
                    // while the sections request is in flight.
                    list();
                }
            }
        };

        appManager.getZendeskCategory(callback);
    }

    private void list() {
        // Title
        setActionBarTitle(getResources().getString(R.string.title_related_articles));

        // Uses whichever category id is current when list() runs; on error only the reason is
        // shown and the adapter keeps its previous rows.
        ZendeskConfig.INSTANCE.provider().helpCenterProvider().getSections(zendesk_category, new ZendeskCallback<List<Section>>() {
            @Override
            public void onSuccess(List<Section> sections) {
                sectionAdapter.updateData(sections);
            }

            @Override
            public void onError(ErrorResponse response) {
                AppCustomDialog.showErrorMessage(getActivity(), response.getReason());
            }
        });
    }

    // ########################
    // Class SECTION ADAPTER
    // ########################
    private class SectionAdapter extends BaseAdapter {
        List<Section> sectionList;

        public SectionAdapter() {
            super();


            this.sectionList = new ArrayList<Section>();
        }

        public void updateData(List<Section> sectionList) {
            // Stores the given list object itself rather than a copy, then redraws the rows and
            // closes any loading dialog still open.
            this.sectionList = sectionList;

            notifyDataSetChanged();
            AppCustomDialog.hide();
        }

        @Override
        public int getCount() {
            return sectionList.size();
        }

        @Override
        public Section getItem(int i) {
            return sectionList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, so ids are not stable across data updates.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            Section section = getItem(position);

            // A fresh row is inflated on every call and the recycled view parameter is ignored.
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_line_support_article, null);

            TextView nameTV = view.findViewById(R.id.nameTV);
            nameTV.setText(section.getName());

            return view;
        }
    }
}
