package valrenia;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Every host of the inventory with its system profile, in the order added, and the report's
 * totals, host lists and CSV worked out from them.
 */
public class InsightsInventory {
	private static final String EAP = "JBoss Enterprise Application Platform";
	private static final String JWS = "JBoss Web Server";
	private static final String RHV = "Red Hat Virtualization";
	private static final String HA = "High Availability";
	private static final String ANSIBLE = "Ansible";
	private static final String DIRECTORY_SERVER = "Directory Server";
	
	private static InsightsInventory instance = null;
	
	private List<InsightsHostInfo> hosts = new ArrayList<InsightsHostInfo>();
	
	/**
	 * Lazily creates one shared instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static InsightsInventory getInstance() {
		if (instance == null) {
			instance = new InsightsInventory();
		}
		return instance;
	}
	
	/**
	 * Reads the whole inventory through the API, which calls back addInventoryItem for every host.
	 */
	public void buildInventory(String insightAPIKey) throws Exception {
		InsightsRHSMAPI.getInstance().getInventoryDetails(insightAPIKey);
	}
	
	/**
	 * Hosts are never merged, so a host added twice counts twice. Rows and lists keep the order
	 * added.
	 */
	public void addInventoryItem(InsightsHostInfo hostInfo, JSONObject systemProfile) {
		hostInfo.setSystemProfile(systemProfile);
		hosts.add(hostInfo);
	}
	
	/**
	 * Only RHEL hosts count by kind; the product totals count every host.
	 */
	public InsightsSummary getSummary() {
		// One slot per kind, indexed by ordinal, so adding a kind to the enum needs no change
		// here.
		int[] kinds = new int[InsightsServerKind.values().length];
		int coresOfJWS = 0;
		int coresOfEAP = 0;
		int socketsOfRHV = 0;
		int systemsWithHA = 0;
		int systemsWithAnsible = 0;
		int systemsWithDirectoryServer = 0;
		for (InsightsHostInfo host : hosts) {
			InsightsServerKind kind = host.getKind();
			if (kind != null) {
				kinds[kind.ordinal()]++;
			}
			// Products match by substring on every host, RHEL or not. EAP matches both "JBoss
			// Enterprise Application Platform" and "Red Hat JBoss Enterprise Application
			// Platform". A host without cores_per_socket adds 0 cores.
			coresOfJWS += host.hasProduct(JWS) ? host.getCores() : 0;
			coresOfEAP += host.hasProduct(EAP) ? host.getCores() : 0;
			socketsOfRHV += host.hasProduct(RHV) ? host.getSockets() : 0;
			systemsWithHA += host.hasProduct(HA) ? 1 : 0;
			systemsWithAnsible += host.hasProduct(ANSIBLE) ? 1 : 0;
			systemsWithDirectoryServer += host.hasProduct(DIRECTORY_SERVER) ? 1 : 0;
		}
		// The arguments are positional, so this order must match InsightsSummary's parameters:
		// five kinds, then JWS cores before EAP cores.
		return new InsightsSummary(kinds[InsightsServerKind.VIRTUAL.ordinal()], kinds[InsightsServerKind.PHYSICAL.ordinal()],
				kinds[InsightsServerKind.VIRTUAL_FOR_SAP.ordinal()], kinds[InsightsServerKind.PHYSICAL_FOR_SAP.ordinal()],
				kinds[InsightsServerKind.MARKETPLACE.ordinal()], coresOfJWS, coresOfEAP, socketsOfRHV,
				systemsWithHA, systemsWithAnsible, systemsWithDirectoryServer);
	}
	
	public List<String> listAnsibleHosts() {
		List<String> list = new ArrayList<String>();
		for (InsightsHostInfo host : hosts) {
			if (host.hasProduct(ANSIBLE)) {
				list.add(host.getHostname());
			}
		}
		return list;
	}
	
	public List<String> listVirtWhoHosts() {
		List<String> list = new ArrayList<String>();
		for (InsightsHostInfo host : hosts) {
			if (host.isVirtWhoRunning()) {
				list.add(host.getHostname());
			}
		}
		return list;
	}
	
	/**
	 * A header line, then one row a host; kind is empty for a host that is not RHEL.
	 */
	public void writeInventory(PrintWriter writer) {
		writer.println("hostname,id,kind,sockets,cores,EAP,JWS,RHV,HA,Ansible,Directory Server,virt-who");
		for (InsightsHostInfo host : hosts) {
			InsightsServerKind kind = host.getKind();
			// Kind, sockets and cores come from the same rules as the summary, so the CSV and the
			// totals agree.
			String row = host.getHostname() + "," + host.getId() + "," + (kind == null ? "" : kind.name()) + ","
					+ host.getSockets() + "," + host.getCores();
			// This order must follow the header's product columns.
			for (String product : new String[] {EAP, JWS, RHV, HA, ANSIBLE, DIRECTORY_SERVER}) {
				row += "," + host.hasProduct(product);
			}
			writer.println(row + "," + host.isVirtWhoRunning());
		}
	}
}
