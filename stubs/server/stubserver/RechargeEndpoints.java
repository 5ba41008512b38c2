package stubserver;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN part of the billing server: the recharge history (api/rechargeHistoryAPINew.jsp) that
 * RechargeHistoryTask reads with two GETs. The first (empty nonce) issues a nonce; the second,
 * with nonce and hash, lists the account's recorded recharges between fromTime and toTime, newest
 * first, after a header object of exactly two members (the client reads the records after the
 * body's second comma, so an empty list is written as "[header,]").
 */
final class RechargeEndpoints {

    private RechargeEndpoints() {
    }

    static void register(StubServer server) {
        server.handle("/api/rechargeHistoryAPINew.jsp", request -> {
            String user = request.param("user");
            if (request.param("nonce").isEmpty()) {
                return "{\"statusCode\":\"110\",\"nonce\":\"" + server.issueNonce(user) + "\"}";
            }
            if (!server.authenticated(user, request.param("nonce"), request.param("password"))) {
                return "[{\"statusCode\":\"106\",\"nonce\":\"" + server.issueNonce(user) + "\"}]";
            }
            long from = Long.parseLong(request.param("fromTime"));
            long to = Long.parseLong(request.param("toTime"));
            List<StubServer.Recharge> recharges = server.account(user).recharges;
            List<String> records = new ArrayList<>();
            for (int i = recharges.size() - 1; i >= 0; i--) {
                StubServer.Recharge recharge = recharges.get(i);
                if (recharge.time >= from && recharge.time <= to) {
                    records.add(new Gson().toJson(recharge));
                }
            }
            return "[{\"statusCode\":\"0\",\"nonce\":\"" + request.param("nonce") + "\"},"
                    + String.join(",", records) + "]";
        });
    }
}
