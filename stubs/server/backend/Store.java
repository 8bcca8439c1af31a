package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The in-memory state of the stand-in backend and the operations on it. The public fields are
 * filled by Gson from stubs/seed.json (same names as its keys); the transient ones exist only at
 * run time. Each operation takes the request object (as the app builds it) and returns the
 * object that goes under the reply's wrapper key. Tests may read or change the fields directly.
 */
public class Store {

    // ---- data loaded from the seed -------------------------------------------------------
    public String packageName;
    public List<Device> devices;
    public AppVersion appVersion;
    public List<User> users;
    public List<Location> locations;
    public List<Reason> reasons;
    public List<Denomination> denominations;
    public List<Question> questions;
    public List<IdValue> incidentAssignTo, incidentCategories, incidentPriorities, incidentTypes;
    public List<IdValue> statuses, security, transport;
    public List<Transaction> transactions;
    public List<Row> collections;
    public List<Document> documents;
    public List<Incident> incidents;
    public List<Feedback> feedback;

    // ---- run-time state -------------------------------------------------------------------
    /** Session id -> session. */
    public transient Map<String, Session> sessions;
    /** Device id -> the token last issued to it by the device verification. */
    public transient Map<String, String> deviceTokens;
    private transient SecureRandom random;

    public static class Device { public String deviceid, name; }
    public static class AppVersion { public String platform, version; public boolean mandatory; }
    public static class User {
        public String loginId, name, type, password, transactionPassword;
        public boolean mustChangePassword;
        public List<String> locations;
    }
    public static class Location { public String code, name, latitude, longitude, perimeter, geoFencing; }
    public static class Reason { public String id, description, type; }
    public static class Denomination { public String id, value; }
    public static class Answer { public String id, text; }
    public static class Question {
        public String serialNo, id, text, type, mandatory, group;
        public List<Answer> answers;
    }
    public static class IdValue { public String id, value; }
    public static class Transaction {
        public String transactionNo, locationCode, date, hcn, ceLoginId, cashSaleAmount, cashLoadAmount, cancelRemark;
        public boolean cancelled;
    }
    /** One collection row: a location's cash of one type (CS/CL) for one date. */
    public static class Row {
        public String locationCode, date, type, amount, status;
        public String transactionNo, detailId, depositedAmount;
        public List<DenomLine> denominations;
        public String reasonId, reasonType, reasonText, remark, bankReceiptNo;
        public String rejectStatus, rejectRemark;
        public String security, transport;
        public String roRemark, ceRemark, plasticSealNo;
    }
    public static class DenomLine { public String id, label, qty, total; }
    public static class Document { public String documentId, detailId, type, name, image, uploadedBy; }
    public static class Incident {
        public String incidentId, loginId, assignedToId, categoryId, typeId, priorityId, title, problemStatement,
                transactionNo, roId, codDate, incDate, status;
    }
    public static class Feedback {
        public String transactionNo, loginId, submitted;
        public List<Map<String, String>> answers;
    }
    public static class Session { public String id, loginId, imei, deviceId; }

    static final String EXPIRED = "Your session has expired. Please log in again.";

    /** Fills empty lists and the run-time maps after Gson has read the seed. */
    void init() {
        if (devices == null) devices = new ArrayList<>();
        if (users == null) users = new ArrayList<>();
        if (locations == null) locations = new ArrayList<>();
        if (reasons == null) reasons = new ArrayList<>();
        if (denominations == null) denominations = new ArrayList<>();
        if (questions == null) questions = new ArrayList<>();
        if (incidentAssignTo == null) incidentAssignTo = new ArrayList<>();
        if (incidentCategories == null) incidentCategories = new ArrayList<>();
        if (incidentPriorities == null) incidentPriorities = new ArrayList<>();
        if (incidentTypes == null) incidentTypes = new ArrayList<>();
        if (statuses == null) statuses = new ArrayList<>();
        if (security == null) security = new ArrayList<>();
        if (transport == null) transport = new ArrayList<>();
        if (transactions == null) transactions = new ArrayList<>();
        if (collections == null) collections = new ArrayList<>();
        if (documents == null) documents = new ArrayList<>();
        if (incidents == null) incidents = new ArrayList<>();
        if (feedback == null) feedback = new ArrayList<>();
        if (appVersion == null) appVersion = new AppVersion();
        for (User u : users) if (u.locations == null) u.locations = new ArrayList<>();
        for (Row r : collections) if (r.denominations == null) r.denominations = new ArrayList<>();
        sessions = new HashMap<>();
        deviceTokens = new HashMap<>();
        random = new SecureRandom();
    }

    // ======================================================================================
    // Device verification and app version (not CMS-shaped)
    // ======================================================================================

