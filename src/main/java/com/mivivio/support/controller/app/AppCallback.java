/*
 * Callback base whose four hooks do nothing, so subclasses override only the outcomes they handle.
 */
package com.mivivio.support.controller.app;

import com.mivivio.support.model.Country;

import java.util.HashMap;

public abstract class AppCallback {

    public void ok() {}

    public void error(String error) {}

    public void connectionError(String error) {}

    public void countries(HashMap<String, Country> countries) {}

}
