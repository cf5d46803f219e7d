/*
 * Keeps one manager per application context and sends the customer's account calls to the API
 * through ApiConnManager. Each answer goes through ApiCallback, which tells connection failures,
 * refusals and accepted answers apart. CustomerCallback then saves the returned customer with
 * saveCustomer before it reports success. The signed-in customer is found through the "loggedId"
 * preference, which login sets and logout removes, so getLoggedUser, getCustomerParams,
 * postCustomerApi and initializeZendesk all need login to have run first. The open and
 * customerInfoAsk flags are shared with the screens but live only in memory, so they start false
 * in a new process.
 */
package com.mivivio.support.controller.app;

import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.mivivio.support.R;
import com.mivivio.support.controller._library.connection.ConnCallback;
import com.mivivio.support.controller._library.connection.ConnManager;
import com.mivivio.support.controller._library.util.DateUtil;
import com.mivivio.support.controller._library.util.SharedPreferencesUtil;
import com.mivivio.support.controller.app.manager.ApiConnManager;
import com.mivivio.support.controller.content.start.WelcomeActivity;
import com.mivivio.support.model.Country;
import com.mivivio.support.model.CountryRepository;
import com.mivivio.support.model.Customer;
import com.mivivio.support.model.CustomerRepository;
import com.mivivio.support.model.Region;
import com.mivivio.support.model.RegionRepository;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.request.User;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide state and the customer's account calls: sign-in, profile, password, address,
 * countries, logout, Zendesk identity and the background worker.
 */
public class AppManager {

    /**
     * Replaced whenever getInstance receives a context whose application context differs from the
     * stored one.
     */
    private static AppManager instance;

    private final Context context;
    /**
     * NotificationActivity reads this to choose between broadcasting a ticket to a running
     * MainActivity and starting MainActivity.
     */
    private boolean open = false;
    /**
     * Logout resets this to false, so it does not carry over to the next sign-in.
     */
    private boolean customerInfoAsk = false;

    private AppManager(Context context) {
        this.context = context;
    }

    /**
     * A new application context (a new process) gets a new manager.
     */
    public static synchronized AppManager getInstance(Context context) {
        // The application context is stored rather than the caller's context, so the static field
        // never holds an activity, and any context of the same process reuses the same manager.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isCustomerInfoAsk() {
        return customerInfoAsk;
    }

    public void setCustomerInfoAsk(boolean customerInfoAsk) {
        this.customerInfoAsk = customerInfoAsk;
    }

    /**
     * The customer whose server id is stored under "loggedId", or null when nobody is signed in.
     */
    public Customer getLoggedUser() {
        if (!SharedPreferencesUtil.contains(context, "loggedId")) {
            return null;
        }
        // The value is read back as an Integer, matching the int server id that login stores. The
        // lookup goes to the local store.
        return CustomerRepository.findByServerId((Integer) SharedPreferencesUtil.get(context, "loggedId", 0));
    }

    // -----------------------------------------------
    // Background
    // -----------------------------------------------

    /**
     * Enqueues the periodic worker that runs AppServiceWork with the given flag.
     */
    public void startAppServiceWorker(int flag, ExistingPeriodicWorkPolicy policy) {
        // The worker repeats every CYCLE_ALARM_FRECUENCY milliseconds. The flag travels as input
        // data under "flag", and AppServiceWorker reads it back with a default of 0.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(AppServiceWorker.class, AppParameters.CYCLE_ALARM_FRECUENCY, TimeUnit.MILLISECONDS)
                .setInputData(new Data.Builder().putInt("flag", flag).build())
                .build();
        // Because the work has a unique name, repeated calls do not add a second schedule; the
        // policy decides whether the existing one is kept or replaced. For example, KEEP leaves
        // the old flag in force.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("AppServiceWork", policy, request);
    }

    /**
     * Tells the API that the locally registered device now has the vendor's token; the local id
     * is dropped once the API accepts it.
     */
    public void postDuplicatedRegister(String oldDeviceId, String deviceId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("old_device_token", oldDeviceId);
        params.put("new_device_token", deviceId);
        new ApiConnManager(context).post("register/duplicated", params, new ConnCallback() {
            @Override
            public void callback(int status, HashMap<String, String> params, JSONObject response) {
                // Only an "ok" result clears "deviceId", so after a failure the old id stays
                // stored and the call can be sent again.
                if (status == ConnManager.API_OK && "ok".equals(response.optString("result"))) {
                    SharedPreferencesUtil.remove(context, "deviceId");
                }
            }
        });
    }

