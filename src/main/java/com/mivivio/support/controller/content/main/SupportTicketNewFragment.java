/*
 * Lets the user write and send a new support request. onCreateView shows today's date and uses one
 * text watcher to enable the send button only while both subject and description are non-empty. A
 * click shows a sending dialog and calls sendTicket. sendTicket calls send and, while send returns
 * false and the fragment is still added, schedules itself again after DateUtil.SECOND_TIME. send
 * adds a block of device details to the description and submits a CreateRequest through the
 * Zendesk request provider; the callback then shows either a success dialog that navigates back or
 * an error dialog.
 */
package com.mivivio.support.controller.content.main;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivio.support.R;
import com.mivivio.support.controller._library.menu.MenuFragment;
import com.mivivio.support.controller._library.util.ContentProviderUtil;
import com.mivivio.support.controller._library.util.DateUtil;
import com.mivivio.support.controller.app.AppCustomDialog;
import com.mivivio.support.controller.app.AppUtil;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SupportTicketNewFragment extends MenuFragment {

    /**
     * Kept as fields because the text watcher and send read them after onCreateView has returned.
     */
    TextView dateTV;
    EditText subjectET;
    EditText descriptionET;
    Button sendTicketB;

    @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = getThemedView(inflater, container, R.style.MainCustomThemeFitted, R.layout.fragment_main_support_ticket_new );

        dateTV = (TextView) view.findViewById( R.id.dateTV );
        SimpleDateFormat dateFormat = new SimpleDateFormat( getResources().getString(R.string.date_format_ddmmyyyy), Locale.getDefault() );
        // The date shown is the current day, formatted with the pattern from the string resources.
        dateTV.setText( dateFormat.format(new Date()) );
        subjectET = (EditText) view.findViewById( R.id.subjectET );
        descriptionET = (EditText) view.findViewById( R.id.descriptionET );

        sendTicketB = (Button) view.findViewById( R.id.sendTicketB );

        // One watcher is shared by both fields and always checks both, whichever field changed;
        // for example, subject "Wifi" with an empty description disables the button.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if( subjectET.getText().toString().equals("") ||
                        descriptionET.getText().toString().equals("") ) {
                    sendTicketB.setEnabled( false );
                } else {
                    sendTicketB.setEnabled( true );
                }
            }
        };

        subjectET.addTextChangedListener( textWatcher );
        descriptionET.addTextChangedListener( textWatcher );

        sendTicketB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sending dialog is shown once, before the first attempt, and not again on
                // retries.
                AppCustomDialog.showSendingMessage( getActivity() );
                sendTicket();
            }
        });

        return view;

    }

    /**
     * Retries send once a second until it returns true; there is no limit, so if the serial number
     * never arrives this loop keeps running until the fragment is removed.
     */
    public void sendTicket() {
        // send returns false only when the serial number is not yet available; the isAdded check
        // stops the retries once the fragment leaves its activity.
        if( isAdded() && ! send() ) {
            // The no-argument Handler posts to the looper of the current thread, which here is the
            // thread that handled the click.
            Handler handler = new Handler();
            handler.postDelayed( new Runnable() {
                @Override
                public void run() {
                    sendTicket();
                }
            }, DateUtil.SECOND_TIME);
        }
    }

    private boolean send() {

        // add device data
        String fwVersion = AppUtil.getProductFirmware( getContext() );

        String serialNumber;
        // When the content provider is installed, the serial number must come from it, and an
        // empty or null value postpones sending; otherwise the AppUtil value is used as it is.
        if( ContentProviderUtil.isContentProviderInstalled( getContext() ) ) {
            serialNumber = ContentProviderUtil.getDeviceSerialNumber(getContext());
            if( serialNumber == null || serialNumber.isEmpty() ) {
                // Serial number not available yet, retry later
                return false;
            }
        } else {
            serialNumber = AppUtil.getSerialNumber( getContext() );
        }

        // The user's text is followed by a block between "-------" lines, one "Label: value" line
        // each for model, board, firmware, serial number, Android version and app version.
        String description = descriptionET.getText().toString() + "\n";
        description = description + "-------";
        description = description + "\nModel: " + Build.BRAND + " " + Build.MODEL;
        description = description + "\nBoard: " + Build.BOARD;
        description = description + "\nFW version: " + fwVersion;
        description = description + "\nSerial number: " + serialNumber;
        description = description + "\nAndroid version: " + Build.VERSION.RELEASE;
        description = description + "\nApp version: " + AppUtil.getAppVersion( getContext() );
        description = description + "\n-------";

        RequestProvider provider = ZendeskConfig.INSTANCE.provider().requestProvider();
        CreateRequest request = new CreateRequest();

        request.setSubject( subjectET.getText().toString() );
        request.setDescription( description );
        // createRequest is asynchronous, and send returns true as soon as it is called, so the
        // retry loop ends whether or not the request later succeeds.
        provider.createRequest(request, new ZendeskCallback<CreateRequest>() {
            @Override
            public void onSuccess( CreateRequest result) {
                // Dismissing the success dialog hides it and goes back from this screen.
                AppCustomDialog.showSendedMessage( getActivity(), new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        AppCustomDialog.hide();
                        getActivity().onBackPressed();
                    }
                });
            }
            @Override
            public void onError( ErrorResponse error) {
                // Network errors get the no-internet message; any other error shows the reason
                // from the Zendesk response.
                if( error.isNetworkError() ) {
                    AppCustomDialog.showNoInternetMessage( getActivity(), null );
                } else {
                    AppCustomDialog.showErrorMessage( getActivity(), error.getReason() );
                }
            }
        });

        return true;

    }

    @Override
    public void onResume() {
        super.onResume();
        showActionBar( true );
        setActionBarTitle( getContext().getString(R.string.title_ticket_new) );
        showMenu(false);
        // Resize mode shrinks the window when the keyboard opens, so the form fields stay
        // reachable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

}
