package cn.uc.gamesdk.c.cmcc;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The CMCC game-platform login answer: key=value fields joined by '&' or line breaks
 * (resultCode, userId, payUserId, loginKey, validTime in seconds). getLoginResult() gives the form
 * that is stored and read back with fromStore = true; it also holds the phone and when the login
 * stops being valid (expireAt, ms).
 */
public class CmccAuthConfig {
    private static final long DEFAULT_VALID_SECONDS = 24 * 3600;

    private final Map<String, String> fields;

    public CmccAuthConfig(String rawResponse) {
        this(rawResponse, false);
    }

    public CmccAuthConfig(String text, boolean fromStore) {
        fields = parseFields(text);
        if (!fromStore) {
            long validSeconds = DEFAULT_VALID_SECONDS;
            try {
                if (fields.containsKey("validTime")) {
                    validSeconds = Long.parseLong(fields.get("validTime").trim());
                }
            } catch (NumberFormatException e) {
                validSeconds = DEFAULT_VALID_SECONDS;
            }
            fields.put("expireAt", String.valueOf(System.currentTimeMillis() + validSeconds * 1000));
        }
    }

    /**
     * Splits key=value fields on '&', '\r' and '\n'; keys and values are URL-decoded.
     */
    public static Map<String, String> parseFields(String text) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (text == null) {
            return map;
        }
        for (String part : text.split("[&\r\n]+")) {
            int eq = part.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            try {
                map.put(URLDecoder.decode(part.substring(0, eq).trim(), "UTF-8"),
                        URLDecoder.decode(part.substring(eq + 1).trim(), "UTF-8"));
            } catch (Exception e) {
                map.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        return map;
    }

    private String field(String key) {
        String value = fields.get(key);
        return value == null ? "" : value;
    }

    public String getPhone() {
        return field("phone");
    }

    public void setPhone(String phone) {
        fields.put("phone", phone == null ? "" : phone);
    }

    public boolean isExpired() {
        try {
            return System.currentTimeMillis() > Long.parseLong(field("expireAt"));
        } catch (NumberFormatException e) {
            return true;
        }
    }

    public String getResultCode() {
        return field("resultCode");
    }

    public String getUserId() {
        return field("userId");
    }

    public String getPayUserId() {
        return field("payUserId");
    }

    public String getLoginKey() {
        return field("loginKey");
    }

    /**
     * The fields to keep for later pays; empty when the login gave no key.
     */
    public String getLoginResult() {
        if (getLoginKey().length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (Exception e) {
                sb.append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return sb.toString();
    }
}