    /**
     * Links the signed-in customer to this device in the API.
     */
    public void postCustomerApi() {
        Customer customer = getLoggedUser();
        if (customer == null) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("customer_id", String.valueOf(customer.getServerId()));
        new ApiConnManager(context).post("customer/device", params, new ConnCallback() {
            @Override
            public void callback(int status, HashMap<String, String> params, JSONObject response) {
                if (status == ConnManager.API_OK && "ok".equals(response.optString("result"))) {
                    // Login and logout reset this flag to false, so each new customer is linked to
                    // the device again.
                    SharedPreferencesUtil.put(context, "customerSavedInServer", true);
                }
            }
        });
    }

    public void getAppPreferences(ConnCallback connCallback) {
        // The empty map still gets device_token inside ApiConnManager.get. The raw answer goes
        // straight to the caller, without ApiCallback's checks.
        new ApiConnManager(context).get("preferences", new HashMap<String, String>(), connCallback);
    }

    public void getZendeskCategory(ConnCallback connCallback) {
        new ApiConnManager(context).get("zendesk/category", new HashMap<String, String>(), connCallback);
    }

    /**
     * Sets the Zendesk identity to the signed-in customer and stores the Zendesk user id, which
     * marks the customer's own comments.
     */
    public void initializeZendesk(final AppCallback appCallback) {
        final Customer customer = getLoggedUser();
        // When nobody is signed in the method returns without calling appCallback at all.
        if (customer == null) return;
        ZendeskConfig.INSTANCE.init(context);
        ZendeskConfig.INSTANCE.setIdentity(new AnonymousIdentity.Builder()
                .withNameIdentifier(customer.getName() + " " + customer.getLastname())
                .withEmailIdentifier(customer.getEmail())
                .build());
        // The lookup uses the identity set just above, so setIdentity has to run first.
        ZendeskConfig.INSTANCE.provider().userProvider().getUser(new ZendeskCallback<User>() {
            @Override
            public void onSuccess(User user) {
                customer.setZendeskId(user.getId());
                customer.save();
                appCallback.ok();
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                // A Zendesk failure reaches the caller as a plain error, not as a connectionError.
                appCallback.error(errorResponse.getReason());
            }
        });
    }

    // -----------------------------------------------
    // Customer
    // -----------------------------------------------

    public void login(String email, String password, final AppCallback appCallback) {
        HashMap<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        // CustomerCallback saves the returned customer before customer(Customer) runs, so the
        // server id already exists locally when loggedId points to it.
        new ApiConnManager(context).post("login", params, new CustomerCallback(appCallback) {
            @Override
            void customer(Customer customer) {
                // From here on, getLoggedUser returns this customer. customerSavedInServer goes
                // back to false until postCustomerApi links the new customer to the device.
                SharedPreferencesUtil.put(context, "loggedId", customer.getServerId());
                SharedPreferencesUtil.put(context, "customerSavedInServer", false);
                // Zendesk setup runs in the background with a callback that overrides nothing, and
                // ok() below does not wait for it.
                initializeZendesk(new AppCallback() {
                });
                appCallback.ok();
            }
        });
    }

    /**
     * Removes the stored customer and shows the sign-in screen.
     */
    public void logout() {
        // The local row is deleted before loggedId is removed, because getLoggedUser needs
        // loggedId to find it.
        Customer customer = getLoggedUser();
        if (customer != null) {
            customer.delete();
        }
        SharedPreferencesUtil.remove(context, "loggedId");
        SharedPreferencesUtil.put(context, "customerSavedInServer", false);
        customerInfoAsk = false;
        AppCustomDialog.hide();
        Intent intent = new Intent(context, WelcomeActivity.class);
        // NEW_TASK is required because the manager holds the application context, not an activity.
        // CLEAR_TASK drops the signed-out customer's screens so that back cannot reach them.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    public void getCustomer(AppCallback appCallback) {
        // getCustomerParams sends an empty customer_id when nobody is signed in.
        new ApiConnManager(context).get("customer", getCustomerParams(), new CustomerCallback(appCallback));
    }

