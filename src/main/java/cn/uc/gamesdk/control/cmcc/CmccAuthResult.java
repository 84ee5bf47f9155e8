package cn.uc.gamesdk.control.cmcc;

/**
 * What the CMCC download-auth handshake hands out: the phone (description) and the pay key (url).
 */
public class CmccAuthResult {
    private final String description;
    private final String url;

    public CmccAuthResult(String description, String url) {
        this.description = description;
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }
}
