/*
 * Stand-in for the plant's inspection web service, used for tests and for the start command.
 * It is not the real service: it keeps its state in memory, starts from stubs/server/seed.json
 * and works out every answer from that state (no canned replies).
 *
 * Protocol, as the app's WebAccessor speaks it:
 *   POST /service/<Method>   form body "param1=value1&param2=value2..." -> JSON text
 *   POST /service/UploadFile?filename=<name>&username=<user>  raw bytes -> stored in a temp dir
 *   GET  /images/<name>      the stored bytes
 *   POST /error              form body deviceId=..&stacktrace=..  -> "ok"
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.json.simple.parser.JSONParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlantServer {

    public static final String DEFAULT_SEED = "stubs/server/seed.json";
    public static final int DEFAULT_PORT = 8085;

    private static final DateTimeFormatter DOC_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final int RECENT_LIMIT = 50;
    private static final int HISTORY_LIMIT = 3;
    /** The keys of GetSTLDriverVehicleInfo, in answer order. */
    private static final String[] INFO_KEYS = {"Driver", "LicenceNo", "DDTDate", "MedicalTestDate",
            "TransName", "VettingDate", "PESOLicense", "RTOFitnessDate", "SaftyValve", "DOB", "LicenceValid",
            "HazardousLicExpDate", "DDTExpiryDate", "MediExpDate", "VettingRatings", "PESOLicenseValid",
            "TankHydroValid", "InsuranceValid", "PLIValid", "CLLValid", "PermitValid", "FireGunDate",
            "RearViewMirrorDate", "PUCDate", "DDTGrade", "DrivingExp", "DOJ", "IsVehicleBlocked", "BlockedReason"};

    /** One rule as submitted in a workflow. */
    public static class RuleEntry {
        public final String ruleId, status, detail;
        public final List<String> images;

        RuleEntry(String ruleId, String status, String detail, List<String> images) {
            this.ruleId = ruleId;
            this.status = status;
            this.detail = detail;
            this.images = Collections.unmodifiableList(new ArrayList<String>(images));
        }

        String firstImage() {
            return images.isEmpty() ? "" : images.get(0);
        }
    }

    /** One stored inspection. Read through {@link #workflow(String)}, which hands out copies. */
    public static class Workflow {
        public String id, inspectionId, username, level, plant, vehicleId, group, vehicleType;
        public String latitude, longitude, action, comment, datetime, date;
        /** The T3 user who last took an action on it, or null. */
        public String actedBy, actedAt;
        public List<RuleEntry> rules = new ArrayList<RuleEntry>();

        Workflow copy() {
            Workflow w = new Workflow();
            w.id = id; w.inspectionId = inspectionId; w.username = username; w.level = level;
            w.plant = plant; w.vehicleId = vehicleId; w.group = group; w.vehicleType = vehicleType;
            w.latitude = latitude; w.longitude = longitude; w.action = action; w.comment = comment;
            w.datetime = datetime; w.date = date; w.actedBy = actedBy; w.actedAt = actedAt;
            w.rules = new ArrayList<RuleEntry>(rules);
            return w;
        }

        RuleEntry rule(String ruleId) {
            for (RuleEntry r : rules)
                if (r.ruleId.equals(ruleId))
                    return r;
            return null;
        }
    }

    // ---- what tests may read ----
    /** RecordErrorMessage texts, decoded once. */
    public final List<String> errorMessages = Collections.synchronizedList(new ArrayList<String>());
    /** POST /error bodies (deviceId, stacktrace), decoded. */
    public final List<Map<String, String>> errorPosts =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** Where UploadFile puts files (a fresh temp dir per instance). */
    public final File uploadDir;

    // ---- seed data ----
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    private final List<String> groups = new ArrayList<String>();
    private final Map<String, JSONObject> ruleDefs = new HashMap<String, JSONObject>();
    /** key "GROUP|VehicleType" -> rule ids in checklist order. */
    private final Map<String, List<String>> checklists = new LinkedHashMap<String, List<String>>();
    private final Map<String, JSONObject> vehicles = new LinkedHashMap<String, JSONObject>();
    private final JSONObject vehicleInfoDefaults;
    private final List<JSONObject> notifications = new ArrayList<JSONObject>();

    // ---- state ----
    private final Map<String, Workflow> workflows = new LinkedHashMap<String, Workflow>();
    private final Map<String, Set<String>> notifiedByUser = new HashMap<String, Set<String>>();
    private int nextWorkflowId;

    private HttpServer http;
    private ExecutorService executor;

    // ================= lifecycle =================

    public PlantServer(String seedPath) throws IOException {
        JSONObject seed;
        Reader in = new InputStreamReader(Files.newInputStream(new File(seedPath).toPath()), StandardCharsets.UTF_8);
        try {
            seed = (JSONObject) new JSONParser().parse(in);
        } catch (org.json.simple.parser.ParseException e) {
            throw new IOException("bad seed file " + seedPath + ": " + e, e);
        } finally {
            in.close();
        }
        for (Object o : (JSONArray) seed.get("users")) {
            JSONObject u = (JSONObject) o;
            users.put(str(u.get("username")), u);
        }
        for (Object g : (JSONArray) seed.get("groups"))
            groups.add(str(g));
        JSONObject defs = (JSONObject) seed.get("rules");
        for (Object id : defs.keySet())
            ruleDefs.put(str(id), (JSONObject) defs.get(id));
        JSONObject lists = (JSONObject) seed.get("checklists");
        for (Object g : lists.keySet()) {
            JSONObject byType = (JSONObject) lists.get(g);
            for (Object t : byType.keySet()) {
                List<String> ids = new ArrayList<String>();
                for (Object id : (JSONArray) byType.get(t)) {
                    if (!ruleDefs.containsKey(str(id)))
                        throw new IOException("seed checklist " + g + "/" + t + " names unknown rule " + id);
                    ids.add(str(id));
                }
                checklists.put(str(g) + "|" + str(t), ids);
            }
        }
        vehicleInfoDefaults = (JSONObject) seed.get("vehicleInfoDefaults");
        for (Object o : (JSONArray) seed.get("vehicles")) {
            JSONObject v = (JSONObject) o;
            vehicles.put(str(v.get("VehicleId")), v);
        }
        for (Object o : (JSONArray) seed.get("notifications"))
            notifications.add((JSONObject) o);
        Object first = seed.get("firstWorkflowId");
        nextWorkflowId = first == null ? 1 : Integer.parseInt(str(first));
        uploadDir = Files.createTempDirectory("plant-uploads").toFile();
    }

    public static PlantServer start(int port) throws IOException {
        return start(port, DEFAULT_SEED);
    }

    public static PlantServer start(int port, String seedPath) throws IOException {
        PlantServer s = new PlantServer(seedPath);
        s.listen(port);
        return s;
    }

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        executor = Executors.newFixedThreadPool(8);
        http.setExecutor(executor);
        http.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                try {
                    route(ex);
                } catch (Exception e) {
                    send(ex, 500, "text/plain; charset=UTF-8", ("server error: " + e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    ex.close();
                }
            }
        });
        http.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Stops listening, ends the worker threads and removes the upload folder. */
    public void stop() {
        if (http != null)
            http.stop(0);
        if (executor != null)
            executor.shutdownNow();
        File[] files = uploadDir.listFiles();
        if (files != null)
            for (File f : files)
                f.delete();
        uploadDir.delete();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String seed = args.length > 1 ? args[1] : DEFAULT_SEED;
        final PlantServer s = start(port, seed);
        System.out.println("Plant stand-in server listening on " + s.url() + " (seed " + seed + ")");
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            public void run() {
                s.stop();
            }
        }));
    }

    // ================= read access for tests =================

    /** A copy of the stored workflow with that id, or null. */
    public synchronized Workflow workflow(String id) {
        Workflow w = workflows.get(id);
        return w == null ? null : w.copy();
    }

    /** Copies of all stored workflows, in creation order. */
    public synchronized List<Workflow> workflows() {
        List<Workflow> out = new ArrayList<Workflow>();
        for (Workflow w : workflows.values())
            out.add(w.copy());
        return out;
    }

    /** All notification ids marked notified, by any user. */
    public synchronized Set<String> notifiedIds() {
        Set<String> all = new HashSet<String>();
        for (Set<String> s : notifiedByUser.values())
            all.addAll(s);
        return all;
    }

    /** Notification ids marked notified by that user. */
    public synchronized Set<String> notifiedIds(String username) {
        Set<String> s = notifiedByUser.get(username);
        return s == null ? new HashSet<String>() : new HashSet<String>(s);
    }

    // ================= HTTP plumbing =================

    private void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.equals("/error")) {
            if (!method.equals("POST")) {
                send(ex, 405, "text/plain", new byte[0]);
                return;
            }
            Map<String, String> form = parseForm(new String(readBody(ex), StandardCharsets.UTF_8));
            errorPosts.add(form);
            sendText(ex, 200, "ok");
        } else if (path.startsWith("/images/")) {
            serveImage(ex, path.substring("/images/".length()));
        } else if (path.equals("/service/UploadFile")) {
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String answer = upload(query.get("filename"), readBody(ex));
            if (answer.startsWith("[ERROR_ON_IMAGE_UPLOAD]"))
                sendText(ex, 200, answer);
            else
                sendJson(ex, answer);
        } else if (path.startsWith("/service/")) {
            if (!method.equals("POST")) {
                send(ex, 405, "text/plain", new byte[0]);
                return;
            }
            Map<String, String> form = parseForm(new String(readBody(ex), StandardCharsets.UTF_8));
            String answer = call(path.substring("/service/".length()), form);
            if (answer == null)
                sendText(ex, 404, "unknown method");
            else
                sendJson(ex, answer);
        } else {
            sendText(ex, 404, "not found");
        }
    }

    /** Splits a form body or query; each value is URL-decoded exactly once. */
    static Map<String, String> parseForm(String body) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        if (body == null || body.isEmpty())
            return out;
        for (String pair : body.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String raw = eq < 0 ? "" : pair.substring(eq + 1);
            String value;
            try {
                value = URLDecoder.decode(raw, "UTF-8");
            } catch (Exception e) {
                value = raw; // a stray '%' in a raw value: keep the text as sent
            }
            out.put(name, value);
        }
        return out;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            bytes.write(buf, 0, n);
        return bytes.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    // ================= files =================

    /** Keeps only the last path segment, so a name cannot leave the upload folder. */
    private static String safeName(String name) {
        if (name == null)
            return null;
        String n = name.replace('\\', '/');
        n = n.substring(n.lastIndexOf('/') + 1).trim();
        return n.isEmpty() || n.equals(".") || n.equals("..") ? null : n;
    }

    private String upload(String filename, byte[] bytes) throws IOException {
        String name = safeName(filename);
        if (name == null)
            return "[ERROR_ON_IMAGE_UPLOAD] missing filename";
        if (bytes.length == 0)
            return "[ERROR_ON_IMAGE_UPLOAD] empty file body for " + name;
        synchronized (this) {
            Files.write(new File(uploadDir, name).toPath(), bytes);
        }
        return ok();
    }

    private void serveImage(HttpExchange ex, String rawName) throws IOException {
        String name = safeName(URLDecoder.decode(rawName, "UTF-8"));
        File f = name == null ? null : new File(uploadDir, name);
        if (f == null || !f.isFile()) {
            sendText(ex, 404, "no such image");
            return;
        }
        byte[] bytes;
        synchronized (this) {
            bytes = Files.readAllBytes(f.toPath());
        }
        String lower = name.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png"
                : lower.endsWith(".gif") ? "image/gif"
                : lower.endsWith(".txt") ? "text/plain"
                : "image/jpeg";
        send(ex, 200, type, bytes);
    }

    // ================= service methods =================

    /** Runs one service method; null when the method is unknown. */
    synchronized String call(String method, Map<String, String> p) {
        if (method.equals("login")) return login(p.get("username"), p.get("password"));
        if (method.equals("GetGroupTypes")) return obj("Group", new ArrayList<String>(groups));
        if (method.equals("GetCheckList")) return checkList(p.get("grouptype"), p.get("vehicletype"));
        if (method.equals("GetVehicleList")) return vehicleList();
        if (method.equals("GetSTLDriverVehicleInfo")) return driverVehicleInfo(p.get("vehicleId"));
        if (method.equals("GetLatestWorkFlow")) return latestWorkflow(p.get("vehicleId"));
        if (method.equals("CreateWorkFlowNew")) return createWorkflow(p);
        if (method.equals("GetCheckListHistory")) return history(p.get("vehicleId"), p.get("ruleId"));
        if (method.equals("GetMoreCommentDetails")) return commentDetails(p.get("ruleId"), p.get("workflowid"));
        if (method.equals("GetRecentWorkFlows")) return recentWorkflows(p.get("username"));
        if (method.equals("GetTodaysReport")) return report(p.get("username"), p.get("date"));
        if (method.equals("GetWorkFlow")) return getWorkflow(p.get("workflowid"));
        if (method.equals("TakeWorkFlowAction")) return takeAction(p);
        if (method.equals("GetSTLNotification")) return notificationsFor(p.get("username"), p.get("Includenotified"));
        if (method.equals("MakeSTLNotify")) return markNotified(p.get("username"), p.get("NotificationId"));
        if (method.equals("RecordErrorMessage")) {
            errorMessages.add(nz(p.get("ErrorMessage")));
            return ok();
        }
        if (method.equals("CheckFileAvailability")) {
            String name = safeName(p.get("filename"));
            return name != null && new File(uploadDir, name).isFile() ? ok() : failure(null);
        }
        return null;
    }

    private String login(String username, String password) {
        JSONObject u = users.get(nz(username));
        if (u == null || !str(u.get("password")).equals(nz(password)))
            return failure(null);
        return json(map("Status", "success", "level", str(u.get("level")), "plant", str(u.get("plant")),
                "Account", str(u.get("account")), "editrole", str(u.get("editrole")).equals("1") ? "1" : "0"));
    }

    private String checkList(String group, String vehicleType) {
        List<Object> out = new ArrayList<Object>();
        List<String> ids = checklists.get(nz(group) + "|" + nz(vehicleType));
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                JSONObject def = ruleDefs.get(ids.get(i));
                Map<String, Object> r = map("RuleId", ids.get(i), "Rule", str(def.get("Rule")),
                        "RuleType", str(def.get("RuleType")),
                        "IsMandatory", str(def.get("IsMandatory")).equals("1") ? "1" : "0",
                        "Order", String.valueOf(i + 1));
                if (def.get("Input") != null && !str(def.get("Input")).isEmpty())
                    r.put("Input", str(def.get("Input")));
                out.add(r);
            }
        }
        return obj("STLCheckList", out);
    }

    private String vehicleList() {
        List<Object> out = new ArrayList<Object>();
        for (JSONObject v : vehicles.values())
            out.add(map("VehicleId", str(v.get("VehicleId")), "VehicleInfo", str(v.get("VehicleInfo")),
                    "brake_value", str(v.get("brake_value"))));
        return obj("STLVehicleList", out);
    }

    /** Defaults overlaid with the vehicle's own info; "+N"/"-N" become dates N days from today. */
    private String driverVehicleInfo(String vehicleId) {
        JSONObject v = vehicles.get(nz(vehicleId));
        if (v == null)
            return json(map("IsVehicleBlocked", "0", "BlockedReason", ""));
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        JSONObject own = v.get("info") == null ? new JSONObject() : (JSONObject) v.get("info");
        for (String k : INFO_KEYS) {
            Object value = own.containsKey(k) ? own.get(k) : vehicleInfoDefaults.get(k);
            m.put(k, dateFromOffset(str(value)));
        }
        m.put("IsVehicleBlocked", "1".equals(m.get("IsVehicleBlocked")) ? "1" : "0");
        return json(m);
    }

    private static String dateFromOffset(String value) {
        if (value.matches("[+-]\\d+"))
            return LocalDate.now().plusDays(Long.parseLong(value.replace("+", ""))).format(DOC_DATE);
        return value;
    }

    private String latestWorkflow(String vehicleId) {
        List<Workflow> list = workflowsOfVehicle(nz(vehicleId));
        List<Object> out = new ArrayList<Object>();
        if (!list.isEmpty()) {
            Workflow w = list.get(0);
            boolean editable = w.date.equals(today()) && w.actedBy == null;
            List<Object> rules = new ArrayList<Object>();
            for (RuleEntry r : w.rules)
                rules.add(map("RuleId", r.ruleId, "Status", r.status, "Comment", r.detail));
            out.add(map("datetime", w.datetime, "vehicleId", w.vehicleId, "level", w.level, "plant", w.plant,
                    "username", w.username, "workflowId", w.id, "canbeedit", editable ? "1" : "0", "rules", rules));
        }
        return json(out);
    }

    /**
     * Parses the submitted rules, decides ALLOW/BLOCK and stores the workflow (new, or in place
     * when workflowid names an existing workflow of the same vehicle).
     */
    private String createWorkflow(Map<String, String> p) {
        JSONObject user = users.get(nz(p.get("username")));
        if (user == null)
            return noAction("unknown user '" + nz(p.get("username")) + "'");
        String vehicleId = nz(p.get("vehicleId")).trim();
        if (vehicleId.isEmpty())
            return noAction("no vehicleId");
        String group = nz(p.get("group"));
        String vehicleType = nz(p.get("vehicletype"));

        List<RuleEntry> entries = new ArrayList<RuleEntry>();
        for (String record : nz(p.get("rules")).split("@#")) {
            if (record.trim().isEmpty())
                continue;
            String[] f = record.split("\\|", -1);
            String status = f.length > 1 ? f[1].trim().toUpperCase() : "";
            if (f[0].trim().isEmpty() || !(status.equals("YES") || status.equals("NO") || status.equals("NC")))
                return noAction("malformed rule record '" + record + "'");
            List<String> images = new ArrayList<String>();
            if (f.length > 3)
                for (String img : f[3].split(";"))
                    if (!img.trim().isEmpty())
                        images.add(img.trim());
            entries.add(new RuleEntry(f[0].trim(), status, f.length > 2 ? f[2] : "", images));
        }
        if (entries.isEmpty())
            return noAction("no rule records submitted");

        List<String> failedMc = new ArrayList<String>();
        List<String> uncheckedMandatory = new ArrayList<String>();
        for (RuleEntry e : entries) {
            JSONObject def = ruleDef(group, vehicleType, e.ruleId);
            if (def == null)
                continue;
            String label = e.ruleId + " (" + str(def.get("Rule")) + ")";
            if (str(def.get("RuleType")).equals("MC") && !e.status.equals("YES"))
                failedMc.add(label);
            else if (str(def.get("IsMandatory")).equals("1") && e.status.equals("NC"))
                uncheckedMandatory.add(label);
        }
        boolean block = !failedMc.isEmpty() || !uncheckedMandatory.isEmpty();
        StringBuilder reason = new StringBuilder();
        if (!failedMc.isEmpty())
            reason.append("MC rules not met: ").append(join(failedMc, ", "));
        if (!uncheckedMandatory.isEmpty())
            reason.append(reason.length() > 0 ? "; " : "")
                  .append("Mandatory rules not checked: ").append(join(uncheckedMandatory, ", "));
        if (!block)
            reason.append("All compliances met");

        Workflow w = workflows.get(nz(p.get("workflowid")));
        if (nz(p.get("workflowid")).equals("0") || w == null || !w.vehicleId.equals(vehicleId)) {
            w = new Workflow();
            w.id = String.valueOf(nextWorkflowId++);
            w.inspectionId = "INS-" + w.id;
            workflows.put(w.id, w);
        }
        LocalDateTime now = LocalDateTime.now();
        w.username = str(user.get("username"));
        w.level = str(user.get("level"));
        w.plant = str(user.get("plant"));
        w.vehicleId = vehicleId;
        w.group = group;
        w.vehicleType = vehicleType;
        w.latitude = nz(p.get("latitude"));
        w.longitude = nz(p.get("longitude"));
        w.rules = entries;
        w.action = block ? "Block" : "Allow";
        w.comment = reason.toString();
        w.datetime = now.format(STAMP);
        w.date = now.format(DAY);
        // A resubmission replaces the verdict, so an earlier senior action no longer applies.
        w.actedBy = null;
        w.actedAt = null;

        return json(map("Status", "success", "Action", block ? "BLOCK" : "ALLOW",
                "Comment", w.comment, "workflowId", w.id));
    }

    private String history(String vehicleId, String ruleId) {
        List<Object> out = new ArrayList<Object>();
        for (Workflow w : workflowsOfVehicle(nz(vehicleId))) {
            RuleEntry r = w.rule(nz(ruleId));
            if (r == null)
                continue;
            out.add(map("Comment", r.detail, "RuleId", r.ruleId, "Status", r.status, "username", w.username,
                    "level", w.level, "plant", w.plant, "image_link", r.firstImage(), "datetime", w.datetime,
                    "hasMoreData", r.images.isEmpty() ? "false" : "true", "workflowId", w.id));
            if (out.size() == HISTORY_LIMIT)
                break;
        }
        return obj("STLCheckListHistory", out);
    }

    private String commentDetails(String ruleId, String workflowId) {
        List<Object> out = new ArrayList<Object>();
        Workflow w = workflows.get(nz(workflowId));
        RuleEntry r = w == null ? null : w.rule(nz(ruleId));
        if (r != null) {
            List<Object> images = new ArrayList<Object>();
            for (String img : r.images)
                images.add(map("image_link", img));
            out.add(map("Comment", r.detail, "image_link", r.firstImage(), "images", images));
        }
        return obj("STLComments", out);
    }

    private String recentWorkflows(String username) {
        List<Object> out = new ArrayList<Object>();
        JSONObject user = users.get(nz(username));
        if (user != null) {
            for (Workflow w : newestFirst(new ArrayList<Workflow>(workflows.values()))) {
                if (!w.plant.equals(str(user.get("plant"))))
                    continue;
                out.add(map("datetime", w.datetime, "vehicleId", w.vehicleId, "plant", w.plant,
                        "username", w.username, "workflowId", w.id, "level", w.level,
                        "InspectionId", w.inspectionId));
                if (out.size() == RECENT_LIMIT)
                    break;
            }
        }
        return json(out);
    }

    /** One row per user of the caller's plant with workflows on that date, plus the caller. */
    private String report(String username, String date) {
        List<Object> out = new ArrayList<Object>();
        JSONObject caller = users.get(nz(username));
        if (caller != null) {
            String plant = str(caller.get("plant"));
            for (JSONObject u : users.values()) {
                if (!str(u.get("plant")).equals(plant))
                    continue;
                String name = str(u.get("username"));
                int total = 0, allowed = 0, blocked = 0;
                for (Workflow w : workflows.values()) {
                    if (!w.username.equals(name) || !w.date.equals(nz(date)))
                        continue;
                    total++;
                    if (w.action.equals("Allow"))
                        allowed++;
                    else
                        blocked++;
                }
                if (total == 0 && !name.equals(username))
                    continue;
                out.add(map("username", name, "level", str(u.get("level")), "TotalInspection", String.valueOf(total),
                        "Allowed", String.valueOf(allowed), "Blocked", String.valueOf(blocked)));
            }
        }
        return obj("STLReport", out);
    }

    private String getWorkflow(String workflowId) {
        List<Object> out = new ArrayList<Object>();
        Workflow w = workflows.get(nz(workflowId));
        if (w != null) {
            List<Object> rules = new ArrayList<Object>();
            for (RuleEntry r : w.rules) {
                JSONObject def = ruleDef(w.group, w.vehicleType, r.ruleId);
                rules.add(map("RuleId", r.ruleId, "Rule", def == null ? "" : str(def.get("Rule")),
                        "Comment", r.detail, "Status", r.status, "image_link", r.firstImage()));
            }
            out.add(map("workflowId", w.id, "vehicleId", w.vehicleId, "datetime", w.datetime,
                    "username", w.username, "comment", w.comment, "action", w.action,
                    "InspectionId", w.inspectionId, "rules", rules));
        }
        return json(out);
    }

    private String takeAction(Map<String, String> p) {
        JSONObject user = users.get(nz(p.get("username")));
        if (user == null)
            return failure("unknown user");
        if (!str(user.get("level")).equals("T3"))
            return failure("only a T3 user may act on a workflow");
        Workflow w = workflows.get(nz(p.get("workflowid")));
        if (w == null)
            return failure("no such workflow");
        if (!w.vehicleId.equals(nz(p.get("vehicleId")).trim()))
            return failure("workflow " + w.id + " is not for vehicle " + nz(p.get("vehicleId")));
        String action = nz(p.get("Action")).trim();
        if (action.equalsIgnoreCase("allow"))
            w.action = "Allow";
        else if (action.equalsIgnoreCase("block"))
            w.action = "Block";
        else
            return failure("unknown action '" + action + "'");
        w.comment = nz(p.get("comment"));
        w.actedBy = str(user.get("username"));
        w.actedAt = LocalDateTime.now().format(STAMP);
        return ok();
    }

    private String notificationsFor(String username, String includeNotified) {
        boolean all = "true".equalsIgnoreCase(nz(includeNotified));
        Set<String> seen = notifiedByUser.get(nz(username));
        List<Object> out = new ArrayList<Object>();
        for (JSONObject n : notifications) {
            String id = str(n.get("NotificationId"));
            if (!all && seen != null && seen.contains(id))
                continue;
            out.add(map("NotificationId", id, "Message", str(n.get("Message")), "DateTime", str(n.get("DateTime"))));
        }
        return obj("STLNotification", out);
    }

    private String markNotified(String username, String notificationId) {
        boolean known = false;
        for (JSONObject n : notifications)
            known |= str(n.get("NotificationId")).equals(nz(notificationId));
        if (!known)
            return failure("no such notification");
        Set<String> seen = notifiedByUser.get(nz(username));
        if (seen == null) {
            seen = new HashSet<String>();
            notifiedByUser.put(nz(username), seen);
        }
        seen.add(nz(notificationId));
        return ok();
    }

    // ================= helpers =================

    /** The rule's definition, if it is in the group+type checklist or in any checklist. */
    private JSONObject ruleDef(String group, String vehicleType, String ruleId) {
        List<String> own = checklists.get(group + "|" + vehicleType);
        if (own != null && own.contains(ruleId))
            return ruleDefs.get(ruleId);
        for (List<String> ids : checklists.values())
            if (ids.contains(ruleId))
                return ruleDefs.get(ruleId);
        return null;
    }

    private List<Workflow> workflowsOfVehicle(String vehicleId) {
        List<Workflow> list = new ArrayList<Workflow>();
        for (Workflow w : workflows.values())
            if (w.vehicleId.equals(vehicleId))
                list.add(w);
        return newestFirst(list);
    }

    /** Latest datetime first; for equal times the higher id (made later) first. */
    private static List<Workflow> newestFirst(List<Workflow> list) {
        Collections.sort(list, new Comparator<Workflow>() {
            public int compare(Workflow a, Workflow b) {
                int c = b.datetime.compareTo(a.datetime);
                return c != 0 ? c : Integer.parseInt(b.id) - Integer.parseInt(a.id);
            }
        });
        return list;
    }

    private static String today() {
        return LocalDate.now().format(DAY);
    }

    /** An ordered JSON object from key, value, key, value... */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < keyValues.length; i += 2)
            m.put((String) keyValues[i], keyValues[i + 1]);
        return m;
    }

    private static String json(Object value) {
        return JSONValue.toJSONString(value);
    }

    private static String obj(String key, Object value) {
        return json(map(key, value));
    }

    private static String ok() {
        return obj("Status", "success");
    }

    private static String failure(String reason) {
        return json(reason == null ? map("Status", "failure") : map("Status", "failure", "Reason", reason));
    }

    private static String noAction(String why) {
        return json(map("Status", "failure", "Action", "NONE", "Comment", why));
    }

    private static String join(List<String> parts, String sep) {
        StringBuilder sb = new StringBuilder();
        for (String s : parts)
            sb.append(sb.length() > 0 ? sep : "").append(s);
        return sb.toString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }
}