    /** OP01. The bean's key names are not known exactly, so keys are matched loosely. */
    public synchronized JsonObject verifyApk(JsonObject body) {
        String deviceId = loose(body, "deviceid");
        String pkg = loose(body, "packagename");
        JsonObject reply = new JsonObject();
        boolean known = false;
        for (Device d : devices) if (d.deviceid != null && d.deviceid.equals(deviceId)) known = true;
        if (!known || !nz(packageName).equals(pkg)) {
            reply.addProperty("success", false);
            reply.addProperty("message", !known ? "Device " + deviceId + " is not registered" : "Unknown application " + pkg);
            return reply;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        deviceTokens.put(deviceId, token);
        JsonObject data = new JsonObject();
        data.addProperty("deviceid", deviceId);
        data.addProperty("token", token);
        reply.addProperty("success", true);
        reply.add("data", data);
        return reply;
    }

    /** GetAppVersion form POST: answers the version held for the platform asked for. */
    public synchronized JsonObject appVersion(Map<String, String> form) {
        JsonObject reply = new JsonObject();
        String platform = nz(form.get("platform"));
        if (appVersion.version == null || !platform.equalsIgnoreCase(nz(appVersion.platform))) {
            reply.addProperty("messageType", "error");
            reply.addProperty("message", "No version is published for platform " + platform);
            return reply;
        }
        JsonObject data = new JsonObject();
        data.addProperty("version", appVersion.version);
        data.addProperty("flag1", appVersion.mandatory);
        reply.addProperty("messageType", "success");
        reply.add("data", data);
        return reply;
    }

    // ======================================================================================
    // UserInfo group
    // ======================================================================================

    /** OP02 login. */
    public synchronized JsonObject login(JsonObject l) {
        JsonObject vt = obj(l, "ValidateToken");
        String dev = s(vt, "deviceid"), token = s(vt, "token");
        if (dev.isEmpty() || token.isEmpty() || !token.equals(deviceTokens.get(dev)))
            return base("F", "", "This device has not been verified. Please restart the application.");
        User u = user(s(l, "LoginID").trim());
        if (u == null || !nz(u.password).equals(s(l, "Password")))
            return base("F", "", "Invalid Login ID or Password.");
        if (u.mustChangePassword)
            return base("C", "", "Please change your password to continue.");
        Session ses = newSession(u, s(l, "IMEINO"), dev);
        JsonObject r = base("S", ses.id, "Welcome " + u.name);
        r.add("Authentication", authentication(u));
        return r;
    }

    /** OP03: login-shaped detail request carrying the stored credentials. */
    public synchronized JsonObject loginDetail(JsonObject l) {
        User u = user(s(l, "LoginID").trim());
        if (u == null || !nz(u.password).equals(s(l, "Password")) || u.mustChangePassword)
            return base("F", "", "Invalid Login ID or Password.");
        Session ses = null;
        for (Session x : sessions.values()) if (x.loginId.equals(u.loginId)) ses = x;
        if (ses == null) ses = newSession(u, s(l, "IMEINO"), "");
        JsonObject r = base("S", ses.id, "");
        r.add("Authentication", authentication(u));
        return r;
    }

    /**
     * OP04 transaction status: the open (not yet finished) rows of the location. For an RO the
     * Locationcode field carries the user type, so the RO's own location is used.
     */
    public synchronized JsonObject transactionStatus(JsonObject l) {
        Session ses = session(s(l, "SessionID"));
        if (ses == null) return expired();
        User u = user(ses.loginId);
        String loc = isRO(u) ? roLocation(u) : s(l, "Locationcode");
        if (!u.locations.contains(loc))
            return base("F", ses.id, "Location " + loc + " is not assigned to you.");
        List<Row> open = new ArrayList<>();
        for (Row r : sorted(rowsAt(loc)))
            if (in(r.status, "N", "Y", "DC", "RS", "PIS", "ROA")) open.add(r);
        String transNo = "0";
        for (Row r : open) if (r.status.equals("N")) { transNo = r.transactionNo; break; }
        JsonArray list = new JsonArray();
        for (Row r : open) {
            JsonObject o = new JsonObject();
            o.addProperty("TransactionNo", nz(r.transactionNo));
            o.addProperty("DetailID", nz(r.detailId));
            o.addProperty("TrxType", r.type);
            o.addProperty("TrxStatus", r.status);
            o.addProperty("Amount", r.amount);
            list.add(o);
        }
        JsonObject reply = base("S", ses.id, open.isEmpty() ? "No open transaction at " + loc : "");
        reply.addProperty("TransactionNo", transNo);
        reply.addProperty("RecordCount", String.valueOf(open.size()));
        reply.add("TransactionDetails", list);
        return reply;
    }

    /** OP05 logout. */
    public synchronized JsonObject logout(JsonObject o) {
        Session ses = session(s(o, "SessionID"));
        if (ses == null) return expired();
        sessions.remove(ses.id);
        return base("S", "", "You have been logged out.");
    }

    /** OP06 forgot password: a new temporary password, told in the Message (there is no mail). */
    public synchronized JsonObject forgotPassword(JsonObject o) {
        String id = s(o, "LoginID").trim();
        User u = user(id);
        if (u == null) return base("F", "", "Login ID " + id + " is not registered.");
        u.password = "Tmp@" + (100000 + random.nextInt(900000));
        u.mustChangePassword = true;
        return base("S", "", "Your password has been reset. New password: " + u.password
                + " (log in with it, then choose a new password).");
    }

    /** OP07 change password; checked by LoginID + old password, since after flag C there is no session. */
    public synchronized JsonObject changePassword(JsonObject o) {
        String sid = s(o, "SessionID");
        String failSid = sid.isEmpty() ? newId() : sid;
        User u = user(s(o, "LoginID").trim());
        String oldPwd = s(o, "Password"), n1 = s(o, "NewPwd1"), n2 = s(o, "NewPwd2");
        if (u == null || !nz(u.password).equals(oldPwd))
            return base("F", failSid, "Invalid Login ID or old password.");
        if (!n1.equals(n2))
            return base("F", failSid, "New password and confirm password do not match.");
        if (n1.equals(oldPwd))
            return base("F", failSid, "The new password must differ from the old password.");
        if (!n1.matches("^(?=.*[a-zA-Z])(?=.*\\d)(?=.*[!@#$%^&*()_+])[A-Za-z\\d!@#$%^&*()_+]{8,16}"))
            return base("F", failSid, "The password must have 8 to 16 characters with a letter, a digit and one of !@#$%^&*()_+");
        u.password = n1;
        u.mustChangePassword = false;
        Session ses = session(sid);
        if (ses == null || !ses.loginId.equals(u.loginId)) ses = newSession(u, s(o, "IMEINO"), "");
        return base("S", ses.id, "Your password has been changed. Please log in with the new password.");
    }

    /** OP08 set transaction password. */
    public synchronized JsonObject setTransactionPassword(JsonObject o) {
        Session ses = session(s(o, "SessionID"));
        if (ses == null) return expired();
        String p = s(o, "SetPwd"), c = s(o, "ConfirmPwd");
        if (p.isEmpty()) return base("F", ses.id, "Please enter a transaction password.");
        if (!p.equals(c)) return base("F", ses.id, "Transaction password and confirmation do not match.");
        if (p.length() < 8) return base("F", ses.id, "The transaction password must have at least 8 characters.");
        user(ses.loginId).transactionPassword = p;
        return base("S", ses.id, "Your transaction password has been set.");
    }

    // ======================================================================================
    // Master data and collection list
    // ======================================================================================

    /** OP09 master data; no Flag/Message at this level. */
    public synchronized JsonObject masterData(JsonObject o) {
        Session ses = session(s(o, "SessionID"));
        JsonObject r = new JsonObject();
        JsonObject locMaster = new JsonObject();
        JsonArray locList = new JsonArray();
        locMaster.add("LocationList", locList);
        if (ses == null) {
            r.add("LocationMaster", locMaster);
            r.addProperty("SessionID", "");
            return r;
        }
        User u = user(ses.loginId);
        for (String code : u.locations) {
            Location l = location(code);
            if (l == null) continue;
            JsonObject x = new JsonObject();
            x.addProperty("LocationCode", l.code);
            x.addProperty("LocationName", nz(l.name));
            x.addProperty("Lattitude", nz(l.latitude));
            x.addProperty("Longitude", nz(l.longitude));
            x.addProperty("Perimeter", nz(l.perimeter));
            x.addProperty("GeoFencing", nz(l.geoFencing));
            locList.add(x);
        }
        r.addProperty("SessionID", ses.id);
        r.add("LocationMaster", locMaster);

        // One reason group per reason type (short, excess), in seed order.
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        for (Reason re : reasons) {
            JsonObject x = new JsonObject();
            x.addProperty("ReasonID", re.id);
            x.addProperty("ReasonDescription", re.description);
            x.addProperty("ReasonType", re.type);
            groups.computeIfAbsent(re.type, k -> new JsonArray()).add(x);
        }
        JsonArray reasonMaster = new JsonArray();
        for (JsonArray g : groups.values()) {
            JsonObject x = new JsonObject();
            x.add("ReasonList", g);
            reasonMaster.add(x);
        }
        r.add("ReasonMaster", reasonMaster);

        JsonArray den = new JsonArray();
        for (Denomination d : denominations) den.add(idValue(d.id, d.value));
        r.add("DenominationMaster", master("DenominationList", den));

        JsonArray qs = new JsonArray();
        for (Question q : questions) {
            JsonObject x = new JsonObject();
            x.addProperty("SerialNo", q.serialNo);
            x.addProperty("QuestionID", q.id);
            x.addProperty("QuestionDescription", q.text);
            x.addProperty("QuestionType", q.type);
            x.addProperty("Mandatory", q.mandatory);
            x.addProperty("Group", q.group);
            JsonArray as = new JsonArray();
            int order = 1;
            for (Answer a : q.answers) {
                JsonObject y = new JsonObject();
                y.addProperty("AnswerID", a.id);
                y.addProperty("AnswerDescription", a.text);
                y.addProperty("OrderBy", String.valueOf(order++));
                as.add(y);
            }
            x.add("AnswerList", as);
            qs.add(x);
        }
        r.add("FeedbackMaster", master("QuestionnaireList", qs));

        JsonObject inc = new JsonObject();
        inc.addProperty("Flag", "S");
        inc.add("AssignList", idValues(incidentAssignTo));
        inc.add("CateogoryList", idValues(incidentCategories));
        inc.add("PriorityList", idValues(incidentPriorities));
        inc.add("TypeList", idValues(incidentTypes));
        r.add("IncidentMaster", inc);

        r.add("TransactionStatusMaster", master("TransactionStatusList", idValues(statuses)));
        JsonObject sec = new JsonObject();
        sec.add("SecurityList", idValues(security));
        r.add("SecurityMaster", sec);
        JsonObject tr = new JsonObject();
        tr.add("ModeOfTransportList", idValues(transport));
        r.add("ModeOfTransportMaster", tr);
        return r;
    }

    /**
     * OP10 collection list. CE: the rows of the location asked for. RO (LocationCode "0"): the
     * rows of its own location, leaving out dates whose rows are all finished; while a finished
     * row still owes the RO's feedback (OP24's list), flag R instead.
     */
    public synchronized JsonObject collectionDetails(JsonObject o) {
        Session ses = session(s(o, "SessionID"));
        if (ses == null) return expired();
        User u = user(ses.loginId);
        String loc = isRO(u) ? roLocation(u) : s(o, "LocationCode");
        if (!u.locations.contains(loc))
            return base("F", ses.id, "Location " + loc + " is not assigned to you.");
        if (isRO(u) && !owingFeedback(u).isEmpty())
            return base("R", ses.id, "Please give your feedback on the finished transactions first.");
        List<Row> rows = sorted(rowsAt(loc));
        if (isRO(u)) {
            List<Row> keep = new ArrayList<>();
            for (Row r : rows) {
                boolean allDone = true;
                for (Row x : rows) if (x.date.equals(r.date) && !finished(x)) allDone = false;
                if (!allDone) keep.add(r);
            }
            rows = keep;
        }
        JsonArray list = new JsonArray();
        for (Row r : rows) {
            JsonObject x = new JsonObject();
            x.addProperty("Amount", r.amount);
            x.addProperty("Date", r.date);
            x.addProperty("Status", r.status);
            x.addProperty("Type", r.type);
            x.addProperty("TranactionID", nz(r.transactionNo));
            x.addProperty("DetailID", nz(r.detailId));
            x.addProperty("RejectStatus", nz(r.rejectStatus));
            list.add(x);
        }
        JsonObject reply = base("S", ses.id, rows.isEmpty() ? "No collections found." : "");
        reply.add("CollectionList", list);
        return reply;
    }

    // ======================================================================================
    // Transaction life cycle
    // ======================================================================================

    /** OP16 (CE): create a transaction from the HCN for all P/C rows of a location and date. */
    public synchronized JsonObject createTransaction(JsonObject outer, JsonObject c) {
        Session ses = session(s(outer, "SessionID"));
        if (ses == null) return expired();
        User u = user(ses.loginId);
        if (isRO(u)) return base("F", ses.id, "Only a collection executive can generate a transaction.");
        String loc = s(c, "Loc_Code"), hcn = s(c, "HCN_No").trim(), date = s(c, "Date").trim();
        if (!u.locations.contains(loc)) return base("F", ses.id, "Location " + loc + " is not assigned to you.");
        if (hcn.isEmpty()) return base("F", ses.id, "Please enter the HCN number.");
        List<Row> rows = new ArrayList<>();
        for (Row r : rowsAt(loc)) if (r.date.equals(date) && in(r.status, "P", "C")) rows.add(r);
        if (rows.isEmpty())
            return base("F", ses.id, "There is no pending collection at " + loc + " for " + (date.isEmpty() ? "that date" : date) + ".");
        Transaction t = new Transaction();
        t.transactionNo = nextId(100000000, transactions, x -> x.transactionNo);
        t.locationCode = loc;
        t.date = date;
        t.hcn = hcn;
        t.ceLoginId = u.loginId;
        t.cashSaleAmount = s(c, "CashSale_Amnt");
        t.cashLoadAmount = s(c, "Cashload_Amnt");
        transactions.add(t);
        for (Row r : rows) {
            r.status = "N";
            r.transactionNo = t.transactionNo;
            r.rejectStatus = null;
        }
        JsonObject reply = base("S", ses.id, "Transaction " + t.transactionNo + " generated for HCN " + hcn + ".");
        reply.addProperty("Trans_No", t.transactionNo);
        return reply;
    }

    /** OP17 (RO): verify the HCN of a transaction; its rows go N -> Y. */
    public synchronized JsonObject verifyHcn(JsonObject outer, JsonObject v) {
        Session ses = session(s(outer, "SessionID"));
        if (ses == null) return expired();
        User u = user(ses.loginId);
        Transaction t = transaction(s(v, "Trans_No"));
        if (t == null || !u.locations.contains(t.locationCode))
            return base("F", ses.id, "Transaction " + s(v, "Trans_No") + " was not found for your location.");
        List<Row> rows = new ArrayList<>();
        for (Row r : collections) if (t.transactionNo.equals(r.transactionNo) && "N".equals(r.status)) rows.add(r);
        if (rows.isEmpty()) return base("F", ses.id, "Transaction " + t.transactionNo + " is not waiting for HCN verification.");
        if (!t.hcn.equalsIgnoreCase(s(v, "HCN_No").trim()))
            return base("F", ses.id, "The HCN number does not match the one given by the collection executive.");
        String sec = idOf(security, s(v, "Security")), tr = idOf(transport, s(v, "ModeOfTransport"));
        if (sec == null) return base("F", ses.id, "Please select whether security is available.");
        if (tr == null) return base("F", ses.id, "Please select the mode of transport.");
        for (Row r : rows) {
            r.status = "Y";
            r.security = sec;
            r.transport = tr;
        }
        return base("S", ses.id, "HCN " + t.hcn + " verified for transaction " + t.transactionNo + ".");
    }

    /** OP18 (RO): save the denominations of the row (TransactionNo, TransType); -> DC. */
    public synchronized JsonObject saveDenomination(JsonObject outer, JsonObject d) {
        Session ses = session(s(outer, "SessionID"));
        if (ses == null) return expired();
        User u = user(ses.loginId);
        String transNo = s(outer, "TransactionNo"), type = s(d, "TransType");
        Row row = null;
        String detailId = s(d, "DetailID");
        if (!detailId.isEmpty() && !detailId.equals("0")) {
            Row byId = rowByDetail(detailId);
            if (byId != null && transNo.equals(byId.transactionNo) && byId.type.equalsIgnoreCase(type)) row = byId;
        }
        if (row == null)
            for (Row r : collections) if (transNo.equals(r.transactionNo) && r.type.equalsIgnoreCase(type)) row = r;
        if (row == null || !u.locations.contains(row.locationCode))
            return base("F", ses.id, "No " + typeName(type) + " entry was found for transaction " + transNo + ".");
        if (!in(row.status, "Y", "DC"))
            return base("F", ses.id, "Denominations cannot be entered now (status " + row.status + ").");
        double grand;
        try {
            grand = amount(s(d, "GrandTotal"));
        } catch (NumberFormatException e) {
            return base("F", ses.id, "The grand total is not a number.");
        }
        List<DenomLine> lines = new ArrayList<>();
        double sum = 0;
        JsonArray details = arr(d, "DenominationDetails");
        for (JsonElement e : details) {
            if (!e.isJsonObject()) continue;
            JsonObject x = e.getAsJsonObject();
            Denomination m = denomination(s(x, "ID"));
            if (m == null) return base("F", ses.id, "Unknown denomination " + s(x, "ID") + ".");
            int qty;
            try {
                qty = s(x, "QTY").isEmpty() ? 0 : Integer.parseInt(s(x, "QTY").trim());
            } catch (NumberFormatException ex) {
                return base("F", ses.id, "The quantity of " + m.value + " notes is not a number.");
            }
            if (qty < 0) return base("F", ses.id, "The quantity of " + m.value + " notes cannot be negative.");
            if (qty == 0) continue;
            double total = qty * Double.parseDouble(m.id);
            sum += total;
            DenomLine l = new DenomLine();
            l.id = m.id;
            l.label = m.value;
            l.qty = String.valueOf(qty);
            l.total = fmt(total);
            lines.add(l);
        }
        if (Math.abs(sum - grand) > 0.005)
            return base("F", ses.id, "The denominations add up to " + fmt(sum) + " but the grand total is " + fmt(grand) + ".");
        if (row.detailId == null || row.detailId.isEmpty())
            row.detailId = nextId(5000, collections, x -> x.detailId);
        row.denominations = lines;
        row.depositedAmount = fmt(grand);
        row.status = "DC";
        JsonObject reply = base("S", ses.id, "Denominations saved for " + typeName(row.type) + " of transaction " + transNo + ".");
        reply.addProperty("DetailID", row.detailId);
        return reply;
    }

    /** OP19 (RO): short/excess reason and pay-in slip number; DC -> RS. */
    public synchronized JsonObject saveReason(JsonObject outer, JsonObject re) {
        Session ses = session(s(outer, "SessionID"));
        if (ses == null) return expired();
        User u = user(ses.loginId);
        Row row = rowByDetail(s(re, "DetailID"));
        if (row == null || !u.locations.contains(row.locationCode))
            return base("F", ses.id, "Transaction detail " + s(re, "DetailID") + " was not found.");
        if (!in(row.status, "DC", "RS"))
            return base("F", ses.id, "The reason cannot be saved now (status " + row.status + ").");
        double diff = amount(row.amount) - amount(row.depositedAmount);
        String reasonId = s(re, "ReasonID"), reasonType = s(re, "ReasonType");
        String receipt = s(re, "BankReceiptNumber").trim();
        String text;
        if (Math.abs(diff) < 0.005) {
            reasonId = "0";
            reasonType = "Match";
            text = "Match";
        } else {
            Reason m = reason(reasonId);
            String need = diff > 0 ? "Short" : "Excess";
            if (m == null || !need.equalsIgnoreCase(m.type))
                return base("F", ses.id, "Please select a reason for the " + (diff > 0 ? "short" : "excess") + " cash of " + fmt(Math.abs(diff)) + ".");
            if (receipt.isEmpty()) return base("F", ses.id, "Please enter the pay-in slip number.");
            reasonType = m.type;
            text = m.description;
        }
        row.reasonId = reasonId;
        row.reasonType = reasonType;
        row.reasonText = text;
        row.remark = s(re, "Remark");
        row.bankReceiptNo = receipt;
        row.status = "RS";
        JsonObject reply = base("S", ses.id, "Reason saved for detail " + row.detailId + ".");
        reply.addProperty("DetailID", row.detailId);
        return reply;
    }

    /** OP20: upload (or replace) a pay-in slip or signature image; a pay-in slip moves RS -> PIS. */
    public synchronized JsonObject uploadScan(JsonObject o) {
        Session ses = session(s(o, "SessionID"));
        if (ses == null) return expired();
        User u = user(ses.loginId);
        Row row = rowByDetail(s(o, "DetailID"));
        if (row == null || !u.locations.contains(row.locationCode))
            return base("F", ses.id, "Transaction detail " + s(o, "DetailID") + " was not found.");
        String type = s(o, "ImgType").toUpperCase();
        if (!in(type, "PIS", "RO_SIGN", "CE_SIGN")) return base("F", ses.id, "Unknown document type " + s(o, "ImgType") + ".");
        String image = s(o, "ImageBytes").replaceAll("\\s", "");
        try {
            if (image.isEmpty() || Base64.getDecoder().decode(image).length == 0) throw new IllegalArgumentException();
        } catch (IllegalArgumentException e) {
            return base("F", ses.id, "The image could not be read. Please try again.");
        }
        String docId = s(o, "DocumentID");
        Document doc = null;
        if (!docId.isEmpty())
            for (Document x : documents)
                if (x.documentId.equals(docId) && x.detailId.equals(row.detailId)) doc = x;
        if (doc == null) {
            doc = new Document();
            doc.documentId = nextId(9000, documents, x -> x.documentId);
            doc.detailId = row.detailId;
            documents.add(doc);
        }
        doc.type = type;
        String name = s(o, "FileNameWithExtension").trim();
        doc.name = name.isEmpty() ? type + "_" + doc.documentId + ".jpg" : name;
        doc.image = image;
        doc.uploadedBy = u.loginId;
        if (type.equals("PIS") && "RS".equals(row.status)) row.status = "PIS";
        JsonObject reply = base("S", ses.id, "Document uploaded");
        reply.addProperty("DocumentID", doc.documentId);
        reply.addProperty("DocumentName", doc.name);
        return reply;
    }

    /** OP21: serve an uploaded image back. */
    public synchronized JsonObject viewScan(JsonObject o) {
        Session ses = session(s(o, "SessionID"));
        if (ses == null) return expired();
        User u = user(ses.loginId);
        Row row = rowByDetail(s(o, "DetailID"));
        Document doc = null;
        if (row != null && u.locations.contains(row.locationCode))
            for (Document x : documents)
                if (x.documentId.equals(s(o, "DocumentID")) && x.detailId.equals(row.detailId)) doc = x;
        if (doc == null) return base("F", ses.id, "Document " + s(o, "DocumentID") + " was not found.");
        JsonObject reply = base("S", ses.id, "");
        reply.addProperty("FileName", doc.name);
        reply.addProperty("ImageByte", doc.image);
        return reply;
    }

    /**
     * OP22: summary of one row (what the RO entered, its documents and denominations). PISFlag "Y"
     * with an uploaded pay-in slip moves RS -> PIS. An unknown session answers D with the session
     * id echoed (a blank one, too, ends the session in the app).
     */
    public synchronized JsonObject proceedAuthorisation(JsonObject o) {
        String sid = s(o, "SessionID");
        Session ses = session(sid);
        if (ses == null) return base("D", sid.isEmpty() ? newId() : sid, EXPIRED);
        User u = user(ses.loginId);
        Row row = rowByDetail(s(o, "DetailID"));
        if (row == null || !u.locations.contains(row.locationCode))
            return base("F", ses.id, "Transaction detail " + s(o, "DetailID") + " was not found.");
        if (s(o, "PISFlag").equalsIgnoreCase("Y") && "RS".equals(row.status) && document(row.detailId, "PIS") != null)
            row.status = "PIS";
        Transaction t = transaction(row.transactionNo);
        User ce = t == null ? null : user(t.ceLoginId);
        JsonObject td = new JsonObject();
        td.addProperty("DetailID", row.detailId);
        td.addProperty("TransType", row.type);
        td.addProperty("AmountAsPerSystem", row.amount);
        td.addProperty("DepositedAmount", row.depositedAmount == null ? "0" : row.depositedAmount);
        td.addProperty("CEName", ce == null ? "" : ce.name);
        td.addProperty("BankReceiptNo", nz(row.bankReceiptNo));
        td.addProperty("Reason", nz(row.reasonText));
        td.addProperty("SecurityID", nz(row.security));
        td.addProperty("SecurityDisplay", nz(valueOf(security, row.security)));
        // The app sends ModeOfTransportValue back as the id and shows ModeOfTransportDisplay.
        td.addProperty("ModeOfTransportValue", nz(row.transport));
        td.addProperty("ModeOfTransportDisplay", nz(valueOf(transport, row.transport)));
        JsonArray docs = new JsonArray();
        for (Document d : documents) {
            if (!d.detailId.equals(row.detailId)) continue;
            JsonObject x = new JsonObject();
            x.addProperty("DocumentID", d.documentId);
            x.addProperty("DocumentName", d.name);
            x.addProperty("DocumentType", d.type);
            docs.add(x);
        }
        JsonArray dens = new JsonArray();
        for (DenomLine l : row.denominations) {
            JsonObject x = new JsonObject();
            x.addProperty("DenominationID", l.id);
            x.addProperty("Amount", l.label);
            x.addProperty("Quantity", l.qty);
            x.addProperty("Total", l.total);
            dens.add(x);
        }
        JsonObject reply = base("S", ses.id, "");
        reply.add("TransactionDetails", td);
        reply.add("DocumentList", docs);
        reply.add("DenominationsList", dens);
        return reply;
    }

    /** OP11: authorise or reject a row, by RO (PIS -> ROA) or CE (ROA -> CEA, posted -> R). */
    public synchronized JsonObject authorise(JsonObject o) {
        Session ses = session(s(o, "SessionID"));
        if (ses == null) return expired();
        User u = user(ses.loginId);
        Row row = rowByDetail(s(o, "DetailID"));
        if (row == null || !u.locations.contains(row.locationCode))
            return base("F", ses.id, "Transaction detail " + s(o, "DetailID") + " was not found.");
        if (nz(u.transactionPassword).isEmpty())
            return base("F", ses.id, "Please set your transaction password first.");
        if (!u.transactionPassword.equals(s(o, "TransactionPwd")))
            return base("F", ses.id, "The transaction password is wrong.");
        String approve = s(o, "ApproveStatus"), reject = s(o, "RejectStatus");
        boolean ro = isRO(u);
        if (ro) {
            boolean zero = Math.abs(amount(row.amount)) < 0.005 && Math.abs(amount(row.depositedAmount)) < 0.005;
            if (!("PIS".equals(row.status) || ("RS".equals(row.status) && zero)))
                return base("F", ses.id, "This entry is not ready for your authorisation (status " + row.status + ").");
        } else if (!"ROA".equals(row.status)) {
            return base("F", ses.id, "This entry is not awaiting your authorisation (status " + row.status + ").");
        }
        String sec = s(o, "Security").isEmpty() ? row.security : idOf(security, s(o, "Security"));
        String tr = s(o, "ModeOfTransport").isEmpty() ? row.transport : idOf(transport, s(o, "ModeOfTransport"));
        if (approve.equalsIgnoreCase("A")) {
            if (sec == null) return base("F", ses.id, "Unknown security option " + s(o, "Security") + ".");
            if (tr == null) return base("F", ses.id, "Unknown mode of transport " + s(o, "ModeOfTransport") + ".");
            if (ro) {
                if (document(row.detailId, "RO_SIGN") == null) return base("F", ses.id, "Please upload your signature first.");
                row.security = sec;
                row.transport = tr;
                row.roRemark = s(o, "AuthRemark");
                row.rejectStatus = null;
                row.status = "ROA";
                return base("S", ses.id, typeName(row.type) + " of transaction " + row.transactionNo + " sent to the collection executive for authorisation.");
            }
            if (document(row.detailId, "CE_SIGN") == null) return base("F", ses.id, "Please upload your signature first.");
            String seal = s(o, "PlasticSealNo").trim();
            if (seal.isEmpty()) return base("F", ses.id, "Please enter the plastic seal number.");
            row.security = sec;
            row.transport = tr;
            row.plasticSealNo = seal;
            row.ceRemark = s(o, "AuthRemark");
            row.rejectStatus = null;
            // Authorised by the CE (CEA) and posted at once: nothing else to post to here, so posting succeeds.
            row.status = "R";
            return base("S", ses.id, typeName(row.type) + " of transaction " + row.transactionNo + " authorised and posted.");
        }
        if (approve.equalsIgnoreCase("D")) {
            String[] allowed = ro ? new String[]{"Y", "DC", "RS"} : new String[]{"Y", "DC", "RS", "PIS"};
            if (!in(reject, allowed)) return base("F", ses.id, "Please select a rejection reason.");
            row.status = reject;
            row.rejectStatus = reject;
            row.rejectRemark = s(o, "AuthRemark");
            if (ro) row.roRemark = row.rejectRemark; else row.ceRemark = row.rejectRemark;
            return base("S", ses.id, typeName(row.type) + " of transaction " + row.transactionNo + " sent back to stage "
                    + reject + " (" + valueOf(statuses, reject) + ").");
        }
        return base("F", ses.id, "Please approve or reject.");
    }

    /** OP12 (CE): cancel a transaction whose rows are all still N; rows -> C. */
    public synchronized JsonObject cancelRequest(JsonObject o) {
        Session ses = session(s(o, "SessionID"));
        if (ses == null) return expired();
        User u = user(ses.loginId);
        if (isRO(u)) return base("F", ses.id, "Only a collection executive can cancel a transaction.");
        String no = s(o, "TRXNo").trim();
        Transaction t = transaction(no);
        if (t == null || !u.locations.contains(t.locationCode))
            return base("F", ses.id, "Transaction " + no + " was not found.");
        List<Row> rows = new ArrayList<>();
        for (Row r : collections) if (t.transactionNo.equals(r.transactionNo)) rows.add(r);
        boolean allN = !rows.isEmpty();
        for (Row r : rows) if (!"N".equals(r.status)) allN = false;
        if (t.cancelled || !allN) {
            String why = t.cancelled ? "it is already cancelled"
                    : !rows.isEmpty() && finished(rows.get(0)) ? "it is already authorised"
                    : "the outlet has already verified the HCN";
            return base("F", ses.id, "Transaction " + no + " cannot be cancelled: " + why + ".");
        }
        t.cancelRemark = s(o, "Remark");
        t.cancelled = true;
        for (Row r : rows) r.status = "C";
        return base("S", ses.id, "Transaction " + no + " (HCN " + t.hcn + ") has been cancelled.");
    }

    // ======================================================================================
    // Feedback group: incidents and feedback
    // ======================================================================================

    /** OP13: save an incident. */
    public synchronized JsonObject saveIncident(JsonObject o) {
        Session ses = session(s(o, "SessionID"));
        if (ses == null) return expired();
        if (valueOf(incidentAssignTo, s(o, "AssignedToID")) == null) return base("F", ses.id, "Please select whom to assign the incident to.");
        if (valueOf(incidentCategories, s(o, "CategoryID")) == null) return base("F", ses.id, "Please select a category.");
        if (valueOf(incidentTypes, s(o, "TypeID")) == null) return base("F", ses.id, "Please select an incident type.");
        if (valueOf(incidentPriorities, s(o, "PriorityID")) == null) return base("F", ses.id, "Please select a priority.");
        if (s(o, "Title").trim().isEmpty() || s(o, "ProblemStatement").trim().isEmpty())
            return base("F", ses.id, "Please enter a title and a description.");
        Incident i = new Incident();
        i.incidentId = nextId(7000, incidents, x -> x.incidentId);
        i.loginId = ses.loginId;
        i.assignedToId = s(o, "AssignedToID");
        i.categoryId = s(o, "CategoryID");
        i.typeId = s(o, "TypeID");
        i.priorityId = s(o, "PriorityID");
        i.title = s(o, "Title").trim();
        i.problemStatement = s(o, "ProblemStatement").trim();
        i.transactionNo = s(o, "TransactionNo").trim();
        i.roId = s(o, "ROID");
        i.codDate = s(o, "CODDate");
        i.incDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        i.status = "Open";
        incidents.add(i);
        JsonObject reply = base("S", ses.id, "Incident " + i.incidentId + " has been registered.");
        reply.addProperty("IncidentID", i.incidentId);
        return reply;
    }

    /** OP14: the collection date of a transaction at a location. */
    public synchronized JsonObject getCod(JsonObject o) {
        Session ses = session(s(o, "SessionID"));
        if (ses == null) return expired();
        User u = user(ses.loginId);
        String no = s(o, "TransactionNo").trim(), roId = s(o, "ROID");
        Transaction t = transaction(no);
        if (t == null || !t.locationCode.equals(roId) || !u.locations.contains(roId))
            return base("F", ses.id, "No transaction " + no + " was found for RO " + roId + ".");
        JsonObject reply = base("S", ses.id, "");
        reply.addProperty("CODDate", t.date);
        return reply;
    }

    /** OP15: save the feedback for a finished transaction. */
    public synchronized JsonObject saveFeedback(JsonObject o) {
        Session ses = session(s(o, "SessionID"));
        if (ses == null) return expired();
        User u = user(ses.loginId);
        String no = s(o, "TransactionNo").trim();
        Transaction t = transaction(no);
        if (t == null || !u.locations.contains(t.locationCode))
            return base("F", ses.id, "Transaction " + no + " was not found.");
        boolean done = false;
        for (Row r : collections) if (no.equals(r.transactionNo) && finished(r)) done = true;
        if (!done) return base("F", ses.id, "Feedback can be given only after the transaction is authorised.");
        for (Feedback f : feedback)
            if (f.transactionNo.equals(no) && f.loginId.equals(u.loginId))
                return base("F", ses.id, "You have already given feedback for transaction " + no + ".");
        List<Map<String, String>> answers = new ArrayList<>();
        for (JsonElement e : arr(o, "FeedbackInput")) {
            if (!e.isJsonObject()) continue;
            JsonObject x = e.getAsJsonObject();
            Map<String, String> a = new LinkedHashMap<>();
            for (String k : new String[]{"QuestionID", "AnswerID", "FeedBackType", "TextBoxInput"}) a.put(k, s(x, k));
            answers.add(a);
        }
        if (answers.isEmpty()) return base("F", ses.id, "Please answer the questions.");
        Feedback f = new Feedback();
        f.transactionNo = no;
        f.loginId = u.loginId;
        f.answers = answers;
        f.submitted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date());
        feedback.add(f);
        return base("S", ses.id, "Thank you. Your feedback for transaction " + no + " has been recorded.");
    }