    public void postCustomer(String name, String lastname, String email, Calendar birthDate, Boolean sex, String nif,
                             boolean newsletter, Boolean gdprAccepted, Calendar gdprDate, AppCallback appCallback) {
        HashMap<String, String> params = getCustomerParams();
        params.put("name", name);
        params.put("lastname", lastname);
        params.put("email", email);
        // Optional values are sent as empty strings. A null birth date or null sex gives "", sex
        // true gives "1" and false gives "0", and a null gdprAccepted counts as not accepted and
        // gives "0".
        params.put("birth_date", birthDate == null ? "" : DateUtil.dateToString(birthDate, "yyyy-MM-dd"));
        params.put("sex", sex == null ? "" : (sex ? "1" : "0"));
        params.put("nif", nif);
        params.put("newsletter", newsletter ? "1" : "0");
        params.put("gdpr_accepted", Boolean.TRUE.equals(gdprAccepted) ? "1" : "0");
        // Unlike the birth date, the GDPR date keeps the time, in the same pattern saveCustomer
        // reads it back with.
        params.put("gdpr_date", gdprDate == null ? "" : DateUtil.dateToString(gdprDate, "yyyy-MM-dd HH:mm:ss"));
        new ApiConnManager(context).post("customer", params, new CustomerCallback(appCallback));
    }

    public void postNewPassword(String password, String newPassword, AppCallback appCallback) {
        HashMap<String, String> params = getCustomerParams();
        params.put("password", password);
        params.put("new_password", newPassword);
        // An accepted answer must contain a "customer" object; without one, getJSONObject throws
        // and the caller receives error with the exception message.
        new ApiConnManager(context).post("customer/password", params, new CustomerCallback(appCallback));
    }

    public void postAddress(String name, String lastname, String company, String phone, String fax,
                            String address1, String address2, String address3, String address4,
                            String city, String zip, String countryId, int regionId, AppCallback appCallback) {
        HashMap<String, String> params = getCustomerParams();
        params.put("name", name);
        params.put("lastname", lastname);
        params.put("company", company);
        params.put("phone", phone);
        params.put("fax", fax);
        params.put("address_1", address1);
        params.put("address_2", address2);
        params.put("address_3", address3);
        params.put("address_4", address4);
        params.put("city", city);
        params.put("zip", zip);
        params.put("country_id", countryId);
        params.put("region_id", String.valueOf(regionId));
        new ApiConnManager(context).post("customer/address", params, new CustomerCallback(appCallback));
    }

    /**
     * Stores the API's countries and regions in place of the old ones and hands them on by
     * country server id.
     */
    public void getCountries(final AppCallback appCallback) {
        new ApiConnManager(context).get("countries", new HashMap<String, String>(), new ApiCallback(appCallback) {
            @Override
            void ok(JSONObject response) throws JSONException {
                // All stored regions and countries are deleted before the new list is written,
                // regions first because each one refers to its country. If parsing throws partway,
                // the caller gets error and only the countries saved so far remain.
                for (Region region : RegionRepository.findAll()) region.delete();
                for (Country country : CountryRepository.findAll()) country.delete();
                HashMap<String, Country> countries = new HashMap<>();
                JSONArray countriesJSON = response.getJSONArray("countries");
                for (int i = 0; i < countriesJSON.length(); i++) {
                    JSONObject countryJSON = countriesJSON.getJSONObject(i);
                    // Country server ids are strings and region ids are ints, matching the
                    // country_id and region_id fields of an address.
                    Country country = new Country(countryJSON.getString("id"), countryJSON.getString("name"));
                    country.save();
                    JSONArray regionsJSON = countryJSON.getJSONArray("regions");
                    for (int j = 0; j < regionsJSON.length(); j++) {
                        JSONObject regionJSON = regionsJSON.getJSONObject(j);
                        new Region(regionJSON.getInt("id"), regionJSON.getString("name"), country).save();
                    }
                    // When two countries share an id, both are saved but only the later one stays
                    // in the map.
                    countries.put(country.getServerId(), country);
                }
                appCallback.countries(countries);
            }
        });
    }

    /**
     * Starting point for every customer call's params; ApiConnManager.post adds the device fields
     * on top.
     */
    private HashMap<String, String> getCustomerParams() {
        HashMap<String, String> params = new HashMap<>();
        Customer customer = getLoggedUser();
        params.put("customer_id", customer == null ? "" : String.valueOf(customer.getServerId()));
        return params;
    }

    /**
     * Sends an API answer to an AppCallback: a connection failure to connectionError, a refusal
     * to error with the API's message, an accepted answer to ok(JSONObject).
     */
    private abstract class ApiCallback extends ConnCallback {
        final AppCallback appCallback;

