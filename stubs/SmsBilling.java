/**
 * Stand-in for the operator's premium-message billing service, which is not rebuilt here.
 * It takes each payment request (key, code, price point) and answers as that service does
 * for a message that is not paid for: a failure code. Nothing in the game sets paid.
 */
public final class SmsBilling {
	/** The answer for a request that was paid. */
	public static final byte SENT = 0;
	/** The answer for a request that was not paid. */
	public static final byte FAILED = 1;
	static boolean paid = false;

	public static byte send(String key, String code, String pricePoint) {
		return paid ? SENT : FAILED;
	}
}
