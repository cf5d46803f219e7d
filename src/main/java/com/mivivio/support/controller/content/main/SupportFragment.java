/*
 * Support home screen. It has a button that opens the related-articles categories, a button that
 * opens the new-ticket form, and a list of the user's Zendesk requests ordered from most recently
 * updated to least. On each resume it first checks its arguments for a "requestId" sent by another
 * fragment. If one is present it fetches that single request and jumps straight to its detail
 * screen. Otherwise it checks connectivity and loads all requests. openTicket passes id, subject
 * and status to SupportTicketFragment, and showList swaps between the list and the no-tickets
 * message depending on whether any requests came back.
 */
package com.mivivio.support.controller.content.main;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mivivio.support.R;
import com.mivivio.support.controller._library.menu.MenuFragment;
import com.mivivio.support.controller._library.util.ConnectionUtil;
import com.mivivio.support.controller._library.util.StringUtil;
import com.mivivio.support.controller.app.AppCustomDialog;
import com.zendesk.sdk.model.request.Request;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SupportFragment extends MenuFragment {
    private static String TAG = "SupportFragment";

    /**
     * Container around the request list; shown or hidden together with noTicketTV by showList.
     */
    private LinearLayout listLL;
    private TextView noTicketTV;
    private SupportAdapter supportAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // MAIN
        View mainView = getThemedView(inflater, container, R.style.MainCustomThemeFitted, R.layout.fragment_main_support);

        // RELATED ARTICLES
        Button relatedArticlesB = mainView.findViewById(R.id.relatedArticlesB);
        relatedArticlesB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new SupportCategoryFragment();
                ((MainActivity)getActivity()).openFragment(fragment, "main_support_category_fragment");
            }
        });

        // TICKET NEW
        Button newTicketB = mainView.findViewById(R.id.newTicketB);
        newTicketB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment fragment = new SupportTicketNewFragment();
                ((MainActivity)getActivity()).openFragment(fragment, "main_support_ticket_new_fragment");
            }
        });

        // Tickets List
        listLL = mainView.findViewById(R.id.listLL);
        noTicketTV = mainView.findViewById(R.id.noTicketTV);

        ListView supportLV = mainView.findViewById(R.id.supportLV);
        // Kept in a field so listar() can push fetched requests into it and item clicks can read
        // them back by position.
        supportLV.setAdapter(supportAdapter = new SupportAdapter());
        supportLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Request request = supportAdapter.getItem(position);

                openTicket(request);
            }
        });
        supportLV.setItemsCanFocus(true);

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Title
        setActionBarTitle(getResources().getString(R.string.title_support));

        // No Ticket Message
        String noTicketText = getResources().getString(R.string.text_support_no_tickets) + " " + new String(Character.toChars(0x1F603));
        // Character.toChars turns the code point, which lies above U+FFFF, into a surrogate pair,
        // so the appended character is two Java chars long.
        noTicketTV.setText(StringUtil.makeSectionOfTextColored(new SpannableStringBuilder(), noTicketText, new String[]{getString(R.string.title_ticket_new)}, ContextCompat.getColor(getActivity().getApplicationContext(), R.color.red)));

        // Extras from other Fragments
        Bundle bundle = getArguments();
        String requestId = null;
        if (bundle != null) {
            // A "requestId" here means another screen wants a specific ticket opened on arrival
            // instead of the list.
            requestId = bundle.getString("requestId");

            // Clearing the arguments consumes the request id, so the next resume, such as
            // returning from the ticket screen, shows the list instead of reopening the same
            // ticket.
            bundle.clear();
        }

        // Ticket by Id
        if (requestId != null) {
            // This path fetches a single request by id, does not load the list and shows no
            // loading dialog.
            ZendeskConfig.INSTANCE.provider().requestProvider().getRequest(requestId, new ZendeskCallback<Request>() {
                @Override
                public void onSuccess(Request request) {
                    // The reply can arrive after the fragment has been detached; isAdded() guards
                    // openTicket, which needs getActivity() to be non-null for its cast and call.
                    if (isAdded()) openTicket(request);
                }

                @Override
                public void onError(ErrorResponse response) {
                    AppCustomDialog.showErrorMessage(getActivity(), response.getReason());
                }
            });
        } else {

            // Has internet?
            if (!ConnectionUtil.hasInternet(getContext())) {
                AppCustomDialog.showNoInternetMessage(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reload(SupportFragment.this);
                    }
                });
            } else {
                // Hidden again by SupportAdapter.updateData when the request list arrives.
                AppCustomDialog.showLoadingMessage(getActivity());

                // Get list of Requests
                listar();
            }
        }
    }

    private void listar() {
        ZendeskConfig.INSTANCE.provider().requestProvider().getAllRequests(new ZendeskCallback<List<Request>>() {
            @Override
            public void onSuccess(List<Request> requests) {
                // Toggled before the adapter update, so an empty result shows the no-ticket
                // message and hides the list container.
                showList(!requests.isEmpty());

                supportAdapter.updateData(requests);
            }

            @Override
            public void onError(ErrorResponse response) {
                Log.e(TAG, "getAllRequests() -> " + response.getReason());
                AppCustomDialog.showErrorMessage(getActivity(), response.getReason());
            }
        });
    }

    private void openTicket(Request request) {
        Bundle bundle = new Bundle();
        // The next fragment reads these three keys. Subject and status are passed along so the
        // ticket screen can show its header without fetching the request again.
        bundle.putString("requestId",request.getId());
        bundle.putString("requestSubject",request.getSubject());
        bundle.putString("requestStatus",request.getStatus());
        Fragment fragment = new SupportTicketFragment();
        fragment.setArguments(bundle);
        ((MainActivity)getActivity()).openFragment(fragment, "main_support_ticket_fragment");
    }

    /**
     * The two views are always given opposite visibilities, so exactly one of the list and the
     * message is on screen.
     */
    private void showList(boolean show) {
        if (show) {
            noTicketTV.setVisibility(View.GONE);
            listLL.setVisibility(View.VISIBLE);
        } else {
            listLL.setVisibility(View.GONE);
            noTicketTV.setVisibility(View.VISIBLE);
        }
    }

    // ########################
    // Class SUPPORT ADAPTER
    // ########################
    private class SupportAdapter extends BaseAdapter {
        List<Request> requestList;

        public SupportAdapter() {
            super();


            this.requestList = new ArrayList<Request>();
        }

        public void updateData(List<Request> requestList) {
            // Keeps the provider's list object, and the sort below reorders that same list in
            // place.
            this.requestList = requestList;

            // ORDER ARRAY BY UPDATED_AT (NEWEST FIRST)
            Collections.sort(this.requestList, new Comparator<Request>() {
                @Override
                public int compare(Request lhs, Request rhs) {

                    // The arguments are swapped to get newest first: if lhs was updated later than
                    // rhs, rhs.compareTo(lhs) is negative, so lhs comes before rhs.
                    return rhs.getUpdatedAt().compareTo(lhs.getUpdatedAt());
                }
            });

            notifyDataSetChanged();
            AppCustomDialog.hide();
        }

        @Override
        public int getCount() {
            return requestList.size();
        }

        @Override
        public Request getItem(int i) {
            return requestList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            Request request = getItem(position);

            // Every call inflates a new row; the recycled view passed in is not reused.
            view = LayoutInflater.from(getContext()).inflate(R.layout.list_line_support_request, null);

            ImageView statusIV = view.findViewById(R.id.statusIV);
            TextView statusTV = view.findViewById(R.id.statusTV);
            // Each of the six known status strings sets its own label. The two finished states use
            // the solved icon and the other four use the not-solved icon. Any other value matches
            // no case and leaves the layout's default text and image.
            switch (request.getStatus()) {
                case "closed":
                    statusTV.setText(R.string.text_support_request_status_closed);
                    statusIV.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.support_solved));
                    break;
                case "solved":
                    statusTV.setText(R.string.text_support_request_status_solved);
                    statusIV.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.support_solved));
                    break;
                case "pending":
                    statusTV.setText(R.string.text_support_request_status_pending);
                    statusIV.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.support_not_solved));
                    break;
                case "hold":
                    statusTV.setText(R.string.text_support_request_status_hold);
                    statusIV.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.support_not_solved));
                    break;
                case "open":
                    statusTV.setText(R.string.text_support_request_status_open);
                    statusIV.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.support_not_solved));
                    break;
                case "new":
                    statusTV.setText(R.string.text_support_request_status_new);
                    statusIV.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.support_not_solved));
                    break;
            }

            TextView dateTV = view.findViewById(R.id.dateTV);
            TextView hourTV = view.findViewById(R.id.hourTV);
            // getTime() gives epoch milliseconds, which SimpleDateFormat.format accepts as a
            // Number. Both date and time use the device's default locale with patterns taken from
            // string resources.
            dateTV.setText(new SimpleDateFormat(getResources().getString(R.string.date_format_ddmmyyyy), Locale.getDefault()).format(request.getUpdatedAt().getTime()));
            hourTV.setText(new SimpleDateFormat(getResources().getString(R.string.date_format_hhmm), Locale.getDefault()).format(request.getUpdatedAt().getTime()));

            TextView subjectTV = view.findViewById(R.id.subjectTV);
            subjectTV.setText(request.getSubject());

            return view;
        }
    }
}
