/*
 * Starts the backend through BackendServer.start, requests an SMS code, tries a wrong code and
 * then the real one, and uses the returned token to read the current user. It checks status codes
 * and JSON fields at each step. All requests go through call, which sends form bodies and reads
 * the error stream for statuses of 400 and above, so error bodies can be parsed as well.
 */
package backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

/** Drives the backend stand-in over HTTP: SMS code → login → GET user. */
public class BackendServerTest {

    private static final String PHONE = "13800138000"; // seeded user 1

    @Test
    public void smsLoginThenCurrentUser() throws IOException {
        String base = BackendServer.start();

        // 204 means the request was accepted with no body; the code itself is read back from the
        // server through lastSmsCode, not from the response.
        assertEquals(204, call(base, "POST", "auth/sms_codes", null, "telephone=" + PHONE + "&device=d1").status);
        String code = BackendServer.lastSmsCode(PHONE);
        assertNotNull(code);

        String login = "telephone=" + PHONE + "&device=d1&origin=120&channel=test&sms_code=";
        // The wrong code is chosen to differ from the real one: "0000" normally, but "1111" when
        // the real code is "0000". The 422 can therefore never come from a lucky match.
        Response wrong = call(base, "POST", "auth/sms/login", null, login + ("0000".equals(code) ? "1111" : "0000"));
        assertEquals(422, wrong.status);
        assertTrue(wrong.json().getAsJsonObject("errors").has("sms_code"));

        Response ok = call(base, "POST", "auth/sms/login", null, login + code);
        assertEquals(200, ok.status);
        String token = ok.json().get("access_token").getAsString();

        Response user = call(base, "GET", "user?include=profile,children", "Bearer " + token, null);
        assertEquals(200, user.status);
        JsonObject data = user.json().getAsJsonObject("data");
        // The telephone comes back masked, keeping the first three and last four digits:
        // "13800138000" becomes "138****8000".
        assertEquals("138****8000", data.get("telephone").getAsString());
        assertEquals(1L, data.get("id").getAsLong());
        assertEquals(2, data.getAsJsonObject("profile").getAsJsonObject("data").get("gender").getAsInt());

        // Without an Authorization header, the same endpoint must refuse the request with 401.
        assertEquals(401, call(base, "GET", "user", null, null).status);
    }

    private static Response call(String base, String method, String path, String auth, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Accept", "application/vnd.Hydrus.v1+json");
        if (auth != null) {
            c.setRequestProperty("Authorization", auth);
        }
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        Response response = new Response();
        response.status = c.getResponseCode();
        // getInputStream throws for statuses of 400 and above, so those bodies are read from
        // getErrorStream instead. That stream can be null when there is no body, which leaves body
        // empty.
        InputStream in = response.status >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
        }
        response.body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        return response;
    }

    private static final class Response {
        int status;
        String body;

        JsonObject json() {
            // json throws when the body is empty or is not a JSON object, so it is called only on
            // responses that carry one.
            return new JsonParser().parse(body).getAsJsonObject();
        }
    }
}
