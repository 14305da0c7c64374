// Stand-in for the library's backend (which cannot be had): an HTTP server on 127.0.0.1 only, serving the
// paths the library uses. It keeps per uuid what it is sent and answers from that state and from
// backend-data.json (consent forms, push history).
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {

    private static final Set<String> GET = Set.of("/tracking/recordLocation.json", "/tracking/uuidMapping.json",
            "/consents/content", "/consents/update", "/consents/revokeAll", "/consents/info");
    private static final Set<String> POST = Set.of("/tracking/register.json", "/tracking/regIdSync.json",
            "/tracking/emailAddressSync.json", "/tracking/msisdnSync.json", "/tracking/setProperty.json",
            "/tracking/setPropertyList.json", "/api/contact/updateMonitoredStatus.json", "/api/push/history.json",
            "/tracking/eventsBatch.json");
    private static final String OK = "{\"status\":\"OK\"}", ERROR = "{\"status\":\"ERROR\"}";

    private static final class Contact {
        String appId, vendorId, regId, email, msisdn;
        Boolean monitored;
        final Map<String, JsonObject> properties = new LinkedHashMap<>();
        final List<String> locations = new ArrayList<>();
        final List<JsonElement> events = new ArrayList<>(), customEvents = new ArrayList<>();
        final Map<String, String> consents = new LinkedHashMap<>();
    }

    private final HttpServer server;
    private final JsonObject forms, pushHistory;
    private final Map<String, Contact> contacts = new LinkedHashMap<>(); // in registration order
    private final Map<String, List<String>> received = new HashMap<>();

    private BackendServer(int port) throws IOException {
        try (Reader reader = new InputStreamReader(Objects.requireNonNull(
                BackendServer.class.getResourceAsStream("backend-data.json"), "no backend/backend-data.json"), UTF_8)) {
            JsonObject data = JsonParser.parseReader(reader).getAsJsonObject();
            forms = data.getAsJsonObject("consentForms");
            pushHistory = data.getAsJsonObject("pushHistory");
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Port 0: any free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers a contact and returns its new uuid. */
    public synchronized String register(String applicationId, String vendorId) {
        Contact c = new Contact();
        c.appId = applicationId;
        c.vendorId = vendorId;
        String uuid = UUID.randomUUID().toString();
        contacts.put(uuid, c);
        return uuid;
    }

    /** Payloads sent to the path in order: JSON body, form field data or raw query. */
    public synchronized List<String> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, List.of()));
    }

    /** The state, one line per uuid. */
    public synchronized String dump() {
        StringBuilder sb = new StringBuilder();
        contacts.forEach((uuid, c) -> sb.append(String.format("%s: app=%s vendor=%s regId=%s email=%s msisdn=%s"
                        + " monitored=%s properties=%s locations=%s events=%s customEvents=%s consents=%s%n", uuid,
                c.appId, c.vendorId, c.regId, c.email, c.msisdn, c.monitored, c.properties.values(), c.locations,
                names(c.events, "eventType"), names(c.customEvents, "name"), c.consents)));
        return sb.toString();
    }

    private static List<JsonElement> names(List<JsonElement> events, String key) {
        return events.stream().map(e -> e.isJsonObject() ? e.getAsJsonObject().get(key) : e).toList();
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String reply;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
            reply = answer(ex.getRequestURI().getPath(), ex.getRequestMethod(), ex.getRequestURI().getRawQuery(), body);
        } catch (NoSuchElementException e) { // path or consent form not served
            code = 404;
            reply = ERROR;
        } catch (RuntimeException e) { // unknown uuid, missing or malformed field
            code = 400;
            reply = ERROR;
        }
        byte[] bytes = reply.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String answer(String path, String method, String query, String body) {
        boolean get = GET.contains(path);
        if (!method.equals(get ? "GET" : "POST") || !get && !POST.contains(path)) {
            throw new NoSuchElementException(method + " " + path);
        }
        String payload = get ? Objects.toString(query, "")
                : path.equals("/tracking/regIdSync.json") ? form(body).get("data") : body;
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(payload);
        JsonObject in = get ? new JsonObject() : JsonParser.parseString(payload).getAsJsonObject();
        form(get ? query : null).forEach(in::addProperty);
        JsonObject out = new JsonObject();
        if (path.equals("/tracking/register.json")) {
            out.addProperty("uuid", register(need(in, "applicationId"), need(in, "vendorId")));
            return out.toString();
        }
        if (path.equals("/consents/content")) {
            JsonObject form = Optional.ofNullable(forms.getAsJsonObject(need(in, "formSimpleId"))).orElseThrow();
            out.add("defaultTypes", form.get("defaultTypes"));
            out.addProperty("properties", form.get("inApp").toString());
            return out.toString();
        }
        Contact c = Objects.requireNonNull(contacts.get(need(in, "uuid")), "unknown uuid");
        switch (path) {
            case "/tracking/regIdSync.json" -> c.regId = need(in, "regId");
            case "/tracking/emailAddressSync.json" -> c.email = need(in, "email");
            case "/tracking/msisdnSync.json" -> c.msisdn = need(in, "msisdn");
            case "/tracking/setProperty.json" -> putProperty(c, in);
            case "/tracking/setPropertyList.json" ->
                    in.getAsJsonArray("properties").forEach(p -> putProperty(c, p.getAsJsonObject()));
            case "/tracking/recordLocation.json" -> c.locations.add(
                    Double.parseDouble(need(in, "lat")) + "," + Double.parseDouble(need(in, "lon")));
            case "/api/contact/updateMonitoredStatus.json" -> c.monitored = in.get("monitored").getAsBoolean();
            case "/tracking/eventsBatch.json" -> {
                String type = need(in, "requestType");
                List<JsonElement> target = type.equals("EVENTS_BATCH") ? c.events
                        : type.equals("CUSTOM_EVENTS_BATCH") ? c.customEvents : null;
                in.getAsJsonArray("events").forEach(Objects.requireNonNull(target)::add);
            }
            case "/api/push/history.json" -> {
                JsonArray records = pushHistory.getAsJsonArray(need(in, "vendorId"));
                out.addProperty("status", "OK");
                out.add("pushHistory", records == null ? new JsonArray() : records);
                return out.toString();
            }
            case "/tracking/uuidMapping.json" -> { // earliest uuid that synced c's email or msisdn, else c's own
                for (Map.Entry<String, Contact> e : contacts.entrySet()) {
                    Contact o = e.getValue();
                    if (o == c || c.email != null && c.email.equals(o.email) || c.msisdn != null && c.msisdn.equals(o.msisdn)) {
                        out.addProperty("uuid", e.getKey());
                        return out.toString();
                    }
                }
            }
            case "/consents/update" -> {
                String decision = need(in, "decisionType");
                if (!decision.matches("ACCEPT|DECLINE")) {
                    throw new IllegalArgumentException(decision);
                }
                c.consents.put(need(in, "formSimpleId"), decision);
            }
            case "/consents/revokeAll" -> c.consents.replaceAll((form, decision) -> "DECLINE");
            case "/consents/info" -> {
                JsonArray shown = new JsonArray(), declined = new JsonArray();
                c.consents.forEach((id, decision) -> {
                    JsonObject form = new JsonObject();
                    form.addProperty("simpleId", id);
                    shown.add(form);
                    if (decision.equals("DECLINE") && forms.has(id)) {
                        forms.getAsJsonObject(id).getAsJsonArray("defaultTypes").forEach(t -> {
                            if (!declined.contains(t)) {
                                declined.add(t);
                            }
                        });
                    }
                });
                out.add("shownForms", shown);
                out.add("declinedDefaultTypes", declined);
                return out.toString();
            }
            default -> throw new IllegalStateException(path);
        }
        return OK;
    }

    private static void putProperty(Contact c, JsonObject property) {
        JsonObject p = property.deepCopy();
        p.remove("uuid");
        c.properties.put(need(p, "name"), p);
    }

    private static String need(JsonObject in, String key) {
        JsonElement e = in.get(key);
        if (e == null || e.isJsonNull()) {
            throw new IllegalArgumentException("missing " + key);
        }
        return e.getAsString();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return fields;
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).endpoint());
    }
}
