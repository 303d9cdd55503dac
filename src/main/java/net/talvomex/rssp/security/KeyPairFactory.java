/*
 * Generates key pairs, RSA at 2048 bits by default, keeping one KeyPairGenerator per algorithm
 * name in a static map and reusing it for later calls.
 */
package net.talvomex.rssp.security;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * This class generates key pairs, caching one generator per algorithm.
 * 
 */
public class KeyPairFactory extends SecureObject {
	private static final int DEFAULT_KEY_BIT_SIZE = 2048;
	public static final String DEFAULT_KEY_ALGORITHM = "RSA";

	private static HashMap generatorMap = new HashMap();
	
	public static KeyPair getKeyPair(){
		
		return getKeyPair(DEFAULT_KEY_BIT_SIZE, DEFAULT_KEY_ALGORITHM);
	}
	
	public static KeyPair getKeyPair(int keySize){
		return getKeyPair( keySize, DEFAULT_KEY_ALGORITHM );
	}
	
	public static KeyPair getKeyPair(int keySize, String algorithm){

		KeyPairGenerator keyGenerator = (KeyPairGenerator) generatorMap.get(algorithm);
		
		try {
			if(keyGenerator == null)
			{
				// Created on the first request for a name; names are exact map keys, so "RSA" and
				// "rsa" get separate generators.
				keyGenerator = KeyPairGenerator.getInstance( algorithm );
				generatorMap.put(algorithm,keyGenerator);
			}
		} catch (NoSuchAlgorithmException exc) {

			exc.printStackTrace();
		}

		// The shared generator is initialized again on each call, so each call's size applies,
		// such as 1024 after an earlier 2048.
		keyGenerator.initialize( keySize );
		return keyGenerator.genKeyPair();
	}
	
}
