/*
 * Shows one support request: its subject, its status as a label and icon, and its comment thread.
 * onCreateView reads the request's id, subject and status from the fragment arguments, maps the
 * status to a label and icon, and attaches an empty CommentAdapter to the list. Unless the request
 * is closed, the answer button opens SupportTicketAnswerFragment with the same arguments. Each
 * onResume asks the Zendesk request provider for the comments, and a successful callback hands
 * them to the adapter, which rebuilds its author index and redraws the rows. onCreateView must run
 * before onResume, because the callback writes into the adapter created there.
 */
package com.mivivio.support.controller.content.main;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.mivivio.support.R;
import com.mivivio.support.controller._library.menu.MenuFragment;
import com.mivivio.support.controller._library.util.DrawableUtil;
import com.zendesk.sdk.model.request.CommentResponse;
import com.zendesk.sdk.model.request.CommentsResponse;
import com.zendesk.sdk.model.request.User;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

public class SupportTicketFragment extends MenuFragment {

    /**
     * Taken from the "requestId" argument in onCreateView and used by onResume to ask for this
     * request's comments.
     */
    private String requestId;
    /**
     * Created empty in onCreateView and filled from the Zendesk callback in onResume.
     */
    private CommentAdapter commentAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = getThemedView(inflater, container, R.style.MainCustomThemeFitted, R.layout.fragment_main_support_ticket );

        TextView subjectTV = (TextView) view.findViewById( R.id.subjectTV );
        ImageView statusIV = (ImageView) view.findViewById( R.id.statusIV );
        TextView statusTV = (TextView) view.findViewById( R.id.statusTV );
        Button answerB = (Button) view.findViewById( R.id.answerB );

        // The arguments must carry "requestId", "requestSubject" and "requestStatus"; the answer
        // fragment is later given this same bundle.
        Bundle bundle = this.getArguments();
        requestId = bundle.getString("requestId");
        subjectTV.setText( bundle.getString("requestSubject") );

        // Four statuses (new, open, pending, hold) get the not-solved icon, and solved and closed
        // get the solved icon; any other value leaves the label and icon from the layout
        // untouched.
        switch( bundle.getString("requestStatus") ) {
            case "new":
                statusTV.setText( R.string.text_support_request_status_new );
                statusIV.setImageDrawable( ContextCompat.getDrawable( getContext(), R.drawable.support_not_solved ) );
                break;
            case "open":
                statusTV.setText( R.string.text_support_request_status_open );
                statusIV.setImageDrawable( ContextCompat.getDrawable( getContext(), R.drawable.support_not_solved ) );
                break;
            case "pending":
                statusTV.setText( R.string.text_support_request_status_pending );
                statusIV.setImageDrawable( ContextCompat.getDrawable( getContext(), R.drawable.support_not_solved ) );
                break;
            case "hold":
                statusTV.setText( R.string.text_support_request_status_hold );
                statusIV.setImageDrawable( ContextCompat.getDrawable( getContext(), R.drawable.support_not_solved ) );
                break;
            case "solved":
                statusTV.setText( R.string.text_support_request_status_solved );
                statusIV.setImageDrawable( ContextCompat.getDrawable( getContext(), R.drawable.support_solved ) );
                break;
            case "closed":
                statusTV.setText( R.string.text_support_request_status_closed );
                statusIV.setImageDrawable( ContextCompat.getDrawable( getContext(), R.drawable.support_solved ) );
                answerB.setVisibility(View.GONE);
                break;
        }

