package valrenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.InsightsStub;

/**
 * Runs the program in a child JVM, as a user would, against the stand-in for the SSO and
 * inventory servers.
 */
class InsightsReportTest {
	private static InsightsStub stub;
	private static int port;
	
	/**
	 * JUnit gives each test its own empty directory, so the CSV check in wrongTokenPrintsNoTotals
	 * can't see another test's file.
	 */
	@TempDir
	Path workDir;
	
	/**
	 * 100 hosts: two full pages are read, and the third page is past the end.
	 */
	@BeforeAll
	static void startStub() throws Exception {
		JSONArray hosts = new JSONArray();
		for (int i = 0; i < 97; i++) {
			hosts.put(host(i, "{infrastructure_type: virtual, number_of_sockets: 1, cores_per_socket: 2,"
					+ " installed_products: [{name: 'Red Hat Enterprise Linux for x86_64'}]}"));
		}
		// No infrastructure_type, so this SAP host counts as physical; with no cores_per_socket
		// its cores are 0.
		hosts.put(host(97, "{number_of_sockets: 2, installed_products: [{name: 'Red Hat Enterprise Linux for SAP Applications'},"
				+ " {name: 'Red Hat Ansible Automation Platform'}]}"));
		hosts.put(host(98, "{number_of_sockets: 3, cores_per_socket: 4, installed_products: [{name: 'Red Hat Virtualization Host'}],"
				+ " running_processes: [sshd, virt-who]}"));
		hosts.put(host(99, "{is_marketplace: true, number_of_sockets: 1, cores_per_socket: 8,"
				+ " installed_products: [{name: 'Red Hat Enterprise Linux'}, {name: 'JBoss Enterprise Application Platform'}]}"));
		stub = new InsightsStub("offline-token", hosts);
		// Port 0 lets the system pick a free port, which run hands to the child through the URL
		// properties.
		port = stub.start(0);
	}
	
	@AfterAll
	static void stopStub() {
		stub.stop();
	}
	
	private static JSONObject host(int i, String profile) {
		return new JSONObject().put("id", "id-" + i).put("display_name", "host" + i + ".example.com")
				.put("system_profile", new JSONObject(profile));
	}
	
	private String run(String... args) throws Exception {
		List<String> command = new ArrayList<String>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "-Dinsights.api.url=http://localhost:" + port,
				"-Dinsights.sso.url=http://localhost:" + port, "valrenia.InsightsReport"));
		command.addAll(List.of(args));
		// The child runs in the temporary directory, where the CSV lands; stderr is merged so
		// error text shows up in the returned output.
		Process process = new ProcessBuilder(command).directory(workDir.toFile()).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes());
		assertEquals(0, process.waitFor(), output);
		// Runs of spaces collapse to one, so the checks don't depend on how many spaces the
		// program prints.
		return output.replaceAll(" +", " ");
	}
	
	@Test
	void printsUsageWithNoArgumentOrHelp() throws Exception {
		assertTrue(run().startsWith("Type 'java -jar InsightsReport.jar \"insights api token\"'"));
		assertTrue(run("--help").startsWith("Type 'java -jar InsightsReport.jar \"insights api token\"'"));
	}
	
	@Test
	void reportsTotalsListsAndCsvOverTwoFullPages() throws Exception {
		String output = run("offline-token");
		for (String total : List.of("Virtual RHEL: 97", "Physical RHEL: 0", "Virtual RHEL for SAP: 0", "Physical RHEL for SAP: 1",
				"Marketplace RHEL: 1", "Cpus of EAP: 8", "Cpus of JWS: 0", "Sockets of RHV: 3",
				"Systems with Directory Server: 0", "Systems with HA: 0", "Systems with Ansible: 1")) {
			// The trailing newline makes the number end the line, so "Virtual RHEL: 97" can't
			// match a longer number.
			assertTrue(output.contains(total + "\n"), total + " in\n" + output);
		}
		String stars = "\n" + "*".repeat(80) + "\n";
		assertTrue(output.contains("managed hosts" + stars + " host97.example.com" + stars), output);
		assertTrue(output.contains("virt-who running" + stars + " host98.example.com" + stars), output);
		List<String> rows = Files.readAllLines(workDir.resolve("insights_inventory.csv"));
		// The header plus 100 rows means every host of both pages was read once.
		assertEquals(101, rows.size());
		assertEquals("hostname,id,kind,sockets,cores,EAP,JWS,RHV,HA,Ansible,Directory Server,virt-who", rows.get(0));
		assertTrue(rows.contains("host98.example.com,id-98,,3,12,false,false,true,false,false,false,true"));
		// Host 99 is marketplace, and its EAP cores are 1 socket × 8.
		assertTrue(rows.contains("host99.example.com,id-99,MARKETPLACE,1,8,true,false,false,false,false,false,false"));
	}
	
	@Test
	void wrongTokenPrintsNoTotals() throws Exception {
		String output = run("wrong-token");
		assertFalse(output.contains("Virtual RHEL"), output);
		assertTrue(output.contains("access_token"), output);
		assertFalse(Files.exists(workDir.resolve("insights_inventory.csv")));
	}
}
