/*
 * A form for adding a reply to an existing Zendesk request. The header shows the subject and
 * status taken from the "requestSubject" and "requestStatus" arguments set by the opening screen.
 * The send button is turned on or off as the text field changes, and pressing it runs
 * answerTicket. That method posts the typed text as an end-user comment to the request named by
 * the "requestId" argument. After a success a confirmation dialog appears, and cancelling it
 * returns to the previous screen. A network failure shows the no-internet dialog and any other
 * failure shows its reason.
 */
package com.mivivio.support.controller.content.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mivivio.support.R;
import com.mivivio.support.controller._library.menu.MenuFragment;
import com.mivivio.support.controller.app.AppCustomDialog;
import com.zendesk.sdk.model.request.Comment;
import com.zendesk.sdk.model.request.EndUserComment;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

public class SupportTicketAnswerFragment extends MenuFragment {

    /**
     * Fields rather than locals because the text watcher, the click handler and answerTicket all
     * read them after onCreateView returns.
     */
    EditText descriptionET;
    Button sendTicketB;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // MAIN
        View mainView = getThemedView(inflater, container, R.style.MainCustomThemeFitted, R.layout.fragment_main_support_ticket_answer);

        // 1. HEAD
        TextView subjectTV = mainView.findViewById(R.id.subjectTV);
        ImageView statusIV = mainView.findViewById(R.id.statusIV);
        TextView statusTV = mainView.findViewById(R.id.statusTV);

        // All three argument keys must be present. A null status string here would make the switch
        // throw.
        Bundle bundle = getArguments();

        subjectTV.setText(bundle.getString("requestSubject"));
        // Uses the same status-to-label and status-to-icon mapping as the ticket list rows. A
        // status outside the six cases leaves the layout defaults in place.
        switch (bundle.getString("requestStatus")) {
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
        
        // 2. SEND ANSWER
        // GET DATAs
        descriptionET = mainView.findViewById(R.id.descriptionET);
        sendTicketB = mainView.findViewById(R.id.sendTicketB);

        // Listeners
        TextWatcher descriptionTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable e) {
                // Reads the field's whole current text rather than the Editable argument. Any
                // non-empty content, even spaces only, enables sending, and clearing the field
                // disables it again.
                if (!descriptionET.getText().toString().equals("")) {
                    sendTicketB.setEnabled(true);
                } else {
                    sendTicketB.setEnabled(false);
                }
            }
        };
        descriptionET.addTextChangedListener(descriptionTextWatcher);

        sendTicketB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                answerTicket();
            }
        });

        return mainView;
    }

    private void answerTicket() {
        // The sending dialog stays up until the callback replaces it with the confirmation,
        // no-internet or error dialog.
        AppCustomDialog.showSendingMessage(getActivity());

        // Create new Comment
        final EndUserComment endUserComment = new EndUserComment();
        // The comment text is read when the button is pressed, so later edits do not change a
        // reply already sent.
        endUserComment.setValue(descriptionET.getText().toString());

        Bundle bundle = getArguments();

        // Send new Comment
        ZendeskConfig.INSTANCE.provider().requestProvider().addComment(bundle.getString("requestId"), endUserComment,
                new ZendeskCallback<Comment>() {
                    @Override
                    public void onSuccess(Comment comment) {
                        // Navigation waits for the user to cancel the confirmation dialog rather
                        // than happening immediately on success.
                        AppCustomDialog.showSendedMessage(getActivity(), new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                AppCustomDialog.hide();
                                // Pops back to the screen that opened this form once the
                                // confirmation is dismissed.
                                getActivity().onBackPressed();
                            }
                        });
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        // Only a network failure gets the no-internet dialog, and it is given no
                        // retry listener. Any other failure shows the server's reason text.
                        if (errorResponse.isNetworkError()) {
                            AppCustomDialog.showNoInternetMessage(getActivity(), null);
                        } else {
                            AppCustomDialog.showErrorMessage(getActivity(), errorResponse.getReason());
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Title
        showActionBar(true);
        // The title and menu are set on every resume, so they are restored when returning to this
        // form from another screen.
        setActionBarTitle(getResources().getString(R.string.title_ticket_answer));
        // The menu is hidden while replying. The line after it sets the activity window to resize
        // for the on-screen keyboard instead of panning.
        showMenu(false);

        // Set Adjustresize
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