    /** OP23 (Type I): the user's incidents; OP24 (Type F): finished rows still owing feedback. */
    public synchronized JsonObject pendingFeedback(JsonObject o) {
        Session ses = session(s(o, "SessionID"));
        if (ses == null) return expired();
        User u = user(ses.loginId);
        String type = s(o, "Type");
        if (type.equalsIgnoreCase("I")) {
            JsonArray list = new JsonArray();
            for (Incident i : incidents) {
                if (!i.loginId.equals(u.loginId)) continue;
                JsonObject x = new JsonObject();
                x.addProperty("IncidentID", i.incidentId);
                x.addProperty("INCType", nz(valueOf(incidentTypes, i.typeId)));
                x.addProperty("INCTitle", i.title);
                x.addProperty("INCStatus", i.status);
                x.addProperty("INCAssignedTO", nz(valueOf(incidentAssignTo, i.assignedToId)));
                x.addProperty("INCDate", i.incDate);
                x.addProperty("COD_date", isoDate(i.codDate));
                x.addProperty("TranactionID", nz(i.transactionNo));
                x.addProperty("RO_ID", nz(i.roId));
                list.add(x);
            }
            JsonObject reply = base("S", ses.id, list.size() == 0 ? "No incidents found." : "");
            reply.add("IncidentList", list);
            return reply;
        }
        if (type.equalsIgnoreCase("F")) {
            JsonArray list = new JsonArray();
            for (Row r : owingFeedback(u)) {
                Transaction t = transaction(r.transactionNo);
                User ce = t == null ? null : user(t.ceLoginId);
                JsonObject x = new JsonObject();
                x.addProperty("DetailID", nz(r.detailId));
                x.addProperty("TransType", r.type);
                x.addProperty("AmountPerSystem", r.amount);
                x.addProperty("AmountDesposited", r.depositedAmount == null ? "0" : r.depositedAmount);
                x.addProperty("CEName", ce == null ? "" : ce.name);
                x.addProperty("Status", r.status);
                x.addProperty("TransactionNumber", r.transactionNo);
                list.add(x);
            }
            JsonObject reply = base("S", ses.id, list.size() == 0 ? "No transaction is waiting for feedback." : "");
            reply.add("PendingFeedbackList", list);
            return reply;
        }
        return base("F", ses.id, "Unknown list type " + type + ".");
    }

