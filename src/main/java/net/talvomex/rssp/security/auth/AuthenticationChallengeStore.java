/*
 * Issues 16-byte single-use challenges and checks them against a 60-second lifetime.
 * issueChallenge packs the millisecond time into bytes 0-7 and random bytes into bytes 8-15. It
 * then records the token with its issue time in a synchronized map. verifyChallenge finds the
 * token by content, accepts it only before its deadline, then prunes the map. Expired entries are
 * purged only during verification.
 */
package net.talvomex.rssp.security.auth;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

/**
 * Class for storing and managing authentication tokens (or "challenges").  The
 * tokens are generated using system time and a random number.
 * Sixteen bytes are stored and compared in various TFA situations.
 * 
 */
public class AuthenticationChallengeStore {
	Random random;
	static int timeout = 60000;
	Map<Token, Long> challengeStore;

	private class Token {
		byte[] data;
		
		Token(byte[] data) {
			this.data = data;
		}
		
		/**
		 * Hashes bytes 8-11, which lie inside the random part. data therefore needs at least 12
		 * bytes, or any map lookup throws ArrayIndexOutOfBoundsException.
		 */
		public int hashCode() {
			int hash = 0;
			for (int i = 0; i < 4; i++) {
				hash = (hash << 8) + data[i + 8];
			}
			return hash;
		}
		
		
		/**
		 * Compares whole contents, so a Token rebuilt from the caller's bytes matches the stored
		 * one.
		 */
		public boolean equals(Object o) {
			if (!(o instanceof Token)) return false;
			if (this.data.length != ((Token) o).data.length) return false;
			for (int i = 0; i < this.data.length; i++) {
				if (this.data[i] != ((Token) o).data[i]) return false;
			}
			return true;
		}
		
		
	}
	
	public AuthenticationChallengeStore() {
		try {
			// Falls back to the default SecureRandom if the named algorithm is unavailable.
			random = SecureRandom.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {
			random = new SecureRandom();
		}
		challengeStore = Collections.synchronizedMap(new HashMap<Token, Long>(30));
	}
	
	public byte[] issueChallenge() {
		byte[] challenge = new byte[16];
		byte[] randomBytes = new byte[8];
		Long time = System.currentTimeMillis();
		Integer timeLow = time.intValue();
		Integer timeHigh = new Long(time >> 32).intValue();
		
		// Low byte first: bytes 0-3 take the low 32 bits of the time, and bytes 4-7 take the high
		// 32 bits.
		challenge[0] = (byte) (timeLow & 0xff);
		challenge[1] = (byte) ((timeLow >> 8) & 0xff);
		challenge[2] = (byte) ((timeLow >> 16) & 0xff);
		challenge[3] = (byte) ((timeLow >> 24) & 0xff);
		challenge[4] = (byte) (timeHigh & 0xff);
		challenge[5] = (byte) ((timeHigh >> 8) & 0xff);
		challenge[6] = (byte) ((timeHigh >> 16) & 0xff);
		challenge[7] = (byte) ((timeHigh >> 24) & 0xff);
		random.nextBytes(randomBytes);
		System.arraycopy(randomBytes, 0, challenge, 8, 8);

		challengeStore.put(new Token(challenge), time);
		return challenge;
	}
	
	public boolean verifyChallenge(byte[] challenge) {
		Token challengeToken = new Token(challenge);
		
		boolean verified = false;
		
		if (!challengeStore.containsKey(challengeToken)) return false;
		
		Long time = System.currentTimeMillis();
		Long issuedTime = challengeStore.get(challengeToken);
		
		// Issued at T, a check at T+59999 passes and a check at T+60000 fails.
		if (time < issuedTime + timeout) {
			// valid challenge
			verified = true;
			// Removing the accepted token makes each challenge usable once.
			cleanupStore(challengeToken);
		} else {
			// The stale token is pruned here as well, since its issue time is at most now minus
			// the timeout.
			cleanupStore(null);
		}
		
		return verified;
	}
	
	private synchronized void cleanupStore(Token verified) {
		ArrayList<Token> toRemove = new ArrayList<Token>();
		
		if (verified != null) {
			toRemove.add(verified);
		}
		
		Long time = System.currentTimeMillis();
		Iterator<Entry<Token, Long>> entryIter = challengeStore.entrySet().iterator();
		while (entryIter.hasNext()) {
			Entry<Token, Long> e = entryIter.next();
			if (e.getValue() <= (time - timeout)) {
				toRemove.add(e.getKey());
			}
		}
		
		Iterator<Token> removeIter = toRemove.iterator();
		while (removeIter.hasNext()) {
			challengeStore.remove(removeIter.next());
		}
	}
}
