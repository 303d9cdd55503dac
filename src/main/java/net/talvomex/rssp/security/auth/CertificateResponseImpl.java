/*
 * Holds a certificate, its chain and a signature behind the CertificateResponse getters. Callers
 * fill the public fields directly, and the getters return them as set.
 */
package net.talvomex.rssp.security.auth;

import java.security.cert.Certificate;

import net.talvomex.rssp.security.auth.plugin.CertificateResponse;

/**
 * Data container to encapsulate certificate response objects in authentication plug-ins.
 * 
 */
public class CertificateResponseImpl implements CertificateResponse {
	public Certificate certificate;
	public Certificate[] certChain;
	public byte[] signature;

	public Certificate getCertificate() {
		return certificate;
	}
	
	public Certificate[] getCertificateChain() {
		return certChain;
	}
	
	public byte[] getSignature() {
		return signature;
	}
}