    /** OP25: confirms whether feedback for a transaction has been recorded (the app never reads it). */
    public synchronized JsonObject confirmFeedback(JsonObject o) {
        Session ses = session(s(o, "SessionID"));
        if (ses == null) return expired();
        String no = s(o, "TransactionNo");
        for (Feedback f : feedback)
            if (f.transactionNo.equals(no) && f.loginId.equals(ses.loginId))
                return base("S", ses.id, "Feedback for transaction " + no + " is recorded.");
        return base("F", ses.id, "No feedback is recorded for transaction " + no + ".");
    }

    // ======================================================================================
    // Look-ups and helpers
    // ======================================================================================

    /** The finished rows at the user's locations whose transaction has no feedback from the user yet. */
    List<Row> owingFeedback(User u) {
        List<Row> rows = new ArrayList<>();
        for (Row r : collections) {
            if (!u.locations.contains(r.locationCode) || !finished(r)) continue;
            boolean given = false;
            for (Feedback f : feedback) if (f.transactionNo.equals(r.transactionNo) && f.loginId.equals(u.loginId)) given = true;
            if (!given) rows.add(r);
        }
        return sorted(rows);
    }

    public User user(String loginId) {
        for (User u : users) if (u.loginId.equals(loginId)) return u;
        return null;
    }

