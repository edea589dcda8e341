package valrenia;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Talks to the Red Hat SSO and inventory web APIs and hands each host's system profile to
 * InsightsInventory. The system properties insights.api.url and insights.sso.url choose the
 * servers' scheme and host.
 */
public class InsightsRHSMAPI {
	private String token = "YOUR_OFFLINE_TOKEN";
	
	private static InsightsRHSMAPI instance = null;
	
	/**
	 * Lazily creates one shared instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static InsightsRHSMAPI getInstance() {
		if (instance == null) {
			instance = new InsightsRHSMAPI();
		}
		return instance;
	}
	
	/**
	 * The given key replaces the stored token and is sent as the refresh token, so it must be set
	 * before an access token is requested.
	 */
	public void getInventoryDetails(String insightAPIKey) throws Exception, IOException, InterruptedException {
		this.token = insightAPIKey;
		
		// build base api client
		HttpClient client = HttpClient.newHttpClient();
		// An access token is fetched once and reused for every inventory page request.
		JSONObject requestTokenResponse = getAccessToken(client);
		String accessToken = requestTokenResponse.getString("access_token");
		getInventory(client, accessToken);
	}
	
	/**
	 * Fetches the system profile of every host in idList and adds each one to the inventory
	 * @param client
	 * @param token
	 * @param idList
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private void getInventoryItems(HttpClient client, String token, Map<String, InsightsHostInfo> idList) throws IOException, InterruptedException {
		// All ids go into one comma-separated path segment, so one request covers the whole page
		// of hosts.
		String ids = getIdListAsString(idList.keySet());
    HttpRequest	request = HttpRequest.newBuilder()
    		.uri(URI.create(System.getProperty("insights.api.url", "https://console.redhat.com")+"/api/inventory/v1/hosts/"+ids+"/system_profile"))
    		.headers("Content-Type", "application/json")
    		.headers("Authorization", "Bearer "+token)
    		.GET()
    		.build();
    HttpResponse<String> response = client.send(request, BodyHandlers.ofString());
    JSONObject requestInventoryResponse = new JSONObject(response.body());
    JSONArray  results = requestInventoryResponse.getJSONArray("results");
    results.forEach(detailItem -> {
    	JSONObject inventoryJSONObject = (JSONObject)detailItem;
    	JSONObject systemProfile = inventoryJSONObject.getJSONObject("system_profile");
    	String id = inventoryJSONObject.getString("id");
    	InsightsHostInfo summaryItem = new InsightsHostInfo();
    	// A host id not in idList still gets added, with an empty InsightsHostInfo.
    	if (idList.containsKey(id)) {
    		summaryItem = idList.get(id);
    	}
    	InsightsInventory.getInstance().addInventoryItem(summaryItem, systemProfile);
    });
	}

	/**
	 * Joins ids with commas and no trailing comma, e.g. {a, b, c} gives "a,b,c"; an empty set
	 * gives "".
	 */
	private String getIdListAsString(Set<String> idList) {
		boolean isFirst = true;
	  String ids = "";
		for (Iterator iterator = idList.iterator(); iterator.hasNext();) {
			String id = (String) iterator.next();
			if (isFirst) {
				isFirst= false;
			} else {
				ids += ",";
			}
			ids += id;
		}
		return ids;
	}
	
	/**
	 * Get the inventory items, page through the results
	 * @param client
	 * @param token
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private void getInventory(HttpClient client, String token) throws IOException, InterruptedException {
	  // Pages are numbered from 1, with 50 hosts requested per page.
	  int page = 1;
	  int perPage = 50;
	  int processed = 0;
	  boolean more = true;
	  /* loop while there is more data to read */
	  while (more) {
	  	HttpRequest	request = HttpRequest.newBuilder()
	  		.uri(URI.create(System.getProperty("insights.api.url", "https://console.redhat.com")+"/api/inventory/v1/hosts?page="+page+"&per_page="+perPage))
	  		.headers("Content-Type", "application/json")
	  		.headers("Authorization", "Bearer "+token)
	  		.GET()
	  		.build();
	    HttpResponse<String> response = client.send(request, BodyHandlers.ofString());
	    JSONObject requestInventoryResponse = new JSONObject(response.body());
	    Map<String, InsightsHostInfo> idList = new HashMap<String, InsightsHostInfo>();
	    // A 404 ends paging; idList stays empty for that pass.
	    if (response.statusCode() == 404) {
	    	more = false;
	    } else {
		    // Paging stops once the reported count is below one full page, e.g. 37 < 50; otherwise
		    // the next page is requested.
		    if (requestInventoryResponse.getInt("count") < perPage) {
		    	// no more to process, less than a page read in
		    	more = false;
		    } else {
		    	page++;
		    }
		    
		    JSONArray  inventoryList = requestInventoryResponse.getJSONArray("results");
		    inventoryList.forEach(inventoryItem -> {
		    	JSONObject inventoryJSONObject = (JSONObject)inventoryItem;
		    	String id = inventoryJSONObject.getString("id");
		    	InsightsHostInfo item = new InsightsHostInfo(inventoryJSONObject);
		    	idList.put(id, item);
		    });
	    }
	    // A page with no hosts (past the end) has no progress to print and no profiles to fetch.
	    if (!idList.isEmpty()) {
	    	processed += idList.size();
	    	// Progress is printed when a page brings the hosts read to a multiple of 100, e.g. after two full pages.
	    	if (processed % 100 == 0) {
	    		System.out.println("Processed inventory Overviews: "+processed);
	    	}
	    	// Profiles for this page's hosts are fetched before the next page is requested.
	    	getInventoryItems(client, token, idList);
	    }
	  }
	}
	
	/**
	 * Request a fresh access token, based on the refresh token.
	 * @param client
	 * @return the parsed token response
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private JSONObject getAccessToken(HttpClient client) throws IOException, InterruptedException {
  	// Exchanges the stored token for an access token using the refresh_token grant with client id
  	// rhsm-api.
  	HttpRequest	request = HttpRequest.newBuilder()
  		.uri(URI.create(System.getProperty("insights.sso.url", "https://sso.redhat.com")+"/auth/realms/redhat-external/protocol/openid-connect/token"))
  		.headers("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
			.POST(BodyPublishers.ofString("&grant_type=refresh_token&client_id=rhsm-api&refresh_token="+token))
 		  .build();
    HttpResponse<String> response = client.send(request, BodyHandlers.ofString());
    // The body is parsed whatever the status code; callers read "access_token" from it.
		return new JSONObject(response.body());
	}
}
