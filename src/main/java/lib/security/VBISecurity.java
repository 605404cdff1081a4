package lib.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Security routines.
 */
public final class VBISecurity {
	/**
	 * No instances.
	 */
	private VBISecurity() {
	}

	/**
	 * Computes the SHA-1 digest.
	 * @param ah_value data to digest
	 * @return the SHA-1 digest of the data
	 * @throws VBISecurityException the algorithm is not available
	 */
	public static byte[] SHA1Compute(byte[] ah_value) throws VBISecurityException {
		try {
			return MessageDigest.getInstance("SHA-1").digest(ah_value);
		} catch (NoSuchAlgorithmException ex) {
			throw new VBISecurityException(ex);
		}
	}
}
