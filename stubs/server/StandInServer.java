/*
 * Local HTTP server for the tests and for running the app. Each POST is parsed into a method name
 * and a map of parameters, and the method is looked up by lower-cased path plus method name.
 * Methods named in failing get a server fault before any lookup, so an unknown method that is also
 * listed there gets that fault too. Each operation runs under the server's own lock and may read
 * and change the shared in-memory tables. Its result is wrapped as the Result element inside a
 * Response element in a SOAP envelope.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.*;
import java.util.stream.*;

import javax.xml.parsers.*;

import org.w3c.dom.*;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A stand-in for the insurer's SOAP web services, for running and testing the app here; it is not
 * the real server and holds only made-up data.
 *
 * <p>It answers the SOAP 1.1 methods that the app calls at /approval/approval.asmx,
 * /supplier/supplierWS.asmx and /commonWS.asmx, and serves GET /ben/pics/&lt;file&gt;,
 * GET /approval/benReq/&lt;file&gt; and GET /approval/approvalR.aspx?id=N. Every answer is computed
 * from a small in-memory table store, loaded at start from stubs/server/seed.xml (relative to the
 * current directory, the repository root). Seed attribute values "today", "today+N" and "today-N"
 * become that day at midnight, so plans and provider dates stay valid whenever it runs. Uploaded
 * images are kept in a temporary folder.
 *
 * <p>Run it with {@code java stubs/server/StandInServer.java [port]} (default 8093), or from tests
 * with {@link #start(int)}. Time is read only through java.time, never System.currentTimeMillis,
 * because Robolectric rewrites that call in the classes it loads. All threads are daemons.
 */
public final class StandInServer {

    public static final int DEFAULT_PORT = 8093;

    private static final String SEED = "stubs/server/seed.xml";
    private static final String APPROVAL = "/approval/approval.asmx";
    private static final String SUPPLIER = "/supplier/supplierWS.asmx";
    private static final String COMMON = "/commonWS.asmx";
    private static final String NEW_REQUEST_STATUS = "طلب جديد";
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter CHAT_STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    private static final Pattern RELATIVE_DAY = Pattern.compile("today([+-]\\d+)?");
    private static final int RECENT_DAYS = 90;

    /** One SOAP method: takes the request's parameters, returns the content of its Result element as XML. */
    private interface Operation {
        String run(Map<String, String> params) throws IOException;
    }

    private final Map<String, List<Map<String, String>>> tables = new ConcurrentHashMap<>();
    private final Map<String, Operation> operations = new HashMap<>();
    private final AtomicInteger uploadCount = new AtomicInteger();
    /** Methods answered with a SOAP fault, as when the service is down; empty unless a test fills it. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final Path seedFiles;
    private final Path uploads;
    private HttpServer http;
    private ExecutorService workers;

    private StandInServer(Path seed) throws IOException {
        seedFiles = seed.toAbsolutePath().getParent().resolve("files");
        uploads = Files.createTempDirectory("stand-in-uploads");
        uploads.toFile().deleteOnExit();
        load(seed);
        register();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("Stand-in for the insurer's web services (not the real server) serving on http://localhost:" + port);
        Thread.currentThread().join();
    }

    /** Loads the seed and serves on localhost:port until the JVM ends. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(Path.of(SEED));
        server.listen(port);
        return server;
    }

    /** The live rows of a table (an empty one when the table has none yet); fields are all strings. */
    public List<Map<String, String>> rows(String table) {
        return tables.computeIfAbsent(table, name -> new CopyOnWriteArrayList<>());
    }

    // ---------------------------------------------------------------- HTTP

