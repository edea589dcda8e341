/*
 * Holds the eleven totals that the report prints. The constructor takes every count at once, and
 * the getters return them. Setters exist for only five of the counts, so the other six can be set
 * only through the constructor.
 */
package valrenia;

public class InsightsSummary {
	private int coresOfJWS = 0;
	private int coresOfEAP = 0;
	private int socketsOfRHV = 0;
	private int systemsWithHA = 0;
	private int systemsWithAnsible = 0;
	private int systemsWithDirectoryServer = 0;
	private int virtualSystemsWithRHEL = 0;
	private int physicalSystemsWithRHEL = 0;
	private int virtualSystemsWithRHELforSAP = 0;
	private int physicalSystemsWithRHELforSAP = 0; 
	private int marketplaceRHEL = 0;
	
	/**
	 * All eleven parameters are ints, so arguments passed in the wrong order still compile and end
	 * up in the wrong counts. The order runs virtual, physical, virtual for SAP, physical for SAP,
	 * marketplace, then JWS cores, EAP cores, RHV sockets, HA, Ansible and directory server. For
	 * example, a call starting (3, 1, ...) makes getVirtualSystemsWithRHEL return 3 and
	 * getPhysicalSystemsWithRHEL return 1.
	 */
	public InsightsSummary(int virtualRHEL, int physicalRHEL, int virtualRHELforSAP, int physicalRHELforSAP, int marketplaceRHEL, int coresOfJWS, int coresOfEAP, int socketsOfRHV, int systemsWithHA, int systemsWithAnsible, int systemsWithDirectoryServer) {
		this.virtualSystemsWithRHEL = virtualRHEL;
		this.physicalSystemsWithRHEL = physicalRHEL;
		this.virtualSystemsWithRHELforSAP = virtualRHELforSAP;
		this.physicalSystemsWithRHELforSAP = physicalRHELforSAP;
		this.marketplaceRHEL = marketplaceRHEL;
		this.coresOfJWS = coresOfJWS;
		this.coresOfEAP = coresOfEAP;
		this.socketsOfRHV = socketsOfRHV;
		this.systemsWithHA = systemsWithHA;
		this.systemsWithAnsible = systemsWithAnsible;
		this.systemsWithDirectoryServer = systemsWithDirectoryServer;
	}
	
	public int getVirtualSystemsWithRHEL() {
		return virtualSystemsWithRHEL;
	}

	public int getPhysicalSystemsWithRHEL() {
		return physicalSystemsWithRHEL;
	}

	public int getPhysicalSystemsWithRHELforSAP() {
		return physicalSystemsWithRHELforSAP;
	}

	/**
	 * The getter's name differs from the field it returns, marketplaceRHEL.
	 */
	public int getVirtualMarketplaceSystemsWithRHEL() {
		return marketplaceRHEL;
	}

	
	public int getVirtualSystemsWithRHELforSAP() {
		return virtualSystemsWithRHELforSAP;
	}

	public int getCoresOfJWS() {
		return coresOfJWS;
	}

	/**
	 * The setters replace a count rather than add to it: setCoresOfJWS(4) after the constructor
	 * was given 8 leaves 4.
	 */
	public void setCoresOfJWS(int coresOfJWS) {
		this.coresOfJWS = coresOfJWS;
	}

	public int getCoresOfEAP() {
		return coresOfEAP;
	}

	public void setCoresOfEAP(int coresOfEAP) {
		this.coresOfEAP = coresOfEAP;
	}

	public int getSocketsOfRHV() {
		return socketsOfRHV;
	}

	public void setSocketsOfRHV(int socketsOfRHV) {
		this.socketsOfRHV = socketsOfRHV;
	}

	public int getSystemsWithHA() {
		return systemsWithHA;
	}

	public void setSystemsWithHA(int systemsWithHA) {
		this.systemsWithHA = systemsWithHA;
	}

	public int getSystemsWithAnsible() {
		return systemsWithAnsible;
	}

	public void setSystemsWithAnsible(int systemsWithAnsible) {
		this.systemsWithAnsible = systemsWithAnsible;
	}

	public int getSystemsWithDirectoryServer() {
		return systemsWithDirectoryServer;
	}
}