        ApiCallback(AppCallback appCallback) {
            this.appCallback = appCallback;
        }

        abstract void ok(JSONObject response) throws JSONException;

        @Override
        public void callback(int status, HashMap<String, String> params, JSONObject response) {
            // A non-OK status or a null body counts as a connection problem and shows the
            // no-internet text, whatever the API sent.
            if (status != ConnManager.API_OK || response == null) {
                appCallback.connectionError(context.getString(R.string.text_no_internet));
                return;
            }
            try {
                // optString gives "" for a missing result, so an answer without one is treated as
                // a refusal, and its "message", or "", is shown.
                if ("ok".equals(response.optString("result"))) {
                    ok(response);
                } else {
                    appCallback.error(response.optString("message"));
                }
            } catch (JSONException e) {
                // A JSONException thrown by ok(JSONObject), for example on a missing key, reaches
                // the caller as error with the exception message.
                appCallback.error(e.getMessage());
            }
        }
    }

    /**
     * Stores the "customer" of an accepted answer, then calls customer(Customer).
     */
    private class CustomerCallback extends ApiCallback {

        CustomerCallback(AppCallback appCallback) {
            super(appCallback);
        }

        /**
         * This default serves the plain customer calls; login overrides it to also record the
         * signed-in id.
         */
        void customer(Customer customer) {
            appCallback.ok();
        }

        @Override
        void ok(JSONObject response) throws JSONException {
            customer(saveCustomer(response.getJSONObject("customer")));
        }
    }

    private static String getString(JSONObject json, String key) {
        // A missing key or a JSON null both give null, so a JSON null never becomes text; any
        // other value is returned as its string form.
        return json.isNull(key) ? null : json.optString(key);
    }

    private static Calendar getDate(JSONObject json, String key, String pattern) {
        String date = getString(json, key);
        // A null or empty date string gives a null Calendar without being parsed.
        return date == null || date.isEmpty() ? null : DateUtil.getCalendarFromString(date, pattern);
    }

    private Customer saveCustomer(JSONObject customerJSON) throws JSONException {
        int serverId = customerJSON.getInt("id");
        // An existing local row is updated in place, keyed by server id, so repeated answers for
        // the same customer do not create duplicates.
        Customer customer = CustomerRepository.findByServerId(serverId);
        if (customer == null) {
            customer = new Customer();
            customer.setServerId(serverId);
        }
        // name, lastname and email are required: getString throws when one is missing, and the
        // customer is not saved.
        customer.setName(customerJSON.getString("name"));
        customer.setLastname(customerJSON.getString("lastname"));
        customer.setEmail(customerJSON.getString("email"));
        customer.setNif(getString(customerJSON, "nif"));
        // sex keeps three states: a JSON null gives null rather than false.
        customer.setSex(customerJSON.isNull("sex") ? null : customerJSON.getBoolean("sex"));
        customer.setBirthDate(getDate(customerJSON, "birth_date", "yyyy-MM-dd"));
        // optBoolean gives false for a missing value, so these two flags are never null.
        customer.setNewsletter(customerJSON.optBoolean("newsletter"));
        customer.setGdprAccepted(customerJSON.optBoolean("gdpr_accepted"));
        customer.setGdprDate(getDate(customerJSON, "gdpr_date", "yyyy-MM-dd HH:mm:ss"));
        // Without an address object, the previously stored address fields are left as they were,
        // not cleared.
        JSONObject address = customerJSON.optJSONObject("address");
        if (address != null) {
            customer.setAddressId(address.getInt("id"));
            customer.setA_name(getString(address, "name"));
            customer.setA_lastname(getString(address, "lastname"));
            customer.setA_company(getString(address, "company"));
            customer.setA_phone(getString(address, "phone"));
            customer.setA_fax(getString(address, "fax"));
            customer.setA_address_1(getString(address, "address_1"));
            customer.setA_address_2(getString(address, "address_2"));
            customer.setA_address_3(getString(address, "address_3"));
            customer.setA_address_4(getString(address, "address_4"));
            customer.setA_city(getString(address, "city"));
            customer.setA_zip(getString(address, "zip"));
            customer.setA_country_id(getString(address, "country_id"));
            customer.setA_region_id(address.isNull("region_id") ? null : address.getInt("region_id"));
        }
        // The customer is saved before returning, so login can find it by server id through
        // loggedId.
        customer.save();
        return customer;
    }
}
