/*
 * Stand-in for the app's backend, not the real one: a small HTTP server (the JDK's
 * com.sun.net.httpserver) keeping its state in memory. It serves every call of
 * com.obvalin.retrofit2.ApiInterface (form-encoded POST to /<method name>) and answers
 * {status, message, data} like the app's CommonResponse.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The backend stand-in. Statuses: 200 success, 100 parameter missing, 101 invalid access token,
 * 400 error, 410 task deleted. Task statuses follow Constants.TaskStatus of the app.
 */
public class BackendServer {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final int ASSIGNED = 0, STARTED = 1, SUCCESSFUL = 2, FAILED = 3, ACKNOWLEDGED = 5,
            UNASSIGNED = 6, ACCEPTED = 7, DECLINED = 8, CANCELED = 9, OK = 10;
    private static final String[] TYPE_NAMES = {"Pickup", "Delivery", "Field Work", "Appointment"};
    private static final double BASE_FARE = 2.0, FARE_PER_KM = 1.0;
    /**
     * A fixed key, whereas OpenTok gives each project its own API key, which a client must pair
     * with sessions and tokens made for that project.
     */
    private static final String VIDEO_API_KEY = "obvalin-video";
    private static final Gson GSON = new Gson();
    /** Task templates by the server's layout type (0 pickup and delivery, 1 appointment, 2 field work). */
    private static final Map<Integer, String[]> TEMPLATES = new HashMap<>();

    static {
        TEMPLATES.put(0, new String[]{"Parcel", "Documents", "Groceries"});
        TEMPLATES.put(1, new String[]{"Consultation", "Site visit"});
        TEMPLATES.put(2, new String[]{"Installation", "Inspection", "Repair"});
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Agent> agents = new HashMap<>();
    private final List<Job> jobs = new ArrayList<>();
    private final List<VideoCall> calls = new ArrayList<>();
    /** Customer ids by phone (by name where there is no phone), one per customer. */
    private final Map<String, Integer> customerIds = new HashMap<>();
    private int nextFleetId = 1, nextJobId = 1, nextCallId = 1, nextVideoId = 1;

    private static class Agent {
        int fleetId, layoutType;
        String name, email, phone, countryCode, password, deviceToken, timezone, otp;
        String transportType = "0", transportDesc = "", license = "", color = "";
        boolean verified, cachingEnabled;
        final List<double[]> path = new ArrayList<>();
        final Map<String, JsonObject> customers = new LinkedHashMap<>();
    }

    private static class Job {
        int id, parent, fleetId, type, status, vertical, customerId, acceptButton = 1;
        String time, endTime = "", address, lat = "", lng = "", name = "", phone = "", email = "";
        String description = "", orderId = "", template = "", url = "", reason, offeredAt = "";
        boolean cancellable, deleted;
        long offeredMillis, timer, started, completed;
    }

    private static class VideoCall {
        int id, status, videoId;
        String sessionId, token, jobId, userId, duration = "", archiveId;
        boolean recording;
    }

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
    }

    /**
     * Starts a server on the port; 0 takes a free one.
     */
    public static BackendServer start(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        return backend;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on port " + backend.getPort());
    }

    // ---- seeding (no admin UI) ----

    /**
     * Offers a new task to the agent of the access token and returns its job id. The JSON takes
     * the keys of the app's pickup objects (name, phone, email, address, description, time
     * "yyyy-MM-dd HH:mm:ss" (default now), ...) plus, all optional: job_type (0 pickup, 1
     * delivery (default), 2 field work, 3 appointment), accept_button (0/1/2, default 1),
     * cancellable (true: declining cancels, with a reason), vertical (1 = taxi), parent_job_id (a
     * job id to chain to; default a new job), parent_job_timer (seconds to answer; 0 = no limit),
     * external_order_details (a URL shown with the task).
     */
    public synchronized int offerTask(String accessToken, String taskJson) {
        JsonObject o = JsonParser.parseString(taskJson).getAsJsonObject();
        String time = str(o, "time");
        Job job = newJob(agents.get(accessToken), o, num(o, "job_type", 1), time.isEmpty() ? format(TIME, new Date()) : time);
        job.status = UNASSIGNED;
        job.acceptButton = num(o, "accept_button", 1);
        job.cancellable = o.has("cancellable") && o.get("cancellable").getAsBoolean();
        job.vertical = num(o, "vertical", 0);
        job.timer = num(o, "parent_job_timer", 0);
        job.parent = num(o, "parent_job_id", job.id);
        job.offeredMillis = System.currentTimeMillis();
        job.offeredAt = format(TIME, new Date(job.offeredMillis));
        jobs.add(job);
        return job.id;
    }