    public Location location(String code) {
        for (Location l : locations) if (l.code.equals(code)) return l;
        return null;
    }

    public Transaction transaction(String no) {
        if (no == null || no.isEmpty()) return null;
        for (Transaction t : transactions) if (t.transactionNo.equals(no)) return t;
        return null;
    }

    public Row rowByDetail(String detailId) {
        if (detailId == null || detailId.isEmpty()) return null;
        for (Row r : collections) if (detailId.equals(r.detailId)) return r;
        return null;
    }

    public List<Row> rowsAt(String loc) {
        List<Row> out = new ArrayList<>();
        for (Row r : collections) if (r.locationCode.equals(loc)) out.add(r);
        return out;
    }

    Document document(String detailId, String type) {
        for (Document d : documents) if (d.detailId.equals(detailId) && d.type.equals(type)) return d;
        return null;
    }

    Denomination denomination(String id) {
        for (Denomination d : denominations) if (d.id.equals(id)) return d;
        return null;
    }

    Reason reason(String id) {
        for (Reason r : reasons) if (r.id.equals(id)) return r;
        return null;
    }

    Session session(String id) {
        return id == null || id.isEmpty() ? null : sessions.get(id);
    }

    Session newSession(User u, String imei, String deviceId) {
        Session s = new Session();
        s.id = newId();
        s.loginId = u.loginId;
        s.imei = imei;
        s.deviceId = deviceId;
        sessions.put(s.id, s);
        return s;
    }

