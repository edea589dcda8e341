/*
 * Five constants with no fields or methods, one per server kind.
 */
package valrenia;

public enum InsightsServerKind {
	VIRTUAL, PHYSICAL, VIRTUAL_FOR_SAP, PHYSICAL_FOR_SAP, MARKETPLACE
}
