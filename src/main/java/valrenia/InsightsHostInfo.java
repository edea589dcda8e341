package valrenia;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One host of the inventory: its id and hostname from the inventory's host list, and its system
 * profile once the inventory is given it. A field missing from the profile counts as false, 0 or
 * empty.
 */
public class InsightsHostInfo {
	private String id = "";
	private String hostname = "";
	private JSONObject systemProfile = new JSONObject();
	
	/**
	 * The empty host, for a profile whose id was not on the page.
	 */
	public InsightsHostInfo() {
	}
	
	/**
	 * Takes an item of the inventory's host list; the hostname is its "display_name".
	 */
	public InsightsHostInfo(JSONObject inventoryItem) {
		this.id = inventoryItem.optString("id");
		this.hostname = inventoryItem.optString("display_name");
	}
	
	public String getId() {
		return id;
	}

	public String getHostname() {
		return hostname;
	}

	public void setSystemProfile(JSONObject systemProfile) {
		this.systemProfile = systemProfile;
	}

	/**
	 * True when the name of an installed product contains the given text.
	 */
	public boolean hasProduct(String name) {
		// Missing products count as none. Matching is by substring, so "Red Hat Enterprise Linux"
		// also matches the "... for SAP Solutions" product, and SAP hosts are RHEL.
		JSONArray products = systemProfile.optJSONArray("installed_products", new JSONArray());
		for (int i = 0; i < products.length(); i++) {
			if (products.getJSONObject(i).optString("name").contains(name)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * The kind of a RHEL host; null for a host that is not RHEL. Marketplace comes first, then SAP,
	 * and an infrastructure_type of "virtual" tells virtual from physical.
	 */
	public InsightsServerKind getKind() {
		if (!hasProduct("Red Hat Enterprise Linux")) {
			return null;
		}
		// Checked before SAP, so a marketplace host with a SAP product is only MARKETPLACE.
		if (systemProfile.optBoolean("is_marketplace")) {
			return InsightsServerKind.MARKETPLACE;
		}
		// A missing infrastructure_type counts as physical.
		boolean virtual = "virtual".equals(systemProfile.optString("infrastructure_type"));
		if (hasProduct("for SAP")) {
			return virtual ? InsightsServerKind.VIRTUAL_FOR_SAP : InsightsServerKind.PHYSICAL_FOR_SAP;
		}
		return virtual ? InsightsServerKind.VIRTUAL : InsightsServerKind.PHYSICAL;
	}
	
	public int getSockets() {
		return systemProfile.optInt("number_of_sockets");
	}

	/**
	 * Sockets times cores per socket.
	 */
	public int getCores() {
		// A missing cores_per_socket gives 0 cores, whatever the sockets.
		return getSockets() * systemProfile.optInt("cores_per_socket");
	}

	public boolean isVirtWhoRunning() {
		// The whole element must equal "virt-who"; a process name that only contains it does not
		// count.
		return systemProfile.optJSONArray("running_processes", new JSONArray()).toList().contains("virt-who");
	}
}