    String newId() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static boolean isRO(User u) {
        return "RO".equalsIgnoreCase(u.type);
    }

    static String roLocation(User u) {
        return u.locations.isEmpty() ? "" : u.locations.get(0);
    }

    static boolean finished(Row r) {
        return in(r.status, "CEA", "R", "SF");
    }

    static String typeName(String type) {
        return "CS".equalsIgnoreCase(type) ? "Cash Sales" : "Cash Loading";
    }

    /** Rows by date (dd-MM-yyyy, oldest first), cash sales before cash loading within a date. */
    static List<Row> sorted(List<Row> rows) {
        List<Row> out = new ArrayList<>(rows);
        out.sort(Comparator.comparing((Row r) -> dateKey(r.date)).thenComparing(r -> "CS".equalsIgnoreCase(r.type) ? 0 : 1));
        return out;
    }

    static String dateKey(String ddMMyyyy) {
        String[] p = nz(ddMMyyyy).split("-");
        return p.length == 3 ? p[2] + p[1] + p[0] : nz(ddMMyyyy);
    }

    /** dd-MM-yyyy (as the app shows it) -> yyyy-MM-ddT00:00:00 as the incident list parses it. */
    static String isoDate(String d) {
        if (d == null || d.isEmpty()) return "";
        if (d.matches("\\d{4}-\\d{2}-\\d{2}.*")) return d;
        try {
            SimpleDateFormat in = new SimpleDateFormat("dd-MM-yyyy");
            in.setLenient(false);
            return new SimpleDateFormat("yyyy-MM-dd").format(in.parse(d)) + "T00:00:00";
        } catch (ParseException e) {
            return "";
        }
    }

