// Stand-in for the app's own API server, which can't be had here: a small HTTP server on this
// machine that keeps customers, devices and their push tokens, tracing and notification statuses
// in memory, seeded from stubs/api-data.json. Tests and the start command run it in-process and
// point the app's "apiUrl" setting at it.
package com.mivivio.support.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiServer {

    public static final int NOT_REGISTERED = 1001;
    public static final int REGISTERED = 1002;

    private final HttpServer server;
    public final JSONObject data;
    /** Devices by token: serial_number, register_date, push_token, customer_id, tracing, statuses. */
    public final Map<String, JSONObject> devices = new HashMap<>();
    public final Map<Integer, JSONObject> customers = new HashMap<>();

    public ApiServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/api-data.json")), StandardCharsets.UTF_8));
        JSONArray list = data.getJSONArray("customers");
        for (int i = 0; i < list.length(); i++) {
            customers.put(list.getJSONObject(i).getInt("id"), list.getJSONObject(i));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address for the app's "apiUrl" setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            answer = answer(exchange.getRequestURI().getPath().substring(1), params);
        } catch (Exception e) {
            answer = refuse(String.valueOf(e.getMessage()));
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private JSONObject answer(String path, Map<String, String> p) throws JSONException {
        JSONObject device = devices.get(p.getOrDefault("device_token", ""));
        switch (path) {
            case "preferences":
                return ok().put("landing_page", data.getString("landing_page")).put("sku", data.getString("sku"));
            case "zendesk/category":
                return ok().put("zendesk_category", data.getLong("zendesk_category"));
            case "countries":
                return ok().put("countries", data.getJSONArray("countries"));
            case "register":
                return register(p);
            case "tracing":
                return tracing(p, device);
            case "login":
                for (JSONObject customer : customers.values()) {
                    if (customer.getString("email").equalsIgnoreCase(p.get("email"))
                            && customer.getString("password").equals(p.get("password"))) {
                        return ok().put("customer", publicCustomer(customer));
                    }
                }
                return refuse("El email o la contraseña no son correctos");
        }
        if (path.startsWith("customer")) {
            JSONObject customer = customers.get(Integer.valueOf(p.getOrDefault("customer_id", "0").isEmpty() ? "0" : p.get("customer_id")));
            if (customer == null) return refuse("Cliente no encontrado");
            if (path.equals("customer/device")) {
                if (device == null) return notRegistered();
                device.put("customer_id", customer.getInt("id"));
                return ok();
            }
            String refusal = path.equals("customer") && p.containsKey("name") ? saveProfile(customer, p)
                    : path.equals("customer/password") ? savePassword(customer, p)
                    : path.equals("customer/address") ? saveAddress(customer, p) : null;
            return refusal != null ? refuse(refusal) : ok().put("customer", publicCustomer(customer));
        }
        if (path.equals("register/duplicated")) {
            // Sent under the vendor's new token: the device moves from its old token to it.
            device = devices.remove(p.getOrDefault("old_device_token", ""));
            if (device == null) return notRegistered();
            devices.put(p.get("new_device_token"), device);
            return ok();
        }
        if (device == null) return notRegistered();
        switch (path) {
            case "token":
                device.put("push_token", p.get("token"));
                return ok();
            case "notification/status":
                device.getJSONObject("statuses").put(p.get("notification_id"), new JSONObject()
                        .put("status", Integer.parseInt(p.get("status"))).put("visited", "1".equals(p.get("visited"))));
                return ok();
        }
        return refuse("Ruta desconocida: " + path);
    }

    private JSONObject register(Map<String, String> p) throws JSONException {
        String serial = p.getOrDefault("serial_number", "");
        for (Map.Entry<String, JSONObject> entry : devices.entrySet()) {
            if (!serial.isEmpty() && serial.equals(entry.getValue().getString("serial_number"))) {
                return registration(entry.getKey(), entry.getValue());
            }
        }
        String token = UUID.randomUUID().toString();
        return registration(token, newDevice(token, serial));
    }

    private JSONObject newDevice(String token, String serial) throws JSONException {
        JSONObject device = new JSONObject().put("serial_number", serial).put("tracing", 0)
                .put("register_date", new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date()))
                .put("statuses", new JSONObject());
        devices.put(token, device);
        return device;
    }

    private JSONObject registration(String token, JSONObject device) throws JSONException {
        return ok().put("device_token", token).put("register_date", device.getString("register_date"))
                .put("landing_page", data.getString("landing_page")).put("sku", data.getString("sku"));
    }

    /** A device the API does not know is registered again and told so, so it sends its token and customer again. */
    private JSONObject tracing(Map<String, String> p, JSONObject device) throws JSONException {
        JSONObject answer = ok().put("landing_page", data.getString("landing_page")).put("sku", data.getString("sku"));
        if (device == null) {
            device = newDevice(p.getOrDefault("device_token", ""), "");
            answer.put("code", REGISTERED);
        }
        device.put("tracing", device.getInt("tracing") + 1).put("firmware", p.get("firmware"));
        return answer;
    }

    private String saveProfile(JSONObject customer, Map<String, String> p) throws JSONException {
        String email = p.getOrDefault("email", "");
        if (p.getOrDefault("name", "").isEmpty() || p.getOrDefault("lastname", "").isEmpty() || !email.contains("@")) {
            return "Faltan datos obligatorios";
        }
        for (JSONObject other : customers.values()) {
            if (other != customer && other.getString("email").equalsIgnoreCase(email)) return "El email ya está registrado";
        }
        customer.put("name", p.get("name")).put("lastname", p.get("lastname")).put("email", email)
                .put("nif", p.getOrDefault("nif", "")).put("newsletter", "1".equals(p.get("newsletter")))
                .put("sex", p.getOrDefault("sex", "").isEmpty() ? JSONObject.NULL : "1".equals(p.get("sex")))
                .put("birth_date", p.getOrDefault("birth_date", "").isEmpty() ? JSONObject.NULL : p.get("birth_date"));
        return null;
    }

    private String savePassword(JSONObject customer, Map<String, String> p) throws JSONException {
        if (!customer.getString("password").equals(p.get("password"))) return "La contraseña actual no es correcta";
        if (p.getOrDefault("new_password", "").length() < 6) return "La nueva contraseña es demasiado corta";
        customer.put("password", p.get("new_password"));
        return null;
    }

    private String saveAddress(JSONObject customer, Map<String, String> p) throws JSONException {
        for (String key : new String[]{"name", "lastname", "phone", "address_1", "city", "zip"}) {
            if (p.getOrDefault(key, "").isEmpty()) return "Faltan datos obligatorios";
        }
        JSONArray countries = data.getJSONArray("countries");
        for (int i = 0; i < countries.length(); i++) {
            JSONObject country = countries.getJSONObject(i);
            if (!country.getString("id").equals(p.get("country_id"))) continue;
            JSONArray regions = country.getJSONArray("regions");
            for (int j = 0; j < regions.length(); j++) {
                if (String.valueOf(regions.getJSONObject(j).getInt("id")).equals(p.get("region_id"))) {
                    JSONObject old = customer.optJSONObject("address");
                    JSONObject address = new JSONObject().put("id", old != null ? old.getInt("id") : 5000 + customer.getInt("id"))
                            .put("country_id", p.get("country_id")).put("region_id", Integer.parseInt(p.get("region_id")));
                    for (String key : new String[]{"name", "lastname", "company", "phone", "fax", "address_1", "address_2", "address_3", "address_4", "city", "zip"}) {
                        address.put(key, p.getOrDefault(key, ""));
                    }
                    customer.put("address", address);
                    return null;
                }
            }
            return "La provincia no pertenece al país elegido";
        }
        return "País desconocido";
    }

    private static JSONObject publicCustomer(JSONObject customer) throws JSONException {
        JSONObject copy = new JSONObject(customer.toString());
        copy.remove("password");
        return copy;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", "ok");
    }

    private static JSONObject refuse(String message) {
        try {
            return new JSONObject().put("result", "error").put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject notRegistered() throws JSONException {
        return new JSONObject().put("result", "exception").put("code", NOT_REGISTERED).put("message", "Dispositivo no registrado");
    }
}