        // The listener is attached for every status except closed, which already hid the button
        // above; for example, "solved" keeps a working answer button.
        if( !bundle.getString("requestStatus").equals("closed") ) {

            answerB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Fragment fragment = new SupportTicketAnswerFragment();
                    // Reusing the arguments bundle hands the answer screen the same requestId,
                    // subject and status.
                    fragment.setArguments(getArguments());
                    ((MainActivity) getActivity()).openFragment(fragment, "main_support_ticket_answer_fragment");
                }
            });

        }

        ListView commentLV = (ListView) view.findViewById(R.id.commentLV);

        // The adapter starts with no response, so the list shows zero rows until the first
        // successful fetch.
        commentAdapter = new CommentAdapter();
        commentLV.setAdapter( commentAdapter );

        return view;

    }

    /**
     * Each row is one comment from the last CommentsResponse, and its author is resolved through
     * users, a map from user id to User built from the same response.
     */
    private class CommentAdapter extends BaseAdapter {

        /**
         * Overwritten by every getView call; each background image task keeps its own reference to
         * its row's view instead.
         */
        ImageView userIV;
        HashMap<Long, User> users;
        CommentsResponse response;

        // Store the comments and index their users by id
        public void updateData(CommentsResponse response) {
            this.response = response;
            // The map is rebuilt on every update so no authors from an earlier response remain; if
            // two users share an id, the later one wins.
            this.users = new HashMap<>();
            for (User user: this.response.getUsers() ) {
                this.users.put( user.getId(), user );
            }

            // Makes the ListView call getCount and getView again with the new comments.
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // response is null before the first successful fetch, which gives an empty list.
            if (response != null) {
                return response.getComments().size();
            }
            return 0;
        }

        @Override
        public CommentResponse getItem(int position) {
            // Needs response to be set; the ListView only asks for positions below getCount, which
            // is 0 while response is null.
            return this.response.getComments().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CommentResponse comment = this.getItem( position );

            // inflate any views
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_line_support_comment, null);

            // The author is found by the comment's authorId in the map built by updateData.
            User user = users.get( comment.getAuthorId() );

            userIV = (ImageView) convertView.findViewById( R.id.userIV );
            // With a photo, the image is downloaded in the background; without one, the row gets
            // the own-user icon if the author's id equals the logged-in user's Zendesk id, and the
            // anonymous icon otherwise.
            if( user.getPhoto() != null ) {
                    new getUserImageAsyncTask( userIV, user ).execute( user.getPhoto().getContentUrl() );
            } else {
                Long loggedUserZendeskId = appManager.getLoggedUser().getZendeskId();
                // Objects.equals compares the Long values rather than the boxed objects; with no
                // Zendesk id for the logged-in user, the anonymous icon is used.
                if (loggedUserZendeskId != null && Objects.equals(loggedUserZendeskId, user.getId()) ) {
                    userIV.setImageDrawable( ContextCompat.getDrawable( getContext(), R.drawable.ticket_profile_user ) );
                } else {
                    userIV.setImageDrawable( ContextCompat.getDrawable( getContext(), R.drawable.ticket_profile_anonimous ) );
                }
            }

            TextView userTV = (TextView) convertView.findViewById( R.id.userTV );
            userTV.setText( user.getName() );

            // Comments by the logged-in user get a black name, and everyone else gets blue, which
            // is also the colour for every row when the logged-in user has no Zendesk id.
            Long loggedUserZendeskId = appManager.getLoggedUser().getZendeskId();
            if( loggedUserZendeskId != null ) {
                if (Objects.equals(loggedUserZendeskId, user.getId())) {
                    userTV.setTextColor( ContextCompat.getColor(getContext(), R.color.black));
                } else {
                    userTV.setTextColor( ContextCompat.getColor(getContext(), R.color.blue));
                }
            } else {
                userTV.setTextColor( ContextCompat.getColor(getContext(), R.color.blue));
            }

            // The same createdAt value is formatted twice, with the date pattern here and the hour
            // pattern below, both in the device's default locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat( getResources().getString(R.string.date_format_ddmmyyyy), Locale.getDefault() );
            TextView dateTV = (TextView) convertView.findViewById( R.id.dateTV );
            dateTV.setText( dateFormat.format(comment.getCreatedAt()) );

            dateFormat = new SimpleDateFormat( getResources().getString(R.string.date_format_hhmm), Locale.getDefault() );
            TextView hourTV = (TextView) convertView.findViewById( R.id.hourTV );
            hourTV.setText( dateFormat.format(comment.getCreatedAt()) );

            TextView commentTV = (TextView) convertView.findViewById( R.id.commentTV );
            commentTV.setText( comment.getBody() );

            return convertView;

        }

        /**
         * The download runs in doInBackground and the result is applied in onPostExecute; weak
         * references let the row view and user be collected while the download is still running.
         */
        private class getUserImageAsyncTask extends AsyncTask<String, String, Drawable> {
            private final WeakReference<ImageView> imageViewWeakReference;
            private final WeakReference<User> userWeakReference;

            public getUserImageAsyncTask(ImageView imageView, User user ) {
                // Use a WeakReference to ensure the ImageView can be garbage collected
                imageViewWeakReference = new WeakReference<>(imageView);
                userWeakReference = new WeakReference<>(user);
            }

            // Load the image in background.
            @Override
            protected Drawable doInBackground(String... params) {
                try {
                    // Any failure, such as a bad URL or a network error, becomes null, so
                    // onPostExecute falls back to an icon.
                    return DrawableUtil.drawableFromUrl( getContext(), params[0] );
                } catch (Exception e){
                    return null;
                }
            }

            // Once complete, see if ImageView is still around and set the drawable or a fallback.
            @Override
            protected void onPostExecute(Drawable drawable) {

                // A cancelled task is handled like a failed download.
                if (isCancelled()) {
                    drawable = null;
                }

                ImageView userIV = imageViewWeakReference.get();
                User user = userWeakReference.get();
                if (userIV != null) {
                    if (drawable != null) {
                        userIV.setImageDrawable( drawable );
                    } else {
                        // getContext is null once the fragment is detached; in that case the row
                        // is left unchanged.
                        if( getContext() != null ) {
                            Long loggedUserZendeskId = appManager.getLoggedUser().getZendeskId();
                            // user comes from a weak reference and may already be collected here,
                            // in which case the anonymous icon is shown.
                            if (loggedUserZendeskId != null && user != null && Objects.equals(loggedUserZendeskId, user.getId()) ) {
                                userIV.setImageDrawable( ContextCompat.getDrawable( getContext(), R.drawable.ticket_profile_user ) );
                            } else {
                                userIV.setImageDrawable( ContextCompat.getDrawable( getContext(), R.drawable.ticket_profile_anonimous ) );
                            }
                        }
                    }
                }
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The action bar is shown with the ticket title and the menu is hidden on every resume.
        showActionBar( true );
        setActionBarTitle( getResources().getString(R.string.title_ticket) );
        showMenu(false);
        // The comments are fetched again on every resume, and a successful result replaces the
        // whole adapter data set.
        ZendeskConfig.INSTANCE.provider().requestProvider().getComments( requestId, new ZendeskCallback<CommentsResponse>() {
            @Override
            public void onSuccess(CommentsResponse commentsResponse) {
                // Comments retrieved successfully
                commentAdapter.updateData( commentsResponse );
            }

            // On failure the list keeps whatever it showed before, or stays empty if nothing has
            // loaded yet.
            @Override
            public void onError( ErrorResponse errorResponse) {
                // Comments retrieval failed
            }
        });

    }

}
