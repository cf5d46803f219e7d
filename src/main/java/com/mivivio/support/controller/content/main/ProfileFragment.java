/*
 * Shows the logged-in customer's profile as an editable form, loads it from appManager and posts
 * the edited values back. onCreateView binds the widgets, sets up the newsletter link and logout,
 * then calls getCustomer. Its ok callback copies the stored sex into selectedGender and calls
 * showInfo, which fills the widgets and attaches the date, gender, navigation and save listeners.
 * The fields calendar and selectedGender hold the birth date and gender between those pickers and
 * save, because neither value lives in an editable widget. Save checks the required fields and the
 * email format before calling postCustomer.
 */
package com.mivivio.support.controller.content.main;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.Patterns;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mivivio.support.R;
import com.mivivio.support.controller._library.BaseActivity;
import com.mivivio.support.controller._library.dialog.FixedHoloDatePickerDialog;
import com.mivivio.support.controller._library.menu.MenuFragment;
import com.mivivio.support.controller._library.util.DateUtil;
import com.mivivio.support.controller._library.util.StringUtil;
import com.mivivio.support.controller.app.AppCallback;
import com.mivivio.support.controller.app.AppCustomDialog;
import com.mivivio.support.model.Customer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class ProfileFragment extends MenuFragment {

    private EditText nameET, lastNameET, emailET, nifET;
    private TextView birthDateTV, sexTV;
    private CheckBox newsletterCB;
    private Button addressB, passwordB, saveB;
    /**
     * Birth date behind birthDateTV, set from the loaded customer or from the picker and passed to
     * postCustomer as is, so it may be null.
     */
    private Calendar calendar;
    /**
     * Three-state gender: null for none, true for male and false for female, matching the labels
     * showInfo writes and the chooser positions 0, 1 and 2.
     */
    private Boolean selectedGender;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = getThemedView(inflater, container, R.style.MainCustomThemeFitted, R.layout.fragment_main_profile);

        // ADJUST_RESIZE makes the window shrink when the soft keyboard opens, so the lower fields
        // and buttons can still be reached while typing.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        nameET = (EditText) view.findViewById(R.id.nameET);
        lastNameET = (EditText) view.findViewById(R.id.lastNameET);
        emailET = (EditText) view.findViewById(R.id.emailET);
        birthDateTV = (TextView) view.findViewById(R.id.birthDateTV);
        sexTV = (TextView) view.findViewById(R.id.sexTV);
        nifET = (EditText) view.findViewById(R.id.nifET);
        newsletterCB = (CheckBox) view.findViewById(R.id.newsletterCB);
        TextView newsletterTV = (TextView) view.findViewById(R.id.newsletterTV);
        addressB = (Button) view.findViewById(R.id.addressB);
        passwordB = (Button) view.findViewById(R.id.passwordB);
        saveB = (Button) view.findViewById(R.id.saveB);
        Button logoutB = (Button) view.findViewById(R.id.logoutB);

        // Builds the newsletter label with StringUtil from the full text, the part of it to colour
        // and the blue colour resource.
        newsletterTV.setText(StringUtil.makeSectionOfTextColored(new SpannableStringBuilder(),
                getString(R.string.text_register_newsletter),
                new String[] {getString(R.string.text_register_newsletter_colored)},
                ContextCompat.getColor(getActivity().getApplicationContext(), R.color.blue)));

        newsletterTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click can arrive after the fragment has left its activity, and startActivity
                // would then throw, so the page is opened only while attached.
                if (getActivity() != null) {
                    // ACTION_VIEW with a web URI hands the page to whatever browser the device
                    // resolves.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.shop.example/pages/clausulas-envio-app"));
                    startActivity(browserIntent);
                }
            }
        });

        logoutB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        // Loaded once per view, so a resume (back from the newsletter page, say) keeps unsaved edits.
        getCustomer();

        return view;
    }

    // -----------------------------------------------
    // Events
    // -----------------------------------------------

    private void logout() {
        appManager.logout();
    }

    // -----------------------------------------------
    // Activity events
    // -----------------------------------------------

    @Override
    public void onResume() {
        super.onResume();

        // The title is set here rather than once at creation, so it comes back each time this
        // screen is shown again, for example after the address or password screens.
        setActionBarTitle(getResources().getString(R.string.title_profile));
    }

    // -----------------------------------------------
    // GET / POST
    // -----------------------------------------------

    private void getCustomer() {

        // The ok path hides this dialog; the error and connection-error paths show a message
        // dialog and do not call hide.
        AppCustomDialog.showLoadingMessage(getActivity());

        appManager.getCustomer(new AppCallback() {
            @Override
            public void ok() {

                // Must run before showInfo, which reads selectedGender to set the gender label.
                selectedGender = appManager.getLoggedUser().getSex();

                showInfo();

                AppCustomDialog.hide();
            }

            @Override
            public void error(String error) {
                AppCustomDialog.showErrorMessage(getActivity(), error);
            }

            @Override
            public void connectionError(String error) {
                AppCustomDialog.showNoInternetMessage(getActivity(), error, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrying goes back through getCustomer, so the loading dialog appears
                        // again and the whole profile is fetched again.
                        getCustomer();
                    }
                });
            }
        });
    }

    /**
     * Runs after each successful load and overwrites every field it sets. The listeners it
     * attaches read calendar and selectedGender when clicked, not when attached.
     */
    private void showInfo() {

        nameET.setText(appManager.getLoggedUser().getName());
        lastNameET.setText(appManager.getLoggedUser().getLastname());
        emailET.setText(appManager.getLoggedUser().getEmail());

        // The picker callbacks assign a new GregorianCalendar to this field instead of changing
        // this object. When no date is stored, birthDateTV keeps the text it already has.
        calendar = appManager.getLoggedUser().getBirthDate();
        if (calendar != null) {
            birthDateTV.setText(DateUtil.dateToString(calendar, getResources().getString(R.string.date_format_ddmmyyyy)));
        }

        birthDateTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set initial date
                if (calendar == null) {
                    // With no stored date, the picker opens on today.
                    calendar = Calendar.getInstance();
                }

                // Only API 24 uses FixedHoloDatePickerDialog. Any exception while building or
                // showing it is printed and no picker appears.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                    try {
                        FixedHoloDatePickerDialog dialog = new FixedHoloDatePickerDialog(new ContextThemeWrapper(getContext(), R.style.MainDialogTheme), new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                                // DatePicker months start at zero, as GregorianCalendar expects,
                                // so 15 March 1990 arrives as (1990, 2, 15) and is stored
                                // unchanged.
                                calendar = new GregorianCalendar(year, month, dayOfMonth);
                                birthDateTV.setText(DateUtil.dateToString(calendar, getResources().getString(R.string.date_format_ddmmyyyy)));
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                        dialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    DatePickerDialog dialog = new DatePickerDialog(getActivity(), R.style.MainDialogTheme, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            calendar = new GregorianCalendar(year, month, dayOfMonth);
                            birthDateTV.setText(DateUtil.dateToString(calendar, getResources().getString(R.string.date_format_ddmmyyyy)));
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

                    // Other API levels get the platform dialog in spinner mode, with the calendar
                    // view turned off.
                    dialog.getDatePicker().setCalendarViewShown(false);
                    dialog.getDatePicker().setSpinnersShown(true);

                    dialog.show();
                }
            }
        });

        // Sex
        if (selectedGender == null) {
            sexTV.setText("");
        } else {
            if (selectedGender) {
                sexTV.setText(R.string.text_gender_male);
            } else {
                sexTV.setText(R.string.text_gender_female);
            }
        }

        sexTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // List order is the contract with the index mapping below and the switch in
                // onItemClick: 0 is no gender, 1 is male, 2 is female.
                final ArrayList<String> genderArrayList = new ArrayList<String>();
                genderArrayList.add("");
                genderArrayList.add(getResources().getString(R.string.text_gender_male));
                genderArrayList.add(getResources().getString(R.string.text_gender_female));

                // Preselects the current choice, e.g. selectedGender false gives index 2.
                Integer index = null;
                if (selectedGender == null) {
                    index = 0;
                } else if (selectedGender) {
                    index = 1;
                } else {
                    index = 2;
                }

                AppCustomDialog.showGenderChooser(
                        getActivity(), genderArrayList , index, new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                switch (position) {
                                    case 0: selectedGender = null; break;
                                    case 1: selectedGender = true; break;
                                    case 2: selectedGender = false; break;
                                }

                                // Uses the same list the chooser showed, so position 0 writes the
                                // empty label and clears the field visually.
                                sexTV.setText(genderArrayList.get(position));

                                AppCustomDialog.hide();
                            }
                        }
                );
            }
        });

        // A null NIF leaves the field's existing text rather than writing null.
        if (appManager.getLoggedUser().getNif() != null) {
            nifET.setText(appManager.getLoggedUser().getNif());
        }

        // getNewsletter is a nullable Boolean; unboxing null for setChecked would throw, so a null
        // value leaves the checkbox as it is.
        if (appManager.getLoggedUser().getNewsletter() != null) {
            newsletterCB.setChecked(appManager.getLoggedUser().getNewsletter());
        }

        // Both navigation buttons cast the host to MainActivity, so this fragment must be hosted
        // by a MainActivity.
        addressB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).openFragment(new ProfileAddressFragment(), "main_profile_address_fragment");
            }
        });

        passwordB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).openFragment(new ProfilePasswordChangeFragment(), "main_profile_change_password_fragment");
            }
        });

        saveB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Name, last name and email count as missing only when exactly empty; a value of
                // spaces passes. The email format is checked only after all three are present, and
                // save runs only if both checks pass.
                if (nameET.getText().toString().equals("") || lastNameET.getText().toString().equals("") || emailET.getText().toString().equals("")) {
                    AppCustomDialog.showErrorMessage(getActivity(), getResources().getString(R.string.text_fill_required));
                } else {
                    if (!Patterns.EMAIL_ADDRESS.matcher(emailET.getText().toString()).matches()) {
                        AppCustomDialog.showErrorMessage(getActivity(), getContext().getString(R.string.text_magento_register_validation_email));
                    } else {
                        save();
                    }
                }
            }
        });
    }

    /**
     * Posts only when appManager still has a logged user. GDPR acceptance and date are copied from
     * that stored customer unchanged, since the form has no field for them.
     */
    private void save() {
        ((BaseActivity)getActivity()).hideKeyboard();

        AppCustomDialog.showLoadingMessage(getActivity(), getResources().getString(R.string.text_saving));

        Customer customer = appManager.getLoggedUser();
        if (customer != null) {

            appManager.postCustomer(
                    nameET.getText().toString(),
                    lastNameET.getText().toString(),
                    emailET.getText().toString(),
                    calendar,
                    selectedGender,
                    nifET.getText().toString(),
                    newsletterCB.isChecked(),
                    customer.getGdprAccepted(),
                    customer.getGdprDate(), new AppCallback() {
                        @Override
                        public void ok() {

                            // Success only shows a message; the form stays open with the values
                            // just sent.
                            AppCustomDialog.showOKMessage(getActivity(), getResources().getString(R.string.text_update_complete));
                        }

                        @Override
                        public void error(String error) {
                            AppCustomDialog.showErrorMessage(getActivity(), error);
                        }

                        @Override
                        public void connectionError(String error) {
                            AppCustomDialog.showNoInternetMessage(getActivity(), error, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Retrying calls save again, so it reads whatever the fields
                                    // hold at that moment.
                                    save();
                                }
                            });
                        }
                    });
        }
    }
}
