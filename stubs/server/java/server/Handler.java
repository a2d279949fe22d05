package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The replacement server's base for one server of the app (see AppServer): handle answers one
 * request, read and answered through Request. Runs one request at a time.
 */
public abstract class Handler {

    public abstract void handle(Request request) throws Exception;

    /** A seed file of stubs/server/data (the server runs from the project folder). */
    public static String data(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/server/data", name)), StandardCharsets.UTF_8);
    }

    /** The envelope that the app's "index.php?r=..." servers answer in, read by BeautyInfoRespHelper. */
    public static JSONObject envelope(Object retData) {
        JSONObject data = new JSONObject(true);
        data.put("ret_code", 0);
        data.put("ret_msg", "");
        data.put("ret_notice", "");
        data.put("ret_data", retData);
        JSONObject answer = new JSONObject(true);
        answer.put("code", 200);
        answer.put("msg", "");
        answer.put("data", data);
        return answer;
    }

    /** One request, with its reply. */
    public static final class Request {
        public final String method;
        /** the Host header in lower case, without a port */
        public final String host;
        public final String path;
        /** the path with its query as sent */
        public final String uri;
        /** the decoded query parameters */
        public final Map<String, String> params;
        public final byte[] body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String host = exchange.getRequestHeaders().getFirst("Host");
            this.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            path = exchange.getRequestURI().getPath();
            uri = exchange.getRequestURI().getRawPath()
                    + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
            params = decode(exchange.getRequestURI().getRawQuery());
            body = readAll(exchange.getRequestBody());
        }

        /** "/path/prefix" or "/path/prefix?name=value&...": the path starts so and each value is the query's. */
        boolean matches(String route) {
            String[] parts = route.split("\\?", 2);
            return path.startsWith(parts[0]) && (parts.length == 1 || params.entrySet().containsAll(decode(parts[1]).entrySet()));
        }

        public String param(String name) {
            return params.get(name);
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object, its fields in the order sent (as the client signed them). */
        public JSONObject json() {
            return JSON.parseObject(text(), Feature.OrderedField);
        }

        /** The fields of an application/x-www-form-urlencoded body. */
        public Map<String, String> form() {
            return decode(text());
        }

        /** The parts of a multipart/form-data body by name: a text part's value or a file part's bytes. */
        public Map<String, byte[]> multipart() {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] boundary = ("\r\n--" + type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
            Map<String, byte[]> parts = new LinkedHashMap<>();
            byte[] all = new byte[body.length + 2];
            all[0] = '\r';
            all[1] = '\n';
            System.arraycopy(body, 0, all, 2, body.length);
            int at = indexOf(all, boundary, 0);
            while (at >= 0) {
                int headStart = at + boundary.length + 2;
                int headEnd = indexOf(all, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
                int next = headEnd < 0 ? -1 : indexOf(all, boundary, headEnd);
                if (next < 0) {
                    break;
                }
                String head = new String(all, headStart, headEnd - headStart, StandardCharsets.UTF_8);
                parts.put(head.replaceFirst("(?s).*?[; ]name=\"([^\"]*)\".*", "$1"), Arrays.copyOfRange(all, headEnd + 4, next));
                at = next;
            }
            return parts;
        }

        public void json(Object answer) throws IOException {
            // an object that stands twice (an author on each of its posts, a reply under a post and its floor) is written out whole each time, not as "$ref"
            reply(200, "application/json; charset=utf-8", JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
        }

        public void reply(int status, String contentType, byte[] content) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, content.length == 0 ? -1 : content.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        }

        private static Map<String, String> decode(String query) {
            Map<String, String> fields = new LinkedHashMap<>();
            if (query != null && !query.isEmpty()) {
                for (String field : query.split("&")) {
                    String[] pair = field.split("=", 2);
                    try {
                        fields.put(URLDecoder.decode(pair[0], "UTF-8"), pair.length > 1 ? URLDecoder.decode(pair[1], "UTF-8") : "");
                    } catch (UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            return fields;
        }

        private static int indexOf(byte[] data, byte[] find, int from) {
            for (int i = from; i <= data.length - find.length; i++) {
                int j = 0;
                while (j < find.length && data[i + j] == find[j]) {
                    j++;
                }
                if (j == find.length) {
                    return i;
                }
            }
            return -1;
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
