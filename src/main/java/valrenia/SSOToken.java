/*
 * An empty public class that declares no fields, constructors or methods.
 */
package valrenia;

public class SSOToken {
}
