package stubserver;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * STAND-IN part of the billing server (see StubServer): "api/v2/clientCallHistory.jsp", the call
 * history that app.api.CallHistoryRequester asks for through ApiClient. A form POST asks for a
 * nonce; a GET whose query holds user, nonce and the hash as "password" gets the account's calls
 * (StubServer.Account.calls) whose connect time lies between fromTimeStamp and toTimeStamp (epoch
 * ms), newest first, as JSON {"status":0,"calls":[...]}; a wrong nonce or hash gets status 106.
 */
public class CallHistoryEndpoints {

    public static final String PATH = "/api/v2/clientCallHistory.jsp";

    public static void register(StubServer server) {
        server.handle(PATH, request -> answer(server, request));
    }

    public static String answer(StubServer server, StubServer.Request request) throws Exception {
        String user = request.param("username").isEmpty() ? request.param("user") : request.param("username");
        Map<String, Object> reply = new LinkedHashMap<>();
        if ("POST".equals(request.method)) {
            if (server.account(user) == null) {
                reply.put("status", 108);
            } else {
                reply.put("status", 110);
                reply.put("nonce", server.issueNonce(user));
            }
            return new Gson().toJson(reply);
        }
        if (!server.authenticated(user, request.param("nonce"), request.param("password"))) {
            reply.put("status", 106);
            return new Gson().toJson(reply);
        }
        long from = Long.parseLong(request.param("fromTimeStamp"));
        long to = Long.parseLong(request.param("toTimeStamp"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        List<StubServer.Call> calls = new ArrayList<>();
        for (StubServer.Call call : server.account(user).calls) {
            long time = format.parse(call.connectTime).getTime();
            if (time >= from && time <= to) {
                calls.add(call);
            }
        }
        calls.sort((a, b) -> b.connectTime.compareTo(a.connectTime));
        reply.put("status", 0);
        reply.put("calls", calls);
        return new Gson().toJson(reply);
    }
}
