/*
 * Shows the logged user's address in editable fields, lets the user choose a country and region
 * from chooser dialogs, and posts the address back through appManager. onCreateView binds the
 * views and starts fillCountries, which stores the country map and resolves the user's saved
 * country and region. onResume shows a loading dialog and calls getCustomer, whose success runs
 * showInfo to fill the fields and attach the click listeners. selectedCountry and selectedRegion
 * are shared by the countries callback, showInfo, both choosers and save, with blank placeholder
 * objects standing for no choice.
 */
package com.mivivio.support.controller.content.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mivivio.support.R;
import com.mivivio.support.controller._library.BaseActivity;
import com.mivivio.support.controller._library.menu.MenuFragment;
import com.mivivio.support.controller.app.AppCallback;
import com.mivivio.support.controller.app.AppCustomDialog;
import com.mivivio.support.model.Country;
import com.mivivio.support.model.Region;
import com.mivivio.support.model.RegionRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ProfileAddressFragment extends MenuFragment{

    //STATE
    private HashMap<String, Country> countries;
    //Selections
    private Country selectedCountry;
    /**
     * Paired with selectedCountry: every path that replaces the country with a blank one also
     * replaces this with a blank Region built from that country.
     */
    private Region selectedRegion;

    //UI
    private EditText nameET, lastNameET, companyET, phoneET, faxET;
    private EditText address1ET, address2ET, address3ET, address4ET, cityET, zipET;
    private TextView countryTV, regionTV;
    private Button saveB;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = getThemedView(inflater, container, R.style.MainCustomThemeFitted, R.layout.fragment_main_profile_address);
        //To set height adjustable when show keyboard
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //UI REFERENCE
        nameET = (EditText)rootView.findViewById(R.id.nameET);
        lastNameET = (EditText)rootView.findViewById(R.id.lastNameET);
        companyET = (EditText)rootView.findViewById(R.id.companyET);
        phoneET = (EditText)rootView.findViewById(R.id.phoneET);
        faxET = (EditText)rootView.findViewById(R.id.faxET);
        address1ET = (EditText)rootView.findViewById(R.id.address1ET);
        address2ET = (EditText)rootView.findViewById(R.id.address2ET);
        address3ET = (EditText)rootView.findViewById(R.id.address3ET);
        address4ET = (EditText)rootView.findViewById(R.id.address4ET);
        cityET = (EditText)rootView.findViewById(R.id.cityET);
        zipET = (EditText)rootView.findViewById(R.id.zipET);
        countryTV = (TextView)rootView.findViewById(R.id.countryTV);
        regionTV = (TextView)rootView.findViewById(R.id.regionTV);
        saveB = (Button)rootView.findViewById(R.id.saveB);

        //INITIALIZATION
        fillCountries();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        showActionBar(true);
        setActionBarTitle(getResources().getString(R.string.title_address));
        showMenu(false);

        AppCustomDialog.showLoadingMessage(getActivity());
        getCustomer();
    }

    //DATA
    //Get countries and regions
    private void fillCountries() {
        // Called from onCreateView, so it runs again each time the view is recreated and
        // overwrites both selections with the user's saved ones.
        appManager.getCountries(new AppCallback() {
            @Override
            public void countries(HashMap<String, Country> countries) {
                // Kept for the country chooser; the map is looked up by the user's saved country
                // id, so its keys are treated as country ids.
                ProfileAddressFragment.this.countries = countries;

                // Three cases: no saved country gives a blank country and region, a saved country
                // without a region gives a blank region tied to that country, and both saved looks
                // the region up by its server id.
                if (appManager.getLoggedUser().getA_country_id() != null) {
                    // This yields null when the id is missing from the map; the placeholders below
                    // stand in when showInfo has already run.
                    selectedCountry = ProfileAddressFragment.this.countries.get(appManager.getLoggedUser().getA_country_id());

                    if (appManager.getLoggedUser().getA_region_id() != null) {
                        selectedRegion = RegionRepository.findByServerId(appManager.getLoggedUser().getA_region_id());
                    } else {
                        selectedRegion = new Region(-1, "", selectedCountry);
                    }
                } else {
                    selectedCountry = new Country("-1", "");
                    selectedRegion = new Region(-1, "", selectedCountry);
                }
                // Covers a saved country id absent from the map and a region id the repository
                // does not find, so later code can call getServerId and getName without null
                // checks.
                if (selectedCountry == null) selectedCountry = new Country("-1", "");
                if (selectedRegion == null) selectedRegion = new Region(-1, "", selectedCountry);
            }

            @Override
            public void connectionError(String message) {
                // There is no retry here, so countries stays null and the country chooser then
                // offers only the blank entry.
                AppCustomDialog.showErrorMessage(getActivity(), message);
            }
        });
    }

    //ACTIONS
    //Get customer information
    private void getCustomer() {
        // Only the success path hides the loading dialog; the error paths show their own dialogs
        // instead.
        appManager.getCustomer(new AppCallback() {
            @Override
            public void ok() {
                //Fill the information
                showInfo();

                AppCustomDialog.hide();
            }

            @Override
            public void error(String message) {
                AppCustomDialog.showErrorMessage(getActivity(), message);
            }

            @Override
            public void connectionError(String message) {
                AppCustomDialog.showNoInternetMessage(getActivity(), message, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrying registers a fresh callback and repeats the whole request.
                        getCustomer();
                    }
                });
            }
        });
    }

    /**
     * Each user field is copied only when non-null, so a null field leaves whatever the EditText
     * already holds. This runs on every successful load, so each onResume refills the fields from
     * the user record and replaces unsaved edits in them.
     */
    private void showInfo() {
        if (appManager.getLoggedUser().getA_name() != null) {
            nameET.setText(appManager.getLoggedUser().getA_name());
        }

        if (appManager.getLoggedUser().getA_lastname() != null) {
            lastNameET.setText(appManager.getLoggedUser().getA_lastname());
        }

        if (appManager.getLoggedUser().getA_company() != null) {
            companyET.setText(appManager.getLoggedUser().getA_company());
        }

        if (appManager.getLoggedUser().getA_phone() != null) {
            phoneET.setText(appManager.getLoggedUser().getA_phone());
        }

        if (appManager.getLoggedUser().getA_fax() != null) {
            faxET.setText(appManager.getLoggedUser().getA_fax());
        }
        if (appManager.getLoggedUser().getA_address_1() != null) {
            address1ET.setText(appManager.getLoggedUser().getA_address_1());
        }
        if (appManager.getLoggedUser().getA_address_2() != null) {
            address2ET.setText(appManager.getLoggedUser().getA_address_2());
        }
        if (appManager.getLoggedUser().getA_address_3() != null) {
            address3ET.setText(appManager.getLoggedUser().getA_address_3());
        }
        if (appManager.getLoggedUser().getA_address_4() != null) {
            address4ET.setText(appManager.getLoggedUser().getA_address_4());
        }
        if (appManager.getLoggedUser().getA_city() != null) {
            cityET.setText(appManager.getLoggedUser().getA_city());
        }
        if (appManager.getLoggedUser().getA_zip() != null) {
            zipET.setText(appManager.getLoggedUser().getA_zip());
        }

        // Handles showInfo running while the selection is still unset; a blank region is created
        // with the blank country so the two stay paired.
        if (selectedCountry == null) {
            selectedCountry = new Country("-1", "");
            selectedRegion = new Region(-1, "", selectedCountry);
        }
        // The label is set only when the user has a saved country id; otherwise countryTV keeps
        // its current text, and empty text fails the save check.
        if (appManager.getLoggedUser().getA_country_id() != null) {
            countryTV.setText(selectedCountry.getName());
        }

        if (selectedRegion == null) {
            selectedRegion = new Region(-1, "", selectedCountry);
        }
        // The region label needs both saved ids, matching the case in fillCountries where a region
        // is looked up.
        if (appManager.getLoggedUser().getA_country_id() != null && appManager.getLoggedUser().getA_region_id() != null) {
            regionTV.setText(selectedRegion.getName());
        }

        //Listeners
        countryTV.setOnClickListener(countryClickListener);

        // Listeners are attached here rather than in onCreateView, so the choosers and the save
        // button do nothing until the first successful customer load; by then both selections are
        // non-null.
        regionTV.setOnClickListener(regionClickListener);

        saveB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Required are name, last name, phone, address 1, city, zip and both chooser
                // labels; company, fax and address 2 to 4 may be empty. The test is an exact empty
                // string, so a zip of a single space passes.
                if (!nameET.getText().toString().equals("") && !lastNameET.getText().toString().equals("") &&
                        !phoneET.getText().toString().equals("") && !address1ET.getText().toString().equals("") &&
                        !cityET.getText().toString().equals("") && !zipET.getText().toString().equals("") &&
                        !countryTV.getText().toString().equals("") && !regionTV.getText().toString().equals("")) {

                    save();
                } else {
                    AppCustomDialog.showErrorMessage(getActivity(), getResources().getString(R.string.text_fill_required));
                }
            }
        });
    }

    /**
     * Sends every field as typed plus the selected country and region server ids. Both selections
     * are non-null here because only the save listener set in showInfo calls this, after the null
     * replacement there; a connection error offers a retry that calls save again and rereads the
     * fields at that moment.
     */
    private void save() {
        ((BaseActivity) getActivity()).hideKeyboard();

        AppCustomDialog.showLoadingMessage(getActivity(), "Guardando");
        appManager.postAddress(nameET.getText().toString(), lastNameET.getText().toString(), companyET.getText().toString(),
                phoneET.getText().toString(), faxET.getText().toString(), address1ET.getText().toString(),
                address2ET.getText().toString(), address3ET.getText().toString(), address4ET.getText().toString(),
                cityET.getText().toString(), zipET.getText().toString(), selectedCountry.getServerId(), selectedRegion.getServerId(),
                new AppCallback() {
                    @Override
                    public void ok() {
                        AppCustomDialog.showOKMessage(getActivity(), getResources().getString(R.string.text_update_complete));
                    }

                    @Override
                    public void error(String message) {
                        AppCustomDialog.showErrorMessage(getActivity(), message);
                    }

                    @Override
                    public void connectionError(String message) {
                        AppCustomDialog.showNoInternetMessage(getActivity(), message, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                save();
                            }
                        });
                    }
                });
    }

    //LISTENERS
    View.OnClickListener countryClickListener = new View.OnClickListener() {
        // A new list and comparator are built per click, so countries loaded after showInfo still
        // appear.
        @Override
        public void onClick(View v) {
            // The chooser list is rebuilt on every click from the current countries map; before the
            // map loads it holds only the blank country.
            final ArrayList<Country> countryArrayList = new ArrayList<>();

            //Add empty country
            countryArrayList.add(new Country("-1", ""));

            //Put every country
            if (countries != null) for (HashMap.Entry<String, Country> entry : countries.entrySet()) {
                countryArrayList.add(entry.getValue());
            }

            //Sort array
            Collections.sort(countryArrayList, new Comparator<Country>() {
                @Override
                public int compare(Country lhs, Country rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });

            //Get position of country selection
            Integer initialPos = null;
            // The last matching index wins; with the blank country selected the blank entry at
            // index 0 matches, and if nothing matches initialPos is passed as null.
            for (int i = 0; i < countryArrayList.size(); i++) {
                if (selectedCountry != null && selectedCountry.getServerId().equals(countryArrayList.get(i).getServerId())) {
                    initialPos = i;
                }
            }

            //Show dialog
            AppCustomDialog.showCountriesChooser(getActivity(), countryArrayList, initialPos, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Computed before selectedCountry is reassigned, because afterwards the
                    // comparison would always be equal.
                    boolean otherCountry = !selectedCountry.getServerId().equals(countryArrayList.get(position).getServerId());
                    selectedCountry = countryArrayList.get(position);
                    countryTV.setText(countryArrayList.get(position).getName());

                    // Picking the blank country or another one resets the region to a blank one.
                    // Picking the same country again leaves the region selection and its text.
                    if (otherCountry || selectedCountry.getServerId().equals("-1")) {
                        selectedRegion = new Region(-1, "", selectedCountry);
                        regionTV.setText(selectedRegion.getName());
                    }

                    AppCustomDialog.hide();
                }
            });
        }
    };

    /**
     * Opens nothing while the selected country's server id is "-1" and shows an error asking for a
     * country first.
     */
    View.OnClickListener regionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectedCountry.getServerId().equals("-1")) {
                AppCustomDialog.showErrorMessage(getActivity(), getResources().getString(R.string.text_error_select_country));
            } else {
                final ArrayList<Region> regionArrayList = new ArrayList<>();

                //Add empty region
                regionArrayList.add(new Region(-1, "", selectedCountry));

                //Put every region
                for (Region region : selectedCountry.regions()) {
                    // The list comes from selectedCountry.regions(), so it always reflects the
                    // country chosen at the moment of the click.
                    regionArrayList.add(region);
                }

                //Sort array
                Collections.sort(regionArrayList, new Comparator<Region>() {
                    // Same ordering as the country chooser, placing the blank region before every
                    // region with a non-empty name.
                    @Override
                    public int compare(Region lhs, Region rhs) {
                        return lhs.getName().compareToIgnoreCase(rhs.getName());
                    }
                });

                //Get position of region selection
                Integer initialPos = null;
                for (int i = 0; i < regionArrayList.size(); i++) {
                    // Matches on server id, so a blank selection lands on the blank entry and an
                    // unlisted region leaves initialPos null.
                    if (selectedRegion != null && selectedRegion.getServerId() == regionArrayList.get(i).getServerId()) {
                        initialPos = i;
                    }
                }

                //Show dialog
                AppCustomDialog.showRegionsChooser(getActivity(), regionArrayList, initialPos, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Choosing the blank entry sets regionTV to empty text, which the save
                        // check then rejects.
                        selectedRegion = regionArrayList.get(position);
                        regionTV.setText(regionArrayList.get(position).getName());

                        AppCustomDialog.hide();
                    }
                });
            }
        }
    };
}