    /**
     * Turns offline caching on for the agent of the access token (off unless set); it comes with
     * the agent's FleetInfo as is_caching_enabled.
     */
    public synchronized void enableCaching(String accessToken) {
        agents.get(accessToken).cachingEnabled = true;
    }

    /**
     * The OTP sent at sign-up to the agent with this phone (here: printed), or null.
     */
    public synchronized String getOtp(String phone) {
        for (Agent agent : agents.values()) {
            if (agent.phone.equals(phone)) {
                return agent.otp;
            }
        }
        return null;
    }

    /**
     * The video call with this call log id (session_id, token, api_key, the last opentok_status,
     * call_duration, recording), or null.
     */
    public synchronized JsonObject getCall(int callLogId) {
        VideoCall call = findCall(String.valueOf(callLogId), null);
        return call == null ? null : json("session_id", call.sessionId, "token", call.token, "api_key", VIDEO_API_KEY,
                "status", call.status, "call_duration", call.duration, "recording", call.recording);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : readBody(exchange.getRequestBody()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JsonObject answer;
        synchronized (this) {
            answer = dispatch(exchange.getRequestURI().getPath().substring(1), params);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private JsonObject dispatch(String method, Map<String, String> p) {
        Agent agent = agents.get(p.get("access_token"));
        if (agent == null && !method.equals("fleetSignUp")) {
            return answer(101, "Your session has expired. Please sign in again.", null);
        }
        try {
            switch (method) {
                case "fleetSignUp": return signUp(p);
                case "verifyOtp": return verifyOtp(agent, p);
                case "editProfile": return editProfile(agent, p);
                case "getTasks": return getTasks(agent, p);
                case "getFleetHistory": return getFleetHistory(agent);
                case "getNewTasks": return getNewTasks(agent);
                case "getRelatedTasks": return getRelatedTasks(agent, p);
                case "viewTaskViaId": return viewTask(agent, p);
                case "changeJobStatus": return changeJobStatus(agent, p);
                case "createTask": return createTask(agent, p);
                case "getTemplates": return getTemplates(p);
                case "autoCompletePhone": return autoComplete(agent, p, "customer_phone");
                case "autoCompleteName": return autoComplete(agent, p, "customer_name");
                case "getEarnings": return getEarnings(agent);
                case "sendPath": return sendPath(agent, p);
                case "generateOpentokSession": return generateSession(p);
                case "changeOpenTokStatus": return changeCallStatus(p);
                case "recordVideoCall": return recordCall(p);
                case "stopRecording": return stopRecording(p);
                default: return answer(400, "Unknown call " + method, null);
            }
        } catch (MissingParameter e) {
            return answer(100, "Parameter missing: " + e.getMessage(), null);
        } catch (ParseException | RuntimeException e) {
            return answer(400, "Invalid value: " + e, null);
        }
    }

    private static class MissingParameter extends RuntimeException {
        MissingParameter(String key) {
            super(key);
        }
    }

    private static String required(Map<String, String> p, String key) {
        String value = p.get(key);
        if (value == null || value.trim().isEmpty()) {
            throw new MissingParameter(key);
        }
        return value.trim();
    }

    /** A JSON object of the keys and values given in turn. */
    private static JsonObject json(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return o;
    }

    private static JsonObject answer(int status, String message, JsonElement data) {
        return json("status", status, "message", message, "data", data);
    }

    private static JsonObject ok(String message, JsonElement data) {
        return answer(200, message, data);
    }

    // ---- agent ----

    /** Creates the agent with a new access token and a four-digit OTP (printed, as if sent by SMS). */
    private JsonObject signUp(Map<String, String> p) {
        Agent agent = new Agent();
        agent.name = required(p, "name");
        agent.phone = required(p, "phone");
        agent.email = required(p, "email");
        agent.password = required(p, "password");
        agent.deviceToken = required(p, "device_token");
        agent.countryCode = p.getOrDefault("country_code", "");
        for (Agent other : agents.values()) {
            if (other.email.equalsIgnoreCase(agent.email) || other.phone.equals(agent.phone)) {
                return answer(400, "An agent with this email or phone is already registered.", null);
            }
        }
        agent.fleetId = nextFleetId++;
        agent.otp = String.format(Locale.US, "%04d", random.nextInt(10000));
        String token = UUID.randomUUID().toString();
        agents.put(token, agent);
        System.out.println("OTP for " + agent.countryCode + agent.phone + ": " + agent.otp);
        return ok("Signed up. An OTP has been sent to your phone.", json("access_token", token, "fleet_info", fleetInfo(agent)));
    }

    private JsonObject fleetInfo(Agent a) {
        return json("fleet_id", a.fleetId, "name", a.name, "email", a.email, "phone", a.phone,
                "country_code", a.countryCode, "layout_type", a.layoutType, "transport_type", a.transportType,
                "transport_desc", a.transportDesc, "license", a.license, "color", a.color,
                "is_caching_enabled", a.cachingEnabled);
    }

    private JsonObject verifyOtp(Agent a, Map<String, String> p) {
        if (!required(p, "otp").equals(a.otp)) {
            return answer(400, "The OTP is not valid.", null);
        }
        a.verified = true;
        return ok("Verified", fleetInfo(a));
    }

    private JsonObject editProfile(Agent a, Map<String, String> p) {
        a.transportType = p.getOrDefault("transport_type", a.transportType);
        a.transportDesc = p.getOrDefault("transport_desc", a.transportDesc);
        a.license = p.getOrDefault("license", a.license);
        a.color = p.getOrDefault("color", a.color);
        a.timezone = p.getOrDefault("timezone", a.timezone);
        a.deviceToken = p.getOrDefault("device_token", a.deviceToken);
        return ok("Profile updated", fleetInfo(a));
    }

    // ---- tasks ----

    private Job newJob(Agent a, JsonObject o, int type, String time) {
        Job job = new Job();
        job.id = nextJobId++;
        job.parent = job.id;
        job.fleetId = a.fleetId;
        job.type = type;
        job.time = time;
        job.address = str(o, "address");
        job.name = str(o, "name");
        job.phone = str(o, "phone");
        job.email = str(o, "email");
        job.customerId = customerIds.computeIfAbsent(job.phone.isEmpty() ? job.name : job.phone, key -> customerIds.size() + 1);
        job.lat = str(o, "latitude");
        job.lng = str(o, "longitude");
        job.template = str(o, "template_name");
        job.description = str(o, "description");
        job.orderId = str(o, "order_id");
        job.url = str(o, "external_order_details");
        return job;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key, int fallback) {
        return o.has(key) ? o.get(key).getAsInt() : fallback;
    }

    /** The agent's tasks that are not deleted; offers only when asked. */
    private List<Job> tasksOf(Agent a, boolean offers) {
        expireOffers();
        List<Job> list = new ArrayList<>();
        for (Job job : jobs) {
            if (job.fleetId == a.fleetId && !job.deleted && (job.status == UNASSIGNED) == offers) {
                list.add(job);
            }
        }
        list.sort((x, y) -> x.time.equals(y.time) ? x.id - y.id : x.time.compareTo(y.time));
        return list;
    }

    /** Offers whose answer time ran out are withdrawn. */
    private void expireOffers() {
        long now = System.currentTimeMillis();
        for (Job job : jobs) {
            if (job.status == UNASSIGNED && job.timer > 0 && now >= job.offeredMillis + job.timer * 1000) {
                job.deleted = true;
            }
        }
    }

    private Job findJob(Agent a, String jobId) {
        int id = Integer.parseInt(jobId);
        for (Job job : jobs) {
            if (job.id == id && job.fleetId == a.fleetId && !job.deleted) {
                return job;
            }
        }
        return null;
    }

    private List<Job> chainOf(Job job) {
        List<Job> chain = new ArrayList<>();
        for (Job other : jobs) {
            if (other.parent == job.parent && other.fleetId == job.fleetId && !other.deleted) {
                chain.add(other);
            }
        }
        return chain;
    }

    private int positiveStatus(Job job) {
        return job.acceptButton == 0 ? ACKNOWLEDGED : job.acceptButton == 2 ? OK : ACCEPTED;
    }

    private JsonObject taskJson(Job job) {
        List<Job> chain = chainOf(job);
        int index = chain.indexOf(job);
        long left = job.timer * 1000 - (System.currentTimeMillis() - job.offeredMillis);
        JsonArray customFields = new JsonArray();
        for (String[] field : new String[][]{{"template", job.template, "text"}, {"order_id", job.orderId, "text"},
                {"external_order_details", job.url, "url"}}) {
            if (!field[1].isEmpty()) {
                customFields.add(json("label", field[0], "data_type", field[2], "data", field[1]));
            }
        }
        return json("job_id", job.id, "parent_job_id", job.parent, "job_type", job.type, "job_status", job.status,
                "job_time", job.time, "job_end_time", job.endTime, "job_address", job.address,
                "job_latitude", job.lat, "job_longitude", job.lng, "customer_username", job.name, "customer_id", job.customerId,
                "customer_phone", job.phone, "customer_email", job.email, "job_description", job.description,
                "order_id", job.orderId, "vertical", job.vertical,
                "linked_status", chain.size() == 1 ? 0 : index == 0 ? 1 : index == chain.size() - 1 ? 2 : 3,
                "m", job.description.isEmpty() ? "" : "t_d|" + job.description,
                "accept_button", String.valueOf(job.acceptButton),
                "next_positive_status_notification", positiveStatus(job),
                "next_negative_status_notification", job.cancellable ? CANCELED : DECLINED,
                "parent_job_timer", job.timer, "time_left_in_seconds", job.timer > 0 ? Math.max(0, left / 1000) : 0,
                "just_now", job.offeredAt, "fields", json("custom_field", customFields));
    }

    private JsonArray taskArray(List<Job> list) {
        JsonArray array = new JsonArray();
        for (Job job : list) {
            array.add(taskJson(job));
        }
        return array;
    }

    private JsonObject getTasks(Agent a, Map<String, String> p) {
        String date = required(p, "date");
        String day = date.substring(0, Math.min(10, date.length()));
        List<Job> list = new ArrayList<>();
        for (Job job : tasksOf(a, false)) {
            if (job.time.startsWith(day)) {
                list.add(job);
            }
        }
        return ok("Tasks", taskArray(list));
    }

    /** The last seven days, today first, with the number of tasks of each. */
    private JsonObject getFleetHistory(Agent a) {
        JsonArray days = new JsonArray();
        Calendar calendar = Calendar.getInstance();
        List<Job> tasks = tasksOf(a, false);
        for (int i = 0; i < 7; i++) {
            String day = format("yyyy-MM-dd", calendar.getTime());
            int total = 0;
            for (Job job : tasks) {
                total += job.time.startsWith(day) ? 1 : 0;
            }
            days.add(json("date", day + " 00:00:00", "formatted_date", format("EEE, dd MMM", calendar.getTime()),
                    "total_tasks", String.valueOf(total)));
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }
        return ok("History", days);
    }

    private JsonObject getNewTasks(Agent a) {
        return ok("New tasks", taskArray(tasksOf(a, true)));
    }

    private JsonObject getRelatedTasks(Agent a, Map<String, String> p) {
        Job job = findJob(a, required(p, "job_id"));
        return job == null ? answer(410, "This task has been deleted.", new JsonArray()) : ok("Related tasks", taskArray(chainOf(job)));
    }

    private JsonObject viewTask(Agent a, Map<String, String> p) {
        Job job = findJob(a, required(p, "job_id"));
        JsonArray array = new JsonArray();
        if (job == null) {
            return answer(410, "This task has been deleted.", array);
        }
        array.add(taskJson(job));
        return ok("Task", array);
    }

    /**
     * An offer is answered for its whole job (job_id = parent job id): accept with its positive
     * status (a taxi task starts at once), decline or cancel with its negative one. An accepted
     * task then starts (1) and ends successful (2) or failed (3), or is canceled (9) before it
     * starts; a reason, if given, is kept.
     */
    private JsonObject changeJobStatus(Agent a, Map<String, String> p) {
        int id = Integer.parseInt(required(p, "job_id"));
        int status = Integer.parseInt(required(p, "job_status"));
        String reason = p.get("reason");
        List<Job> offer = new ArrayList<>();
        for (Job job : tasksOf(a, true)) {
            if (job.parent == id) {
                offer.add(job);
            }
        }
        long now = System.currentTimeMillis();
        if (!offer.isEmpty()) {
            Job first = offer.get(0);
            boolean positive = status == positiveStatus(first);
            if (!positive && status != (first.cancellable ? CANCELED : DECLINED)) {
                return answer(400, "This task can't take that status.", null);
            }
            for (Job job : offer) {
                job.status = positive && job.vertical == 1 ? STARTED : status;
                job.started = job.status == STARTED ? now : 0;
                job.reason = reason;
            }
            return ok("Task status updated", null);
        }
        Job job = findJob(a, String.valueOf(id));
        if (job == null) {
            return answer(410, "This task has been deleted.", null);
        }
        boolean accepted = job.status == ASSIGNED || job.status == ACKNOWLEDGED || job.status == ACCEPTED || job.status == OK;
        if (!(accepted && (status == STARTED || status == CANCELED)
                || job.status == STARTED && (status == SUCCESSFUL || status == FAILED))) {
            return answer(400, "This task can't take that status.", null);
        }
        job.status = status;
        job.reason = reason;
        if (status == STARTED) {
            job.started = now;
        } else {
            job.completed = now;
        }
        return ok("Task status updated", null);
    }

    /**
     * Makes the agent's tasks: appointments for layout types 1 (appointment) and 2 (field work),
     * else pickups and deliveries chained in one job. Each needs an address and a time.
     */
    private JsonObject createTask(Agent a, Map<String, String> p) throws ParseException {
        int layoutType = Integer.parseInt(required(p, "layout_type"));
        List<Job> made = new ArrayList<>();
        if (layoutType == 1 || layoutType == 2) {
            for (JsonElement e : array(p, "appointments")) {
                JsonObject o = e.getAsJsonObject();
                Job job = newJob(a, o, layoutType == 1 ? 3 : 2, str(o, "start_time"));
                job.endTime = str(o, "end_time");
                if (!parseTime(job.time).before(parseTime(job.endTime))) {
                    return answer(400, "The end time must be after the start time.", null);
                }
                made.add(job);
            }
        } else {
            for (JsonElement e : array(p, "pickups")) {
                made.add(newJob(a, e.getAsJsonObject(), 0, str(e.getAsJsonObject(), "time")));
            }
            for (JsonElement e : array(p, "deliveries")) {
                made.add(newJob(a, e.getAsJsonObject(), 1, str(e.getAsJsonObject(), "time")));
            }
            for (Job job : made) {
                job.parent = made.get(0).id;
            }
        }
        if (made.isEmpty()) {
            throw new MissingParameter(layoutType == 1 || layoutType == 2 ? "appointments" : "pickups or deliveries");
        }
        for (Job job : made) {
            parseTime(job.time);
            if (job.address.isEmpty()) {
                return answer(400, "Every task needs an address.", null);
            }
        }
        for (Job job : made) {
            job.status = ASSIGNED;
            jobs.add(job);
            String key = job.phone.isEmpty() ? job.name : job.phone;
            if (!key.isEmpty()) {
                a.customers.put(key, json("customer_phone", job.phone, "customer_username", job.name,
                        "customer_address", job.address, "customer_email", job.email));
            }
        }
        return ok("Task created", taskArray(made));
    }

    private static JsonArray array(Map<String, String> p, String key) {
        String text = p.get(key);
        return text == null || text.isEmpty() ? new JsonArray() : JsonParser.parseString(text).getAsJsonArray();
    }

    private static Date parseTime(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(TIME, Locale.US);
        format.setLenient(false);
        return format.parse(text);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    private JsonObject getTemplates(Map<String, String> p) {
        String[] names = TEMPLATES.get(Integer.parseInt(required(p, "layout_type")));
        JsonArray array = new JsonArray();
        for (String name : names == null ? new String[0] : names) {
            array.add(name);
        }
        return ok("Templates", array);
    }

    /** Customers of the agent's created tasks whose phone (or name, any case) contains the text. */
    private JsonObject autoComplete(Agent a, Map<String, String> p, String key) {
        String text = p.getOrDefault(key, "").trim().toLowerCase(Locale.ROOT);
        String field = key.equals("customer_phone") ? "customer_phone" : "customer_username";
        JsonArray matches = new JsonArray();
        for (JsonObject customer : a.customers.values()) {
            if (customer.get(field).getAsString().toLowerCase(Locale.ROOT).contains(text)) {
                matches.add(customer);
            }
        }
        return ok("Customers", json("data", matches));
    }

    /** Successful tasks, latest first; the fare is a base amount plus the path driven while started. */
    private JsonObject getEarnings(Agent a) throws ParseException {
        JsonArray array = new JsonArray();
        List<Job> done = tasksOf(a, false);
        done.sort((x, y) -> Long.compare(y.completed, x.completed));
        for (Job job : done) {
            if (job.status != SUCCESSFUL) {
                continue;
            }
            double km = 0;
            double[] last = null;
            for (double[] point : a.path) {
                if (point[2] >= job.started && point[2] <= job.completed) {
                    km += last == null ? 0 : distanceKm(last, point);
                    last = point;
                }
            }
            array.add(json("job_id", String.valueOf(job.id), "job_type", TYPE_NAMES[job.type], "job_status", job.status,
                    "time", format("hh:mm a", parseTime(job.time)), "date", format("dd MMM yyyy", new Date(job.completed)),
                    "total", String.format(Locale.US, "$%.2f", BASE_FARE + FARE_PER_KM * km),
                    "distance", String.format(Locale.US, "%.2f km", km),
                    "duration", (job.completed - job.started) / 60000 + " min",
                    "linked_status", taskJson(job).get("linked_status")));
        }
        return ok("Earnings", array);
    }

    private static double distanceKm(double[] from, double[] to) {
        double dLat = Math.toRadians(to[0] - from[0]), dLng = Math.toRadians(to[1] - from[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** Stores the path points (lat, lng, tm_stmp in epoch ms) of the location array. */
    private JsonObject sendPath(Agent a, Map<String, String> p) {
        for (JsonElement e : JsonParser.parseString(required(p, "location")).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            a.path.add(new double[]{o.get("lat").getAsDouble(), o.get("lng").getAsDouble(), o.get("tm_stmp").getAsDouble()});
        }
        return ok("Location updated", null);
    }

    // ---- video call ----

    private JsonObject generateSession(Map<String, String> p) {
        VideoCall call = new VideoCall();
        call.id = nextCallId++;
        call.userId = required(p, "user_id");
        call.jobId = required(p, "job_id");
        // Builds the session id and token as random text behind a prefix. OpenTok sessions are
        // created by the OpenTok service, and OpenTok tokens are signed with the project's secret,
        // so an OpenTok client cannot join a video session with these values.
        call.sessionId = "session-" + UUID.randomUUID();
        call.token = "token-" + UUID.randomUUID();
        calls.add(call);
        return ok("Session created", json("session_id", call.sessionId, "token", call.token, "api_key", VIDEO_API_KEY,
                "call_log_id", call.id));
    }

    private VideoCall findCall(String callLogId, String sessionId) {
        for (VideoCall call : calls) {
            if (String.valueOf(call.id).equals(callLogId) || call.sessionId.equals(sessionId)) {
                return call;
            }
        }
        return null;
    }

    private JsonObject changeCallStatus(Map<String, String> p) {
        int status = Integer.parseInt(required(p, "opentok_status"));
        VideoCall call = findCall(p.get("call_log_id"), p.get("session_id"));
        if (call == null) {
            return answer(400, "No such call.", null);
        }
        call.status = status;
        call.duration = p.getOrDefault("call_duration", call.duration);
        return ok("Call status updated", null);
    }

    private JsonObject recordCall(Map<String, String> p) {
        VideoCall call = findCall(null, required(p, "session_id"));
        if (call == null || call.recording) {
            return answer(400, call == null ? "No such call." : "The call is already being recorded.", null);
        }
        call.recording = true;
        call.videoId = nextVideoId++;
        // Only flags the call and makes a random archive id, so no media is captured. An OpenTok
        // archive is started through the OpenTok service and records the session's audio and
        // video.
        call.archiveId = UUID.randomUUID().toString();
        return ok("Recording started", json("video_id", String.valueOf(call.videoId), "archive_id", call.archiveId));
    }

    private JsonObject stopRecording(Map<String, String> p) {
        String videoId = required(p, "video_id"), archiveId = required(p, "archive_id");
        for (VideoCall call : calls) {
            if (call.recording && String.valueOf(call.videoId).equals(videoId) && call.archiveId.equals(archiveId)) {
                call.recording = false;
                return ok("Recording stopped", null);
            }
        }
        return answer(400, "No such recording.", null);
    }
}
