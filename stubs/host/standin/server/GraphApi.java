/*
 * Stand-in for Facebook's Graph API, mounted at /graph by StandInServer: answers GET me,
 * me/friends (friends who use the app) and me/taggable_friends (all friends) for the user of the
 * access token ("fb-token-<id>"), from stubs/data/graph.json. It honours fields (with
 * picture.height(h).width(w)), limit and offset, and gives paging.next and paging.previous as
 * absolute URLs; a missing or unknown token gets 400 with a Graph error.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphApi implements HttpHandler {
    private static final Pattern SIZE = Pattern.compile("(height|width)\\((\\d+)\\)");

    private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();

    public GraphApi() {
        try {
            JSONArray list = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/graph.json")),
                    StandardCharsets.UTF_8)).getJSONArray("users");
            for (int i = 0; i < list.length(); i++) {
                users.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stubs/data/graph.json: " + e, e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = StandInServer.query(exchange);
        String path = exchange.getRequestURI().getPath();
        String edge = path.substring(exchange.getHttpContext().getPath().length());
        String token = StandInServer.decode(query.get("access_token"));
        // Any token of the form fb-token-<id> is accepted as user <id> from graph.json, so any
        // such token is accepted with no check that it was issued. The real Graph API only accepts
        // tokens it issued.
        JSONObject me = token.startsWith("fb-token-") ? users.get(token.substring(9)) : null;
        int status = 400;
        JSONObject answer;
        try {
            if (me == null) {
                answer = error("Invalid OAuth access token.", "OAuthException", 190);
            } else if (edge.equals("/me")) {
                status = 200;
                answer = fields(me, StandInServer.decode(query.get("fields")));
            } else if (edge.equals("/me/friends") || edge.equals("/me/taggable_friends")) {
                status = 200;
                answer = friends(me, edge.equals("/me/friends"), query,
                        "http://" + exchange.getRequestHeaders().getFirst("Host") + path);
            } else {
                answer = error("Unknown path components: " + edge, "OAuthException", 2500);
            }
        } catch (NumberFormatException e) {
            status = 400;
            answer = error("Invalid limit or offset: " + e.getMessage(), "GraphMethodException", 100);
        } catch (JSONException e) {
            status = 500;
            answer = error(e.toString(), "GraphMethodException", 1);
        }
        StandInServer.send(exchange, status, answer.toString());
    }

    /** One page of the user's friends (only those who use the app when appOnly). */
    private JSONObject friends(JSONObject me, boolean appOnly, Map<String, String> query, String url)
            throws JSONException {
        int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
        int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
        if (limit < 1 || offset < 0) {
            throw new NumberFormatException(limit + ", " + offset);
        }
        List<JSONObject> all = new ArrayList<JSONObject>();
        JSONArray ids = me.getJSONArray("friends");
        for (int i = 0; i < ids.length(); i++) {
            JSONObject friend = users.get(ids.getString(i));
            if (friend != null && (!appOnly || friend.optBoolean("installed"))) {
                all.add(friend);
            }
        }
        JSONArray data = new JSONArray();
        for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
            data.put(fields(all.get(i), StandInServer.decode(query.get("fields"))));
        }
        JSONObject paging = new JSONObject();
        if (offset + limit < all.size()) {
            paging.put("next", page(url, query, offset + limit));
        }
        if (offset > 0) {
            paging.put("previous", page(url, query, Math.max(0, offset - limit)));
        }
        JSONObject answer = new JSONObject().put("data", data).put("paging", paging);
        return appOnly ? answer.put("summary", new JSONObject().put("total_count", all.size())) : answer;
    }

    /** query's values are still URL-encoded, as the client sent them. */
    private static String page(String url, Map<String, String> query, int offset) {
        StringBuilder link = new StringBuilder(url);
        Map<String, String> params = new LinkedHashMap<String, String>(query);
        params.put("offset", String.valueOf(offset));
        for (Map.Entry<String, String> param : params.entrySet()) {
            link.append(link.length() == url.length() ? '?' : '&').append(param.getKey()).append('=')
                    .append(param.getValue());
        }
        return link.toString();
    }

    /** The user's fields named in the comma-separated list (default id,name); absent ones are left out. */
    private static JSONObject fields(JSONObject user, String fields) throws JSONException {
        JSONObject out = new JSONObject();
        for (String field : (fields == null || fields.isEmpty() ? "id,name" : fields).split(",")) {
            field = field.trim();
            if (field.equals("picture") || field.startsWith("picture.")) {
                JSONObject picture = new JSONObject().put("height", 50).put("width", 50);
                Matcher size = SIZE.matcher(field);
                while (size.find()) {
                    picture.put(size.group(1), Integer.parseInt(size.group(2)));
                }
                // The real Graph API's picture data also carries the image's url. This stub gives
                // only height, width and is_silhouette, and both sizes are 50 unless the field
                // names them.
                out.put("picture", new JSONObject().put("data", picture.put("is_silhouette", false)));
            } else if (!field.equals("friends") && user.has(field)) {
                out.put(field, user.get(field));
            }
        }
        return out;
    }

    private static JSONObject error(String message, String type, int code) {
        try {
            return new JSONObject().put("error",
                    new JSONObject().put("message", message).put("type", type).put("code", code));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