    static double amount(String s) {
        String t = nz(s).replace("/-", "").replace(",", "").trim();
        return t.isEmpty() ? 0 : Double.parseDouble(t);
    }

    static String fmt(double d) {
        return new BigDecimal(Double.toString(d)).stripTrailingZeros().toPlainString();
    }

    static String idOf(List<IdValue> list, String idOrValue) {
        for (IdValue x : list) if (x.id.equalsIgnoreCase(idOrValue)) return x.id;
        for (IdValue x : list) if (x.value.equalsIgnoreCase(idOrValue)) return x.id;
        return null;
    }

    static String valueOf(List<IdValue> list, String id) {
        if (id == null) return null;
        for (IdValue x : list) if (x.id.equals(id)) return x.value;
        return null;
    }

    interface Key<T> { String of(T t); }

    static <T> String nextId(long base, List<T> items, Key<T> key) {
        long max = base;
        for (T t : items) {
            try {
                max = Math.max(max, Long.parseLong(nz(key.of(t))));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    static boolean in(String v, String... options) {
        for (String o : options) if (o.equals(v)) return true;
        return false;
    }

    static String nz(String s) {
        return s == null ? "" : s;
    }

    /** A string member of a request; absent, null or non-text counts as "". */
    static String s(JsonObject o, String key) {
        if (o == null) return "";
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    /** A member whose key equals name once lower-cased and stripped of non-letters (deviceId, device_id...). */
    static String loose(JsonObject o, String name) {
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (e.getKey().toLowerCase().replaceAll("[^a-z]", "").equals(name) && e.getValue().isJsonPrimitive())
                return e.getValue().getAsString();
        return "";
    }

    static JsonObject base(String flag, String sessionId, String message) {
        JsonObject r = new JsonObject();
        r.addProperty("Flag", flag);
        r.addProperty("SessionID", sessionId);
        r.addProperty("Message", message);
        return r;
    }

    /** The session-expired reply of protocol §3.1. */
    static JsonObject expired() {
        return base("D", "", EXPIRED);
    }

    static JsonObject authentication(User u) {
        JsonObject a = new JsonObject();
        a.addProperty("UserName", u.name);
        a.addProperty("UserCode", u.loginId);
        a.addProperty("UserType", u.type);
        return a;
    }

    static JsonObject idValue(String id, String value) {
        JsonObject x = new JsonObject();
        x.addProperty("ID", id);
        x.addProperty("Value", value);
        return x;
    }

    static JsonArray idValues(List<IdValue> list) {
        JsonArray a = new JsonArray();
        for (IdValue x : list) a.add(idValue(x.id, x.value));
        return a;
    }

    static JsonObject master(String listKey, JsonArray list) {
        JsonObject m = new JsonObject();
        m.addProperty("Flag", "S");
        m.add(listKey, list);
        return m;
    }
}
