package stubserver;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN endpoints of the profile screens (part of the stand-in billing server, see StubServer):
 * profilePictureHandler.do (nonce, profile fetch and update, picture upload), api/country.jsp and
 * api/v2/passwordApi.jsp. Formats as the app's clients read them (shared/notes/SERVER.md).
 */
public class ProfileEndpoints {

    public static final String PICTURE_HANDLER = "/profilePictureHandler.do";

    static void register(StubServer server) {
        server.handle(PICTURE_HANDLER, pictureHandler(server));
        server.handle("/api/country.jsp", request -> countries(server));
        server.handle("/api/v2/passwordApi.jsp", request -> changePassword(server, request));
    }

    /**
     * Multipart requests named by "requesttype"; replies are comma-separated key=value pairs.
     * Codes: 110 nonce for the profile, 112 nonce and "send the picture", 111 nonce and "picture
     * already here", 0 done, 101 internal error, 106 nonce not the user's latest, 108 wrong
     * password hash, 109 unknown user, 113 a part missing, 114 a part not valid.
     * This handler keeps its own nonces, apart from the .jsp APIs': a page asking both at once
     * (the profile page and its virtual number) must not make the other's nonce stale.
     */
    public static PictureHandler pictureHandler(StubServer server) {
        return new PictureHandler(server);
    }

    public static class PictureHandler implements StubServer.Endpoint {
        private final StubServer server;
        private final Map<String, String> nonces = new HashMap<>();
        private final SecureRandom random = new SecureRandom();

        PictureHandler(StubServer server) {
            this.server = server;
        }

        /** A new nonce for the user; the one before it is no longer valid here. */
        public synchronized String issueNonce(String username) {
            String nonce = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            nonces.put(username, nonce);
            return nonce;
        }

        @Override
        public synchronized String answer(StubServer.Request request) {
            Map<String, byte[]> parts;
            try {
                parts = multipart(request);
            } catch (Exception e) {
                return "status=101";
            }
            String type = text(parts, "requesttype");
            String username = text(parts, "username");
            if (type.equals("getNonce")) {
                if (username.isEmpty()) {
                    return "status=113";
                }
                String imageHash = text(parts, "hash");
                StubServer.Account account = server.account(username);
                int code = imageHash.isEmpty() ? 110
                        : account != null && imageHash.equals(account.pictureHash) ? 111 : 112;
                return "status=" + code + ",nonce=" + issueNonce(username);
            }
            String nonce = text(parts, "nonce");
            String password = text(parts, "password");
            if (username.isEmpty() || nonce.isEmpty() || password.isEmpty()) {
                return "status=113";
            }
            StubServer.Account account = server.account(username);
            if (account == null) {
                return "status=109";
            }
            if (!nonce.equals(nonces.get(username))) {
                return "status=106";
            }
            if (!StubServer.md5Hex(nonce + username + account.password).equals(password)) {
                return "status=108";
            }
            switch (type) {
                case "getProfileInfo":
                    return "status=0,name=" + orEmpty(account.name) + ",emailID=" + orEmpty(account.email)
                            + ",dateOfBirth=" + orEmpty(account.dateOfBirth);
                case "updateProfileInfo":
                    account.name = text(parts, "name");
                    account.email = text(parts, "emailID");
                    account.dateOfBirth = text(parts, "dateOfBirth");
                    return "status=0";
                case "uploadImage":
                    return "status=" + storePicture(account, text(parts, "hash"), parts.get("imageFile"));
                default:
                    return "status=114";
            }
        }
    }

    /** The picture is kept when its checksum is the one named; without a file the named one must be here. */
    private static int storePicture(StubServer.Account account, String hash, byte[] image) {
        if (hash.isEmpty()) {
            return 113;
        }
        if (image == null) {
            return hash.equals(account.pictureHash) ? 0 : 113;
        }
        if (!hash.equals(String.valueOf(fletcher32Checksum(image)))) {
            return 114;
        }
        account.picture = Base64.getEncoder().encodeToString(image);
        account.pictureHash = hash;
        return 0;
    }

    /** "ID,Name" records joined by <br/>. */
    private static String countries(StubServer server) {
        StringBuilder reply = new StringBuilder();
        for (StubServer.Country country : server.data.countries) {
            if (reply.length() > 0) {
                reply.append("<br/>");
            }
            reply.append(country.id).append(',').append(country.name);
        }
        return reply.toString();
    }

    /**
     * Step 1 (empty nonce): a new nonce. Step 2: currentPassword is the hash with the old password;
     * newPassword is Base64 of the new password XORed with the nonce. JSON statusCode 0 = changed.
     */
    private static String changePassword(StubServer server, StubServer.Request request) throws Exception {
        Map<String, byte[]> parts = multipart(request);
        String username = request.param("username");
        String nonce = request.param("nonce");
        if (!request.param("type").equals("changePassword") || username.isEmpty()) {
            return "{\"statusCode\":\"113\"}";
        }
        if (nonce.isEmpty()) {
            return "{\"statusCode\":\"110\",\"nonce\":\"" + server.issueNonce(username) + "\"}";
        }
        StubServer.Account account = server.account(username);
        if (account == null) {
            return "{\"statusCode\":\"109\"}";
        }
        String encoded = text(parts, "newPassword");
        if (encoded.isEmpty() || !server.authenticated(username, nonce, text(parts, "currentPassword"))) {
            return "{\"statusCode\":\"106\"}";
        }
        String xored = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < xored.length(); i++) {
            password.append((char) (xored.charAt(i) ^ nonce.charAt(i % nonce.length())));
        }
        account.password = password.toString();
        return "{\"statusCode\":\"0\"}";
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] value = parts.get(name);
        return value == null ? "" : new String(value, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by name; throws on a malformed body. */
    static Map<String, byte[]> multipart(StubServer.Request request) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = request.contentType == null ? "" : request.contentType;
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            return parts;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        if (!body.contains(boundary + "--")) {
            throw new IllegalArgumentException("multipart body without its closing boundary");
        }
        String[] sections = body.substring(0, body.indexOf(boundary + "--")).split(java.util.regex.Pattern.quote(boundary));
        for (int i = 1; i < sections.length; i++) {
            String section = sections[i];
            int headersEnd = section.indexOf("\r\n\r\n");
            String headers = section.substring(0, headersEnd);
            String content = section.substring(headersEnd + 4, section.length() - 2);
            int nameAt = headers.indexOf("name=\"");
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    /** The app's picture checksum (ProfilePictureManager.fletcher32Checksum): Fletcher-32 over 16-bit words. */
    static long fletcher32Checksum(byte[] buf) {
        if (buf.length % 2 == 1) {
            buf = ByteBuffer.allocate(buf.length + 1).put(buf).put((byte) 0).array();
        }
        int i = 0;
        int blockSize = buf.length / 2;
        long total = 0xffff;
        long sum = 0xffff;
        while (blockSize > 0) {
            int size = Math.min(blockSize, 359);
            blockSize -= size;
            do {
                total += ((buf[i] & 0xff) << 8) | (buf[i + 1] & 0xff);
                sum += total;
                i += 2;
            } while (--size > 0);
            total = (total >> 16) + (total & 0xffff);
            sum = (sum >> 16) + (sum & 0xffff);
        }
        return ((total & 0xffff) + (total >> 16)) | (((sum & 0xffff) + (sum >> 16)) << 16);
    }
}
