/*
 * Command-line entry point that takes the API token from the first argument and has the
 * InsightsInventory singleton build its inventory. It then prints the summary counts and two host
 * lists, and writes the details of every system to a CSV file. Every step after the build calls
 * the same InsightsInventory.getInstance() object, so buildInventory has to run first. Any
 * exception thrown inside the try block is caught and its stack trace printed, so a failed run
 * still ends without an uncaught error.
 */
package valrenia;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.List;

/**
 * Requires insights api token, generated from https://access.redhat.com/management/api
 * by clicking the 'Generate Token' button
 */
public class InsightsReport {
	public static void main(String[] args) {
		String insightAPIKey = "";
		
		// With no arguments, or with "--help" as the first one, the usage text is printed and the
		// JVM exits with status 0 before any network call. Any arguments after the first are
		// ignored.
		if (args.length == 0 || "--help".equals(args[0])) {
			System.out.println("Type 'java -jar InsightsReport.jar \"insights api token\"' where insights api token can be generated from https://access.redhat.com/management/api by clicking the Generate Token button.");
			System.exit(0);
		} else {
			insightAPIKey = args[0];
		}
		try {
			// The summary and both host lists are read from the singleton after this call returns,
			// so they depend on the inventory it filled.
			InsightsInventory.getInstance().buildInventory(insightAPIKey);
			InsightsSummary summary = InsightsInventory.getInstance().getSummary();
			
			System.out.println("Virtual RHEL:                  "+summary.getVirtualSystemsWithRHEL());
			System.out.println("Physical RHEL:                 "+summary.getPhysicalSystemsWithRHEL());
			System.out.println("Virtual RHEL for SAP:          "+summary.getVirtualSystemsWithRHELforSAP());
			System.out.println("Physical RHEL for SAP:         "+summary.getPhysicalSystemsWithRHELforSAP());
			System.out.println("Marketplace RHEL:              "+summary.getVirtualMarketplaceSystemsWithRHEL());
			System.out.println("Cpus of EAP:                   "+summary.getCoresOfEAP());
			System.out.println("Cpus of JWS:                   "+summary.getCoresOfJWS());
			System.out.println("Sockets of RHV:                "+summary.getSocketsOfRHV());
			System.out.println("Systems with Directory Server: "+summary.getSystemsWithDirectoryServer());
			System.out.println("Systems with HA:               "+summary.getSystemsWithHA());
			System.out.println("Systems with Ansible:          "+summary.getSystemsWithAnsible());
			
			System.out.println("********************************************************************************");
			System.out.println("Investigate the following ansible servers, and determine number of managed hosts");
			System.out.println("********************************************************************************");

			// This list's banner is printed even when the list is empty, unlike the second list
			// below, which gets its banner only if it holds at least one host.
			List<String> hosts = InsightsInventory.getInstance().listAnsibleHosts();
			for (String hostname : hosts) {
				System.out.println("  "+hostname);
			}
			
			List<String> virtwhohosts = InsightsInventory.getInstance().listVirtWhoHosts();
			if (virtwhohosts.size() > 0) {
				System.out.println("********************************************************************************");
				System.out.println("Investigate the following servers with virt-who running");
				System.out.println("********************************************************************************");

				for (String hostname : virtwhohosts) {
					System.out.println("  "+hostname);
				}
			}
			// writeDetailFile catches its own IOException, so the closing message below is printed
			// even when the CSV could not be written.
			writeDetailFile();
			System.out.println("********************************************************************************");
			System.out.println("Details of all systems can be found in insights_inventory.csv");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates or overwrites insights_inventory.csv in the working directory and lets the inventory
	 * write to it through a PrintWriter. Closing the PrintWriter also closes the FileWriter it
	 * wraps, which flushes the rows to disk.
	 */
	private static void writeDetailFile() {
		FileWriter fileWriter;
		try {
			fileWriter = new FileWriter("insights_inventory.csv");
			PrintWriter printWriter = new PrintWriter(fileWriter);
			InsightsInventory.getInstance().writeInventory(printWriter);
			printWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