    private void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        workers = Executors.newFixedThreadPool(6, task -> {
            Thread thread = new Thread(task, "stand-in-worker");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(workers);
        try {
            // The dispatcher thread takes its daemon flag from the thread that starts the server.
            workers.submit(http::start).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IOException("cannot start the server", e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            switch (exchange.getRequestMethod()) {
                case "POST" -> soap(exchange, path);
                case "GET" -> get(exchange, path);
                default -> reply(exchange, 405, "text/plain; charset=utf-8", "Method not allowed");
            }
        } catch (RuntimeException e) {
            reply(exchange, 500, "text/plain; charset=utf-8", e.toString());
        } finally {
            exchange.close();
        }
    }

    private void soap(HttpExchange exchange, String path) throws IOException {
        String method;
        Map<String, String> params = new HashMap<>();
        try {
            Element body = children(parse(exchange.getRequestBody()).getDocumentElement()).stream()
                    .filter(e -> localName(e).equals("Body")).findFirst().orElseThrow();
            Element call = children(body).get(0);
            method = localName(call);
            for (Element param : children(call)) {
                params.put(localName(param), param.getTextContent());
            }
        } catch (Exception e) {
            fault(exchange, "soap:Client", "The request is not a SOAP 1.1 call");
            return;
        }
        Operation operation = operations.get(path.toLowerCase(Locale.ROOT) + " " + method);
        if (failing.contains(method)) {
            fault(exchange, "soap:Server", "Service unavailable");
            return;
        }
        if (operation == null) {
            fault(exchange, "soap:Client", "Unknown method " + method + " at " + path);
            return;
        }
        String result;
        try {
            synchronized (this) {
                result = operation.run(params);
            }
        } catch (IOException | RuntimeException e) {
            fault(exchange, "soap:Server", e.toString());
            return;
        }
        reply(exchange, 200, "text/xml; charset=utf-8", envelope(tag(method + "Response xmlns=\"http://tempuri.org/\"",
                method + "Response", tag(method + "Result", result))));
    }

    private void get(HttpExchange exchange, String path) throws IOException {
        if (path.startsWith("/ben/pics/")) {
            file(exchange, "pics", path.substring("/ben/pics/".length()));
        } else if (path.startsWith("/approval/benReq/")) {
            file(exchange, "benReq", path.substring("/approval/benReq/".length()));
        } else if (path.equalsIgnoreCase("/approval/approvalR.aspx")) {
            approvalPage(exchange);
        } else {
            reply(exchange, 404, "text/plain; charset=utf-8", "Not found");
        }
    }

    /** Serves an uploaded file, or else a seeded one, from the given folder. */
    private void file(HttpExchange exchange, String folder, String name) throws IOException {
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..")) {
            reply(exchange, 400, "text/plain; charset=utf-8", "Bad file name");
            return;
        }
        Path file = uploads.resolve(folder).resolve(name);
        if (!Files.isRegularFile(file)) {
            file = seedFiles.resolve(folder).resolve(name);
        }
        if (!Files.isRegularFile(file)) {
            reply(exchange, 404, "text/plain; charset=utf-8", "Not found");
            return;
        }
        reply(exchange, 200, name.toLowerCase(Locale.ROOT).endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file));
    }

    /** The printable page of one approval, opened by the app's PDF buttons. */
    private void approvalPage(HttpExchange exchange) throws IOException {
        Matcher id = Pattern.compile("(?:^|&)id=(\\d{1,9})").matcher(Objects.toString(exchange.getRequestURI().getRawQuery(), ""));
        Map<String, String> approval;
        Map<String, String> ben;
        synchronized (this) {
            approval = id.find() ? find("approvals", "id", String.valueOf(Integer.parseInt(id.group(1)))) : null;
            ben = approval == null ? null : ben(f(approval, "benID"));
        }
        if (approval == null) {
            reply(exchange, 404, "text/html; charset=utf-8", "<!DOCTYPE html><html><body><p>No such approval.</p></body></html>");
            return;
        }
        String title = "Approval " + f(approval, "id");
        Map<String, String> lines = obj("Beneficiary", ben == null ? "" : f(ben, "ID") + " - " + f(ben, "BenNameEng"),
                "Provider", lookup("providers", f(approval, "supplier"), "name"), "Item", f(approval, "itemNameArabic"),
                "Status", f(approval, "status"), "Date", f(approval, "approvalDate"),
                "Cost ceiling", f(approval, "approvedCostCeiling"), "Claim form", f(approval, "claimFormID"),
                "Benefit", f(approval, "benefit"));
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body><h1>" + esc(title) + "</h1><table>");
        lines.forEach((label, value) -> page.append("<tr><th>").append(esc(label)).append("</th><td>")
                .append(esc(Objects.toString(value, ""))).append("</td></tr>"));
        reply(exchange, 200, "text/html; charset=utf-8", page.append("</table></body></html>").toString());
    }

    private static void fault(HttpExchange exchange, String code, String message) throws IOException {
        reply(exchange, 500, "text/xml; charset=utf-8",
                envelope(tag("soap:Fault", field("faultcode", code) + field("faultstring", message))));
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + tag("soap:Body", body) + "</soap:Envelope>";
    }

    private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        reply(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---------------------------------------------------------------- seed and store

    private void load(Path seed) throws IOException {
        Document doc;
        try (InputStream in = Files.newInputStream(seed)) {
            doc = parse(in);
        } catch (SAXException | ParserConfigurationException e) {
            throw new IOException("cannot read " + seed + ": " + e.getMessage(), e);
        }
        for (Element table : children(doc.getDocumentElement())) {
            for (Element row : children(table)) {
                Map<String, String> fields = new ConcurrentHashMap<>();
                NamedNodeMap attributes = row.getAttributes();
                for (int i = 0; i < attributes.getLength(); i++) {
                    Node attribute = attributes.item(i);
                    fields.put(attribute.getNodeName(), resolve(attribute.getNodeValue()));
                }
                rows(table.getTagName()).add(fields);
            }
        }
    }

    /** "today", "today+N" and "today-N" become that day at midnight; other values stay as they are. */
    private static String resolve(String value) {
        Matcher m = RELATIVE_DAY.matcher(value);
        if (!m.matches()) {
            return value;
        }
        long days = m.group(1) == null ? 0 : Long.parseLong(m.group(1));
        return LocalDate.now().plusDays(days).atStartOfDay().format(STAMP);
    }

    private List<Map<String, String>> where(String table, String field, String value) {
        if (value == null || value.isEmpty()) {
            return List.of();
        }
        return rows(table).stream().filter(row -> value.equals(row.get(field))).toList();
    }

    private Map<String, String> find(String table, String field, String value) {
        List<Map<String, String>> found = where(table, field, value);
        return found.isEmpty() ? null : found.get(0);
    }

    private Map<String, String> insert(String table, String... fieldsAndValues) {
        Map<String, String> row = new ConcurrentHashMap<>();
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.put(fieldsAndValues[i], fieldsAndValues[i + 1] == null ? "" : fieldsAndValues[i + 1]);
        }
        rows(table).add(row);
        return row;
    }

