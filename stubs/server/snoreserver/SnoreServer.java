// Stand-in for the app's server (LendMeASeat/snore_server), which sends SMS codes and pushes commands to other phones:
// it keeps users and relations in memory, prints the codes and pushes it would send, and answers as the app expects.
// Run: java stubs/server/snoreserver/SnoreServer.java PORT
package snoreserver;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SnoreServer {
    private static final String BASE = "/LendMeASeat/snore_server/";
    private static final String TRUE = "true\r\n";

    private final Map<String, String> users = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> pushes = new HashMap<>();
    private final List<Relation> relations = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1;

    private static class Relation {
        int id;
        String myid;
        String hisid;
        String time;
        boolean confirmed;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = new SnoreServer().start(Integer.parseInt(args[0]));
        System.out.println("snore server stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE, this::handle);
        server.start();
        return server;
    }

    /** The code that addUser last made for this number: what the SMS would have carried. */
    public synchronized String lastCode(String userId) {
        return codes.get(userId);
    }

    /** The command that controlOthersPhone last pushed to this number's phone. */
    public synchronized String lastPush(String userId) {
        return pushes.get(userId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestBody());
        String action = exchange.getRequestURI().getPath().substring(BASE.length());
        String answer;
        synchronized (this) {
            answer = answer(action, form);
        }
        String type = action.equals("discussion") ? "text/html; charset=utf-8" : "text/plain; charset=utf-8";
        byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String action, Map<String, String> form) {
        switch (action) {
            case "addUser": {
                String userId = form.get("user_id");
                users.putIfAbsent(userId, userId);
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(userId, code);
                System.out.println("SMS to " + userId + ": code " + code);
                return TRUE;
            }
            case "validateUser": {
                String code = codes.get(form.get("user_id"));
                return code != null && code.equals(form.get("vcode")) ? TRUE : "false\r\n";
            }
            case "setUsername":
                if (!users.containsKey(form.get("userid"))) {
                    return "false\r\n";
                }
                users.put(form.get("userid"), form.get("username"));
                return TRUE;
            case "searchUserByUserID": {
                String hisid = form.get("hisid");
                if (!users.containsKey(hisid)) {
                    return "[]";
                }
                return "[{" + field("userid", hisid) + "," + field("username", users.get(hisid)) + "}]";
            }
            case "addRelationInfo": {
                String myid = form.get("myid");
                String hisid = form.get("hisid");
                if (find(myid, hisid) != null || find(hisid, myid) != null) {
                    return "exists";
                }
                add(myid, hisid, false);
                return "";
            }
            case "getRelationByHisID": {
                StringBuilder json = new StringBuilder("[");
                for (Relation r : relations) {
                    if (r.hisid.equals(form.get("hisid"))) {
                        json.append(json.length() > 1 ? "," : "").append("{").append(field("myid", r.myid))
                                .append(",").append(field("hisid", r.hisid)).append(",").append(field("operate_time", r.time))
                                .append(",").append(field("ifconfirm", String.valueOf(r.confirmed))).append("}");
                    }
                }
                return json.append("]").toString();
            }
            case "updateRelationshipInfo": {
                String myid = form.get("myid");
                String hisid = form.get("hisid");
                Relation request = find(myid, hisid);
                if (request == null) {
                    return "false\r\n";
                }
                if ("true".equals(form.get("flag"))) {
                    request.confirmed = true;
                    Relation back = find(hisid, myid);
                    if (back == null) {
                        add(hisid, myid, true);
                    } else {
                        back.confirmed = true;
                    }
                } else {
                    relations.remove(request);
                }
                return TRUE;
            }
            case "getConfirmedRelationByMyID": {
                StringBuilder json = new StringBuilder("[");
                for (Relation r : relations) {
                    if (r.confirmed && r.myid.equals(form.get("myid"))) {
                        json.append(json.length() > 1 ? "," : "").append("{\"id\":").append(r.id).append(",")
                                .append(field("userid", r.hisid)).append(",").append(field("username", users.get(r.hisid)))
                                .append(",").append(field("email", "")).append(",").append(field("img_url", "")).append("}");
                    }
                }
                return json.append("]").toString();
            }
            case "controlOthersPhone":
                if (find(form.get("myid"), form.get("hisid")) == null) {
                    return "false\r\n";
                }
                pushes.put(form.get("hisid"), form.get("type"));
                System.out.println("push to " + form.get("hisid") + ": " + form.get("type"));
                return TRUE;
            case "discussion":
                return "<html><head><meta charset=\"utf-8\"><title>讨论</title></head>"
                        + "<body><h1>呼噜讨论区</h1><p>还没有帖子。</p></body></html>";
            default:
                return null;
        }
    }

    private Relation find(String myid, String hisid) {
        for (Relation r : relations) {
            if (r.myid.equals(myid) && r.hisid.equals(hisid)) {
                return r;
            }
        }
        return null;
    }

    private void add(String myid, String hisid, boolean confirmed) {
        Relation r = new Relation();
        r.id = nextId++;
        r.myid = myid;
        r.hisid = hisid;
        r.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        r.confirmed = confirmed;
        relations.add(r);
    }

    private static String field(String name, String value) {
        String v = value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"");
        return "\"" + name + "\":\"" + v + "\"";
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
