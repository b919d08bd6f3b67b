/*
 * Severity constants 1 to 3; QualaRenTest routes them to info, warn and error.
 */
package trader.clients.android;

/**
 * The severity levels that QualaRen.MobileLog takes.
 */
public class Logger {
	public static final int SEVERITY_LOW = 1;
	public static final int SEVERITY_MEDIUM = 2;
	public static final int SEVERITY_HIGH = 3;
}
