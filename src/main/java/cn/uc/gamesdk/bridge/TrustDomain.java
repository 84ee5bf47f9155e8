package cn.uc.gamesdk.bridge;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Domains (from system.config trustDomain) whose pages may be shown and call the bridge.
 */
public class TrustDomain {
	public static List trustDomainList = new CopyOnWriteArrayList();

	/**
	 * True when the URL's host is a listed domain or a subdomain of one ("*." or "." before a
	 * domain is allowed).
	 */
	public static boolean isUrlFromTrustDomain(String url) {
		String host;
		try {
			host = new URL(url).getHost();
		} catch (Exception e) {
			return false;
		}
		if (host == null || host.length() == 0) {
			return false;
		}
		host = host.toLowerCase();
		for (Object item : trustDomainList) {
			if (item == null) {
				continue;
			}
			String domain = item.toString().trim().toLowerCase();
			if (domain.startsWith("*")) {
				domain = domain.substring(1);
			}
			if (domain.startsWith(".")) {
				domain = domain.substring(1);
			}
			if (domain.length() > 0 && (host.equals(domain) || host.endsWith("." + domain))) {
				return true;
			}
		}
		return false;
	}
}