    private String nextId(String table) {
        return String.valueOf(rows(table).stream().mapToInt(StandInServer::idOf).max().orElse(0) + 1);
    }

    /** The row's numeric id; 0 when it has none. */
    private static int idOf(Map<String, String> row) {
        try {
            return Integer.parseInt(f(row, "id"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A field of a row; "" when the row or the field is missing. */
    private static String f(Map<String, String> row, String field) {
        return row == null ? "" : row.getOrDefault(field, "");
    }

    /** A field of the row of table whose id is id; null when there is no such row. */
    private String lookup(String table, String id, String field) {
        Map<String, String> row = find(table, "id", id);
        return row == null ? null : f(row, field);
    }

    private Map<String, String> ben(String id) {
        return find("beneficiaries", "ID", id);
    }

    /** Decodes a Base64 image (line breaks allowed) into uploads/folder; returns its file name, null when empty. */
    private String save(String folder, String prefix, String base64) throws IOException {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (bytes.length == 0) {
            return null;
        }
        Path dir = uploads.resolve(folder);
        if (!Files.isDirectory(dir)) {
            Files.createDirectories(dir).toFile().deleteOnExit();
        }
        String name = prefix + "-" + uploadCount.incrementAndGet() + ".jpg";
        Path file = Files.write(dir.resolve(name), bytes);
        file.toFile().deleteOnExit();
        return name;
    }

    private static String now() {
        return LocalDateTime.now().format(STAMP);
    }

    private static LocalDate day(String stamp) {
        try {
            return LocalDate.parse(stamp.substring(0, 10));
        } catch (RuntimeException e) {
            return LocalDate.MIN;
        }
    }

    private static LocalDateTime time(String stamp) {
        try {
            return LocalDateTime.parse(stamp.trim().replace("Z", ""));
        } catch (RuntimeException e) {
            return LocalDateTime.MIN;
        }
    }

    // ---------------------------------------------------------------- parameters

    /** A parameter's text, trimmed; "" when it was not sent. */
    private static String text(Map<String, String> params, String name) {
        return params.getOrDefault(name, "").trim();
    }

    /** A number parameter; 0 when it was not sent or is not a number. */
    private static int num(Map<String, String> params, String name) {
        try {
            return Integer.parseInt(text(params, name));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** An id parameter in the store's form ("0012" becomes "12", no number becomes "0"). */
    private static String key(Map<String, String> params, String name) {
        return String.valueOf(num(params, name));
    }

    private static boolean flag(Map<String, String> params, String name) {
        String value = text(params, name);
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    // ---------------------------------------------------------------- /approval/approval.asmx

    private void register() {
        on(APPROVAL, "getAndroidAppVersion", this::getAndroidAppVersion);
        on(APPROVAL, "getBenIDByBenCode", this::getBenIDByBenCode);
        on(APPROVAL, "getBenStatusByDateWS", this::getBenStatusByDateWS);
        on(APPROVAL, "getBenByBirthdateAndID", this::getBenByBirthdateAndID);
        on(APPROVAL, "getBenByID", this::getBenByID);
        on(APPROVAL, "benHasBeenRegistered", this::benHasBeenRegistered);
        on(APPROVAL, "addBeneficiaryMobRegistration", this::addBeneficiaryMobRegistration);
        on(APPROVAL, "addBenMobRegPersonalImg", p -> registrationImage(p, "personal"));
        on(APPROVAL, "addBenMobRegNationalIdImg", p -> registrationImage(p, "nationalId"));
        on(APPROVAL, "addBeneficiaryMobLoginProblem", this::addBeneficiaryMobLoginProblem);
        on(APPROVAL, "getLatestPlan", this::getLatestPlan);
        on(APPROVAL, "getBenOrgBranch", this::getBenOrgBranch);
        on(APPROVAL, "getBenRelatives", p -> esc(json(relatives(p))));
        on(APPROVAL, "getBenRelativesDT", p -> records("BenRelatives", relatives(p)));
        on(APPROVAL, "getBeneficiaryClaims", this::getBeneficiaryClaims);
        on(APPROVAL, "getBeneficiaryApprovals", this::getBeneficiaryApprovals);
        on(APPROVAL, "getApprovalData", this::getApprovalData);
        on(APPROVAL, "getBenApprovalRequestByBenID", this::getBenApprovalRequestByBenID);
        on(APPROVAL, "getRequestsNeedMoreData", this::getRequestsNeedMoreData);
        on(APPROVAL, "addBenApprovalRequest", this::addBenApprovalRequest);
        on(APPROVAL, "addBenApprovalRequestImg", this::addBenApprovalRequestImg);
        on(APPROVAL, "updateBenApprovalDescription", this::updateBenApprovalDescription);
        on(APPROVAL, "getRequestAttachments", this::getRequestAttachments);
        on(APPROVAL, "addChattingSMS", this::addChattingSMS);
        on(APPROVAL, "getBenChattingSMS", this::getBenChattingSMS);
        on(APPROVAL, "getBenLatestSentToChattingSMS", this::getBenLatestSentToChattingSMS);
        on(APPROVAL, "addMobBenAppRating", this::addMobBenAppRating);
        on(APPROVAL, "getLatestBenRating", this::getLatestBenRating);
        on(SUPPLIER, "getGovernoratesByExistingProviders", p -> governorates("governorate", true));
        on(SUPPLIER, "getAllGovernorates", p -> governorates("getAllGovernorates", false));
        on(SUPPLIER, "getGovAreasByExistingProviders", p -> areas(p, true));
        on(SUPPLIER, "getGovernorateAreas", p -> areas(p, false));
        on(SUPPLIER, "getSupplierType", this::getSupplierType);
        on(SUPPLIER, "getAllSpecialities", this::getAllSpecialities);
        on(SUPPLIER, "getSuppliersBranchesJson", this::getSuppliersBranchesJson);
        on(SUPPLIER, "getSupplierByID", this::getSupplierByID);
        on(SUPPLIER, "addSupplierBenRating", this::addSupplierBenRating);
        on(SUPPLIER, "getSupplierBenRating", this::getSupplierBenRating);
        on(COMMON, "getAreaByID", this::getAreaByID);
        on(COMMON, "getGovernorateByID", this::getGovernorateByID);
    }

    private void on(String path, String method, Operation operation) {
        operations.put(path.toLowerCase(Locale.ROOT) + " " + method, operation);
    }

    private String getAndroidAppVersion(Map<String, String> p) {
        return esc(f(find("settings", "name", "appVersion"), "value"));
    }

    private String getBenIDByBenCode(Map<String, String> p) {
        Map<String, String> ben = find("beneficiaries", "BenCode", text(p, "benCode"));
        return ben == null ? "0" : esc(f(ben, "ID"));
    }

    /** Eligible when one of the beneficiary's plans covers the server's date (useServerDate is always so here). */
    private String getBenStatusByDateWS(Map<String, String> p) {
        Map<String, String> ben = ben(key(p, "benID"));
        LocalDate today = LocalDate.now();
        String reason;
        if (ben == null) {
            reason = "Unknown beneficiary: no beneficiary has this code or ID.";
        } else {
            List<Map<String, String>> plans = where("plans", "benID", f(ben, "ID"));
            if (plans.stream().anyMatch(plan -> !day(f(plan, "StartDate")).isAfter(today)
                    && !day(f(plan, "EndDate")).isBefore(today))) {
                return esc(json(obj("Status", "true")));
            }
            Map<String, String> latest = plans.stream().max(Comparator.comparing(plan -> day(f(plan, "EndDate")))).orElse(null);
            if (latest == null) {
                reason = "No insurance plan was found for this beneficiary.";
            } else if (day(f(latest, "EndDate")).isBefore(today)) {
                reason = "Your insurance plan ended on " + day(f(latest, "EndDate")).format(DAY) + ".";
            } else {
                reason = "Your insurance plan starts on " + day(f(latest, "StartDate")).format(DAY) + ".";
            }
        }
        return esc(json(obj("Status", "false", "ResMsgs", json(List.of(obj("Info", reason))))));
    }

    private String getBenByBirthdateAndID(Map<String, String> p) {
        Map<String, String> ben = ben(key(p, "benID"));
        if (ben == null || !day(f(ben, "Birthdate")).equals(day(text(p, "birthdate")))) {
            return "";
        }
        return fields(benFields(ben));
    }

    private String getBenByID(Map<String, String> p) {
        Map<String, String> ben = ben(key(p, "benID"));
        return ben == null ? "" : fields(benFields(ben));
    }

    private static Map<String, String> benFields(Map<String, String> ben) {
        return pick(ben, "ID", "BenCode", "BenName", "BenNameEng", "Birthdate", "Gender", "HomeTel", "OfficeTel", "Mobile",
                "Address", "Governorate", "Area", "OrgID", "RelatedTo", "Pic");
    }

    private String benHasBeenRegistered(Map<String, String> p) {
        return truth(f(ben(key(p, "benID")), "Registered"));
    }

    private String addBeneficiaryMobRegistration(Map<String, String> p) {
        Map<String, String> ben = ben(key(p, "benID"));
        if (ben == null) {
            return status(false);
        }
        insert("registrations", "id", nextId("registrations"), "benID", f(ben, "ID"), "gov", key(p, "gov"), "area", key(p, "area"),
                "address", text(p, "address"), "nationalID", text(p, "nationalID"), "mobile", text(p, "mobile"), "date", now());
        ben.put("Governorate", key(p, "gov"));
        ben.put("Area", key(p, "area"));
        ben.put("Address", text(p, "address"));
        ben.put("Mobile", text(p, "mobile"));
        ben.put("Registered", "true");
        return status(true);
    }

    /** Keeps a registration picture; the personal one becomes the beneficiary's Pic, served at /ben/pics/. */
    private String registrationImage(Map<String, String> p, String kind) throws IOException {
        Map<String, String> ben = ben(key(p, "benID"));
        boolean personal = kind.equals("personal");
        String file = ben == null ? null
                : save(personal ? "pics" : "nationalIds", "ben" + f(ben, "ID") + "-" + kind, text(p, "imgString"));
        if (file == null) {
            return status(false);
        }
        insert("registrationImages", "id", nextId("registrationImages"), "benID", f(ben, "ID"), "kind", kind, "file", file,
                "date", now());
        if (personal) {
            ben.put("Pic", file);
        }
        return status(true);
    }

    private String addBeneficiaryMobLoginProblem(Map<String, String> p) {
        insert("loginProblems", "id", nextId("loginProblems"), "benID", text(p, "benID"), "mobile", text(p, "mobile"),
                "date", now());
        return status(true);
    }

    private String getLatestPlan(Map<String, String> p) {
        return where("plans", "benID", key(p, "benID")).stream()
                .max(Comparator.comparing(plan -> day(f(plan, "EndDate"))))
                .map(plan -> tag("beneficiaryPlan", fields(obj("ID", f(plan, "id"), "StartDate", f(plan, "StartDate"),
                        "EndDate", f(plan, "EndDate")))))
                .orElse("");
    }

    private String getBenOrgBranch(Map<String, String> p) {
        Map<String, String> ben = ben(key(p, "benID"));
        if (ben == null) {
            return "[]";
        }
        return esc(json(List.of(obj("orgName", lookup("organisations", f(ben, "OrgID"), "name"),
                "branchName", lookup("orgBranches", f(ben, "Branch"), "name")))));
    }

    private List<Map<String, String>> relatives(Map<String, String> p) {
        return where("beneficiaries", "RelatedTo", key(p, "beneficiaryID")).stream()
                .map(ben -> obj("id", f(ben, "ID"), "benCode", f(ben, "BenCode"), "benName", f(ben, "BenName"),
                        "relationTypeText", f(ben, "RelationType")))
                .toList();
    }

    private String getBeneficiaryClaims(Map<String, String> p) {
        return esc(json(where("claims", "benID", key(p, "beneficiaryID")).stream()
                .map(claim -> obj("claimID", f(claim, "id"), "procedureArabic", f(claim, "procedureArabic"),
                        "procedureDescription", orNull(f(claim, "procedureDescription")),
                        "supplierName", lookup("providers", f(claim, "supplier"), "name"), "startDate", f(claim, "startDate")))
                .toList()));
    }

    private String getBeneficiaryApprovals(Map<String, String> p) {
        return records("BeneficiaryApprovals", where("approvals", "benID", key(p, "beneficiaryID")).stream()
                .map(a -> obj("id", f(a, "id"), "supplier", lookup("providers", f(a, "supplier"), "name"),
                        "itemNameArabic", f(a, "itemNameArabic"), "status", f(a, "status"), "approvalDate", f(a, "approvalDate"),
                        "approvedCostCeiling", f(a, "approvedCostCeiling"), "claimFormID", f(a, "claimFormID"),
                        "benefit", f(a, "benefit"), "canBePrintedByClient", truth(f(a, "canBePrintedByClient"))))
                .toList());
    }

    private String getApprovalData(Map<String, String> p) {
        return esc(json(where("approvals", "id", key(p, "approvalID")).stream()
                .map(a -> obj("id", f(a, "id"), "name", lookup("providers", f(a, "supplier"), "name"),
                        "itemNameArabic", f(a, "itemNameArabic"), "appStatusAr", f(a, "status"),
                        "approvalDate", f(a, "approvalDate"), "approvedCostCeiling", f(a, "approvedCostCeiling"),
                        "claimFormID", orNull(f(a, "claimFormID")),
                        "benefitName", f(a, "benefit"), "canBePrintedByClient", truth(f(a, "canBePrintedByClient"))))
                .toList()));
    }

    /** The beneficiary's requests, newest first. */
    private Stream<Map<String, String>> requestsOf(String benID) {
        return where("approvalRequests", "benID", benID).stream()
                .sorted(Comparator.comparing((Map<String, String> r) -> time(f(r, "requestDate")))
                        .thenComparing(StandInServer::idOf).reversed());
    }

    private String getBenApprovalRequestByBenID(Map<String, String> p) {
        int numOfRows = num(p, "numOfRows");
        return records("getBenApprovalRequestByBenID", requestsOf(key(p, "benID"))
                .limit(numOfRows > 0 ? numOfRows : Long.MAX_VALUE)
                .map(r -> pick(r, "id", "benID", "description", "approvalID", "status", "comment", "requestDate", "lastModified"))
                .toList());
    }

    private String getRequestsNeedMoreData(Map<String, String> p) {
        return records("getRequestsNeedMoreData", requestsOf(key(p, "benID"))
                .filter(r -> !f(r, "requiredData").isBlank())
                .map(r -> pick(r, "id", "benID", "description", "approvalID", "status", "comment", "requestDate", "lastModified",
                        "requiredData")).toList());
    }

    private String addBenApprovalRequest(Map<String, String> p) throws IOException {
        Map<String, String> ben = ben(key(p, "benID"));
        if (ben == null) {
            return status(false) + field("ResObj", "");
        }
        String id = nextId("approvalRequests");
        String stamp = now();
        insert("approvalRequests", "id", id, "benID", f(ben, "ID"), "description", text(p, "description"), "approvalID", "",
                "status", NEW_REQUEST_STATUS, "comment", "", "requestDate", stamp, "lastModified", stamp, "requiredData", "",
                "appType", text(p, "appType"), "senderType", text(p, "senderType"), "providerID", text(p, "providerID"));
        attach(id, text(p, "imgString"));
        return status(true) + field("ResObj", id);
    }

    /** Keeps an image as an attachment of the request; false when it does not decode. */
    private boolean attach(String requestID, String base64) throws IOException {
        String file = save("benReq", "req" + requestID, base64);
        if (file != null) {
            insert("attachments", "id", nextId("attachments"), "requestID", requestID, "imgPath", file);
        }
        return file != null;
    }

    private String addBenApprovalRequestImg(Map<String, String> p) throws IOException {
        Map<String, String> request = find("approvalRequests", "id", key(p, "benApprovalRequestID"));
        if (request == null || !attach(f(request, "id"), text(p, "imgString"))) {
            return "failed";
        }
        request.put("lastModified", now());
        return "succeeded";
    }

    private String updateBenApprovalDescription(Map<String, String> p) {
        Map<String, String> request = find("approvalRequests", "id", key(p, "benApprovalRequestID"));
        String added = text(p, "description");
        if (request == null) {
            return "failed";
        }
        String old = f(request, "description");
        if (!added.isEmpty()) {
            request.put("description", old.isEmpty() ? added : old + "\n" + added);
        }
        request.put("lastModified", now());
        return "succeeded";
    }

    private String getRequestAttachments(Map<String, String> p) {
        return esc(json(where("attachments", "requestID", key(p, "requestID")).stream()
                .map(a -> pick(a, "imgPath")).toList()));
    }

    private String addChattingSMS(Map<String, String> p) {
        Map<String, String> ben = ben(key(p, "clientID"));
        if (ben == null) {
            return status(false);
        }
        insert("chatMessages", "id", nextId("chatMessages"), "clientID", f(ben, "ID"), "clientType", key(p, "clientType"),
                "chatDirection", key(p, "chatDirection"), "body", text(p, "body"), "agentID", key(p, "agentID"),
                "chattingDate", LocalDateTime.now().format(CHAT_STAMP));
        return status(true);
    }

    /** The beneficiary's messages, oldest first. */
    private Stream<Map<String, String>> chatOf(String benID) {
        return where("chatMessages", "clientID", benID).stream()
                .sorted(Comparator.comparing((Map<String, String> m) -> time(f(m, "chattingDate")))
                        .thenComparing(StandInServer::idOf));
    }

    private static String chatJson(Stream<Map<String, String>> messages) {
        return esc(json(messages.map(m -> pick(m, "id", "clientID", "body", "chattingDate", "agentID", "chatDirection")).toList()));
    }

    private String getBenChattingSMS(Map<String, String> p) {
        return chatJson(chatOf(key(p, "benID")));
    }

    private String getBenLatestSentToChattingSMS(Map<String, String> p) {
        LocalDateTime since = time(text(p, "lastReceivedDate"));
        return chatJson(chatOf(key(p, "benID"))
                .filter(m -> !f(m, "chatDirection").equals("1") && time(f(m, "chattingDate")).isAfter(since)));
    }

    private String addMobBenAppRating(Map<String, String> p) {
        Map<String, String> ben = ben(key(p, "benID"));
        int rating = num(p, "rating");
        if (ben == null || rating < 0 || rating > 5) {
            return "failed";
        }
        insert("appRatings", "id", nextId("appRatings"), "benID", f(ben, "ID"), "rating", String.valueOf(rating),
                "comment", text(p, "comment"), "date", now());
        return "succeeded";
    }

    private String getLatestBenRating(Map<String, String> p) {
        return esc(json(where("appRatings", "benID", key(p, "benID")).stream()
                .max(Comparator.comparing(StandInServer::idOf))
                .map(r -> List.of(pick(r, "rating", "comment")))
                .orElse(List.of())));
    }

    // ---------------------------------------------------------------- /supplier/supplierWS.asmx

    private boolean hasProvider(String field, String id) {
        return !where("providers", field, id).isEmpty();
    }

    /** Rows named tag of all governorates, or only of those with providers. */
    private String governorates(String tag, boolean withProvidersOnly) {
        return records(tag, rows("governorates").stream().filter(g -> !withProvidersOnly || hasProvider("governorate", f(g, "id")))
                .map(g -> pick(g, "id", "arabicName", "englishName")).toList());
    }

    /** Areas of govID (all, or only those with providers), named in English for langID 1, else in Arabic. */
    private String areas(Map<String, String> p, boolean withProvidersOnly) {
        String nameField = num(p, "langID") == 1 ? "englishName" : "arabicName";
        return records("area", where("areas", "governorate", key(p, "govID")).stream()
                .filter(a -> !withProvidersOnly || hasProvider("area", f(a, "id")))
                .map(a -> obj("id", f(a, "id"), "areaName", f(a, nameField))).toList());
    }

    /** The rows of table whose id some provider has in field, when govID or areaID is given; all rows otherwise. */
    private Stream<Map<String, String>> presentThere(Map<String, String> p, String table, String field) {
        int gov = num(p, "govID");
        int area = num(p, "areaID");
        List<Map<String, String>> there = rows("providers").stream()
                .filter(b -> gov <= 0 || f(b, "governorate").equals(String.valueOf(gov)))
                .filter(b -> area <= 0 || f(b, "area").equals(String.valueOf(area)))
                .toList();
        return rows(table).stream().filter(row -> (gov <= 0 && area <= 0)
                || there.stream().anyMatch(b -> f(b, field).equals(f(row, "id"))));
    }

    private String getSupplierType(Map<String, String> p) {
        return records("SupplierType", presentThere(p, "supplierTypes", "type")
                .map(t -> pick(t, "id", "typeAr", "typeEn")).toList());
    }

    private String getAllSpecialities(Map<String, String> p) {
        return records("Specialities", presentThere(p, "specialities", "speciality")
                .map(s -> pick(s, "id", "speciality")).toList());
    }

    /** A provider branch as the app reads it; names of types, places and specialities are the Arabic ones. */
    private Map<String, String> providerView(Map<String, String> b) {
        String tel = Stream.of(f(b, "tel1"), f(b, "tel2")).filter(t -> !t.isEmpty()).collect(Collectors.joining(" - "));
        return obj("id", f(b, "id"), "mainProviderID", f(b, "mainProviderID"), "name", f(b, "name"),
                "typeName", lookup("supplierTypes", f(b, "type"), "typeAr"),
                "govName", lookup("governorates", f(b, "governorate"), "arabicName"),
                "areaName", lookup("areas", f(b, "area"), "arabicName"),
                "address", f(b, "address"), "tel", tel, "googleMapURL", f(b, "googleMapURL"),
                "speciality", lookup("specialities", f(b, "speciality"), "speciality"),
                "academicDegreeAr", orNull(f(b, "academicDegreeAr")), "category", orNull(f(b, "category")),
                "insuranceRating", orNull(f(b, "insuranceRating")), "recommended", truth(f(b, "recommended")),
                "latitude", orNull(f(b, "latitude")), "longitude", orNull(f(b, "longitude")));
    }

    /** Branches matching every filter given (0, empty or "false" = no filter), in id order. */
    private String getSuppliersBranchesJson(Map<String, String> p) {
        String name = text(p, "name").toLowerCase(Locale.ROOT);
        int type = num(p, "supType");
        int gov = num(p, "govID");
        int area = num(p, "areaID");
        int speciality = num(p, "speciality");
        int limit = num(p, "numOfRows");
        boolean recommended = flag(p, "recommended");
        boolean recent = flag(p, "recentlyUpdated");
        LocalDate since = LocalDate.now().minusDays(RECENT_DAYS);
        return esc(json(rows("providers").stream()
                .filter(b -> name.isEmpty() || f(b, "name").toLowerCase(Locale.ROOT).contains(name))
                .filter(b -> type <= 0 || f(b, "type").equals(String.valueOf(type)))
                .filter(b -> gov <= 0 || f(b, "governorate").equals(String.valueOf(gov)))
                .filter(b -> area <= 0 || f(b, "area").equals(String.valueOf(area)))
                .filter(b -> speciality <= 0 || f(b, "speciality").equals(String.valueOf(speciality)))
                .filter(b -> !recommended || "true".equals(f(b, "recommended")))
                .filter(b -> !recent || !day(f(b, "modified")).isBefore(since))
                .sorted(Comparator.comparing(StandInServer::idOf))
                .limit(limit > 0 ? limit : Long.MAX_VALUE)
                .map(this::providerView).toList()));
    }

    private String getSupplierByID(Map<String, String> p) {
        Map<String, String> branch = find("providers", "id", key(p, "supplierID"));
        if (branch == null) {
            return "";
        }
        Map<String, String> view = providerView(branch);
        view.keySet().retainAll(List.of("id", "name", "typeName", "govName", "areaName", "address", "tel", "speciality"));
        return tag("Supplier", fields(view));
    }

    /** One rating per (supplier, beneficiary), replaced by a newer one. */
    private String addSupplierBenRating(Map<String, String> p) {
        String supplier = key(p, "suppID");
        Map<String, String> ben = ben(key(p, "benID"));
        int rating = num(p, "rating");
        if (find("providers", "id", supplier) == null || ben == null || rating < 0 || rating > 5) {
            return "failed";
        }
        Map<String, String> row = ratingOf(supplier, f(ben, "ID"));
        if (row == null) {
            insert("supplierRatings", "suppID", supplier, "benID", f(ben, "ID"), "rating", String.valueOf(rating), "date", now());
        } else {
            row.put("rating", String.valueOf(rating));
            row.put("date", now());
        }
        return "succeeded";
    }

    private Map<String, String> ratingOf(String supplier, String benID) {
        return where("supplierRatings", "suppID", supplier).stream()
                .filter(r -> f(r, "benID").equals(benID)).findFirst().orElse(null);
    }

    private String getSupplierBenRating(Map<String, String> p) {
        Map<String, String> row = ratingOf(key(p, "suppID"), key(p, "benID"));
        return row == null ? "-1" : esc(f(row, "rating"));
    }

    // ---------------------------------------------------------------- /commonWS.asmx

    private String getAreaByID(Map<String, String> p) {
        Map<String, String> area = find("areas", "id", key(p, "areaID"));
        return area == null ? "" : fields(obj("ID", f(area, "id"), "Governorate", f(area, "governorate"),
                "ArabicName", f(area, "arabicName"), "EnglishName", f(area, "englishName")));
    }

    private String getGovernorateByID(Map<String, String> p) {
        Map<String, String> gov = find("governorates", "id", key(p, "govID"));
        return gov == null ? "" : fields(obj("ID", f(gov, "id"), "ArabicName", f(gov, "arabicName"),
                "EnglishName", f(gov, "englishName")));
    }

    // ---------------------------------------------------------------- XML and JSON text

    private static Document parse(InputStream in) throws IOException, SAXException, ParserConfigurationException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ignored) {
            // a parser without this feature still works
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler()); // throw on fatal errors without printing them
        return builder.parse(in);
    }

    private static List<Element> children(Node parent) {
        List<Element> out = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                out.add((Element) n);
            }
        }
        return out;
    }

    private static String localName(Element e) {
        String name = e.getTagName();
        return name.substring(name.indexOf(':') + 1);
    }

    /** XML element text: escapes markup characters and drops characters XML 1.0 does not allow. */
    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replaceAll("[^\\t\\n\\r\\x20-\\x{D7FF}\\x{E000}-\\x{FFFD}\\x{10000}-\\x{10FFFF}]", "");
    }

    private static String tag(String name, String innerXml) {
        return tag(name, name, innerXml);
    }

    private static String tag(String open, String close, String innerXml) {
        return "<" + open + ">" + innerXml + "</" + close + ">";
    }

    private static String field(String name, String value) {
        return tag(name, esc(value == null ? "" : value));
    }

    private static String fields(Map<String, String> values) {
        StringBuilder out = new StringBuilder();
        values.forEach((name, value) -> out.append(field(name, value)));
        return out.toString();
    }

    private static String records(String name, List<Map<String, String>> rows) {
        return rows.stream().map(row -> tag(name, fields(row))).collect(Collectors.joining());
    }

    private static String status(boolean ok) {
        return field("Status", String.valueOf(ok));
    }

    /** "true" for a stored "true", "false" for anything else. */
    private static String truth(String value) {
        return String.valueOf("true".equals(value));
    }

    private static String orNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    /** The named fields of a row, in that order. */
    private static Map<String, String> pick(Map<String, String> row, String... names) {
        Map<String, String> out = new LinkedHashMap<>();
        for (String name : names) {
            out.put(name, f(row, name));
        }
        return out;
    }

    /** An ordered object from name, value pairs; a null value becomes JSON null. */
    private static Map<String, String> obj(String... namesAndValues) {
        Map<String, String> out = new LinkedHashMap<>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            out.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return out;
    }

    private static String json(Map<String, String> object) {
        return object.entrySet().stream()
                .map(e -> quote(e.getKey()) + ":" + (e.getValue() == null ? "null" : quote(e.getValue())))
                .collect(Collectors.joining(",", "{", "}"));
    }

    private static String json(List<Map<String, String>> objects) {
        return objects.stream().map(StandInServer::json).collect(Collectors.joining(",", "[", "]"));
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"', '\\' -> out.append('\\').append(c);
                case '\n' -> out.append("\\n");
                case '\r' -> out.append("\\r");
                case '\t' -> out.append("\\t");
                default -> out.append(c < 0x20 || c == '\u2028' || c == '\u2029'
                        ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return out.append('"').toString();
    }
}
