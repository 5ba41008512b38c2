package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN part of the billing server: `api/didApi.jsp` (virtual numbers), answered from the
 * server's state (Data.numbersForSale, Account.numbers). Requests are told apart by the pair
 * "service_type,request_type" (a missing one is ""); each pair is one entry in `pairs`. Each
 * reply has the format the app's parser for that request reads (DidApiClient,
 * BuyVirtualNumbersActivity): status = the digits of line 0 / of the part before the first
 * "<br/>" / of the whole body, records of ";"-separated key=value fields read by position.
 */
public class DidEndpoints {

    public static final String PATH = "/api/didApi.jsp";
    static final int OK = 0;
    static final int UNKNOWN_REQUEST = 101;
    static final int NOT_FOUND = 104;
    static final int NOT_ENOUGH_BALANCE = 105;
    static final int AUTH_FAILED = 106;
    static final int UNKNOWN_USER = 108;

    /** Answers one authenticated request of the given account. */
    interface Pair {
        String answer(StubServer.Request request, StubServer.Account account);
    }

    private final StubServer server;
    private final Map<String, Pair> pairs = new HashMap<>();

    private DidEndpoints(StubServer server) {
        this.server = server;
        pairs.put("3,", this::countries);
        pairs.put("2,1", this::ownNumbers);
        pairs.put("2,2", this::numbersForSale);
        pairs.put("2,3", this::setForwarding);
        pairs.put("2,4", this::release);
        pairs.put("2,5", this::purchase);
        pairs.put(",6", this::readAcceptCalls);
        pairs.put(",7", this::writeAcceptCalls);
    }

    public static void register(StubServer server) {
        DidEndpoints endpoints = new DidEndpoints(server);
        server.handle(PATH, endpoints::answer);
    }

    private String answer(StubServer.Request request) {
        String user = request.param("user");
        String key = request.param("service_type") + "," + request.param("request_type");
        if (key.equals("3,") && request.param("nonce").isEmpty()) {
            // nonce request: parsed as two key=value fields split on ";"
            if (server.account(user) == null) {
                return status(UNKNOWN_USER);
            }
            return "status=" + AUTH_FAILED + ";nonce=" + server.issueNonce(user);
        }
        if (!server.authenticated(user, request.param("nonce"), request.param("pass"))) {
            return status(AUTH_FAILED);
        }
        Pair pair = pairs.get(key);
        return pair == null ? status(UNKNOWN_REQUEST) : pair.answer(request, server.account(user));
    }

    static String status(int code) {
        return "status=" + code;
    }

    /** Lines split on "\n": status, then one "country_name=NAME" per country offering numbers. */
    private String countries(StubServer.Request request, StubServer.Account account) {
        Set<String> names = new LinkedHashSet<>();
        for (StubServer.Did did : server.data.numbersForSale) {
            names.add(did.country);
        }
        StringBuilder reply = new StringBuilder(status(OK));
        for (String name : names) {
            reply.append("\ncountry_name=").append(name);
        }
        return reply.toString();
    }

    /** Parts split on "<br/>": status, then did_id;did_owner;did;rate per number. */
    private String numbersForSale(StubServer.Request request, StubServer.Account account) {
        String country = request.param("country_name");
        String cityCode = request.param("city_code");
        StringBuilder reply = new StringBuilder(status(OK));
        for (StubServer.Did did : server.data.numbersForSale) {
            if (did.country.equalsIgnoreCase(country) && (cityCode.isEmpty() || cityCode.equals(did.cityCode))) {
                reply.append("<br/>did_id=").append(did.id).append(";did_owner=").append(did.owner)
                        .append(";did=").append(did.number).append(";rate=").append(rate(did));
            }
        }
        return reply.toString();
    }

    /** Lines split on "\n": status, then did;did_id;did_owner;forwarded_number;exp_date per number. */
    private String ownNumbers(StubServer.Request request, StubServer.Account account) {
        StringBuilder reply = new StringBuilder(status(OK));
        for (StubServer.Did did : account.numbers) {
            reply.append("\ndid=").append(did.number).append(";did_id=").append(did.id)
                    .append(";did_owner=").append(did.owner)
                    .append(";forwarded_number=").append(did.forwardedNumber == null ? "" : did.forwardedNumber)
                    .append(";exp_date=").append(did.expiry).append("<br/>");
        }
        return reply.toString();
    }

    /** Body = status only; "" clears the forwarding. */
    private String setForwarding(StubServer.Request request, StubServer.Account account) {
        StubServer.Did did = owned(account, request.param("did_id"));
        if (did == null || !request.param("forwarded_number").matches("\\d*")) {
            return status(NOT_FOUND);
        }
        did.forwardedNumber = request.param("forwarded_number");
        return status(OK);
    }

    /** Body = status only; the number goes back on sale, without forwarding. */
    private String release(StubServer.Request request, StubServer.Account account) {
        StubServer.Did did = owned(account, request.param("did_id"));
        if (did == null || !did.owner.equals(request.param("did_owner")) || !did.number.equals(request.param("did"))) {
            return status(NOT_FOUND);
        }
        account.numbers.remove(did);
        did.forwardedNumber = "";
        did.acceptCalls = false;
        did.expiry = null;
        server.data.numbersForSale.add(did);
        return status(OK);
    }

    /** Body = status only; a month's rate is taken from the balance, refused when it can't be paid. */
    private String purchase(StubServer.Request request, StubServer.Account account) {
        StubServer.Did did = null;
        for (StubServer.Did forSale : server.data.numbersForSale) {
            if (forSale.id.equals(request.param("did_id")) && forSale.owner.equals(request.param("did_owner"))) {
                did = forSale;
            }
        }
        if (did == null) {
            return status(NOT_FOUND);
        }
        if (account.balance < did.rate) {
            return status(NOT_ENOUGH_BALANCE);
        }
        account.balance -= did.rate;
        server.data.numbersForSale.remove(did);
        did.forwardedNumber = "";
        did.expiry = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        account.numbers.add(did);
        return status(OK);
    }

    /** Parts split on "<br/>": status, then the accept-calls status 1|0. */
    private String readAcceptCalls(StubServer.Request request, StubServer.Account account) {
        StubServer.Did did = owned(account, request.param("did_id"));
        if (did == null) {
            return status(NOT_FOUND);
        }
        return status(OK) + "<br/>accept_calls=" + (did.acceptCalls ? 1 : 0);
    }

    /** Body = status only. */
    private String writeAcceptCalls(StubServer.Request request, StubServer.Account account) {
        StubServer.Did did = owned(account, request.param("did_id"));
        String value = request.param("status");
        if (did == null || !(value.equals("1") || value.equals("0"))) {
            return status(NOT_FOUND);
        }
        did.acceptCalls = value.equals("1");
        return status(OK);
    }

    static StubServer.Did owned(StubServer.Account account, String didId) {
        for (StubServer.Did did : account.numbers) {
            if (did.id.equals(didId)) {
                return did;
            }
        }
        return null;
    }

    static String rate(StubServer.Did did) {
        return String.format(Locale.US, "%.2f", did.rate);
    }

}
