/*
 * Fills a new inventory through addInventoryItem with 17 hosts in seven groups, then checks
 * getSummary, both host lists and writeInventory against numbers traced by hand. The profiles use
 * the lenient syntax org.json accepts, with unquoted keys and values and single-quoted strings.
 */
package valrenia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The report's rules on hand-made system profiles, each kind counted a different number of times.
 */
class InsightsInventoryTest {
	private static final String RHEL = "{name: 'Red Hat Enterprise Linux for x86_64'}";
	private static final String SAP = "{name: 'Red Hat Enterprise Linux for SAP Solutions'}";
	
	private InsightsInventory inventory;
	
	/**
	 * Adds the host as many times as asked, each copy with the id hostname + "-id", which gives
	 * rows such as "virtual,virtual-id".
	 */
	private void add(int times, String hostname, String profile) {
		for (int i = 0; i < times; i++) {
			inventory.addInventoryItem(new InsightsHostInfo(new JSONObject().put("id", hostname + "-id").put("display_name", hostname)),
					new JSONObject(profile));
		}
	}
	
	@BeforeEach
	void buildInventory() {
		// A new inventory rather than getInstance, so hosts added for one test don't pile up in
		// the shared instance for the next.
		inventory = new InsightsInventory();
		add(1, "virtual", "{infrastructure_type: virtual, number_of_sockets: 2, cores_per_socket: 3, running_processes: [virt-who],"
				+ " installed_products: [" + RHEL + ", {name: 'Red Hat JBoss Web Server'}]}");
		add(2, "physical", "{infrastructure_type: physical, number_of_sockets: 1, cores_per_socket: 4,"
				+ " installed_products: [" + RHEL + ", {name: 'Red Hat JBoss Enterprise Application Platform'}]}");
		add(3, "virtualsap", "{infrastructure_type: virtual, installed_products: [" + SAP + "]}");
		add(4, "physicalsap", "{installed_products: [" + SAP + "]}");
		// Marketplace is checked before SAP and virtual, so these five count only as MARKETPLACE.
		add(5, "marketplace", "{is_marketplace: true, infrastructure_type: virtual, installed_products: [" + SAP + "]}");
		// No product name here contains "Red Hat Enterprise Linux", so this host has no kind, yet
		// its products still count in the totals.
		add(1, "notrhel", "{number_of_sockets: 2, cores_per_socket: 8, installed_products: [{name: 'Red Hat Virtualization Host'},"
				+ " {name: 'High Availability'}, {name: 'Red Hat Ansible Automation Platform'}, {name: 'Red Hat Directory Server'},"
				+ " {name: 'JBoss Enterprise Application Platform'}], running_processes: [sshd]}");
		add(1, "empty", "{}");
	}
	
	@Test
	void summaryCountsRhelByKindAndProductsOnEveryHost() {
		InsightsSummary summary = inventory.getSummary();
		assertEquals(List.of(1, 2, 3, 4, 5), List.of(summary.getVirtualSystemsWithRHEL(), summary.getPhysicalSystemsWithRHEL(),
				summary.getVirtualSystemsWithRHELforSAP(), summary.getPhysicalSystemsWithRHELforSAP(),
				summary.getVirtualMarketplaceSystemsWithRHEL()));
		// EAP is the two physical hosts at 1 × 4 cores plus this non-RHEL host at 2 × 8; JWS is
		// the virtual host at 2 × 3; RHV is the non-RHEL host's 2 sockets.
		assertEquals(List.of(2 * 4 + 16, 6, 2, 1, 1, 1), List.of(summary.getCoresOfEAP(), summary.getCoresOfJWS(),
				summary.getSocketsOfRHV(), summary.getSystemsWithHA(), summary.getSystemsWithAnsible(),
				summary.getSystemsWithDirectoryServer()));
	}
	
	@Test
	void listsAndCsvRows() {
		assertEquals(List.of("notrhel"), inventory.listAnsibleHosts());
		assertEquals(List.of("virtual"), inventory.listVirtWhoHosts());
		StringWriter csv = new StringWriter();
		inventory.writeInventory(new PrintWriter(csv, true));
		String[] rows = csv.toString().split(System.lineSeparator());
		// A header plus 17 host rows in the order added, so rows[1] is the virtual host and the
		// last two are notrhel and empty.
		assertEquals(18, rows.length);
		assertEquals("hostname,id,kind,sockets,cores,EAP,JWS,RHV,HA,Ansible,Directory Server,virt-who", rows[0]);
		assertEquals("virtual,virtual-id,VIRTUAL,2,6,false,true,false,false,false,false,true", rows[1]);
		assertEquals("notrhel,notrhel-id,,2,16,true,false,true,true,true,true,false", rows[16]);
		assertEquals("empty,empty-id,,0,0,false,false,false,false,false,false,false", rows[17]);
	}
}
