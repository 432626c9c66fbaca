package com.zallador.estd.ebms.util.security;

/**
 * Holder for signing and decryption material as raw byte arrays. The encryption side carries only
 * a chain, with no single certificate or private key. Arrays are stored and returned as given, not
 * copied, so callers share them.
 */
public class SecurityProfile {
	byte[] signCert;
	/**
	 * Each outer element is one byte array, in the order the setter received it.
	 */
	byte[][] signCertChain;
	byte[] signPrivateKey;
	byte[][] encryptCertChain;
	byte[] decryptCert;
	byte[][] decryptCertChain;
	/**
	 * Like the other fields, stays null until set; the getters return null then.
	 */
	byte[] decryptPrivateKey;
	
	public SecurityProfile(){
	}
	
	
	/**
	 * @return the signCert
	 */
	public byte[] getSignCert() {
		return signCert;
	}


	/**
	 * @param cert the signCert to set
	 */
	public void setSignCert(byte[] cert) {
		this.signCert = cert;
	}


	/**
	 * @return the signCertChain
	 */
	public byte[][] getSignCertChain() {
		return signCertChain;
	}


	/**
	 * @param cAcerts the signCertChain to set
	 */
	public void setSignCertChain(byte[][] cAcerts) {
		this.signCertChain = cAcerts;
	}


	/**
	 * @return the signPrivateKey
	 */
	public byte[] getSignPrivateKey() {
		return signPrivateKey;
	}


	/**
	 * @param privateKey the signPrivateKey to set
	 */
	public void setSignPrivateKey(byte[] privateKey) {
		this.signPrivateKey = privateKey;
	}


	/**
	 * @return the encryptCertChain
	 */
	public byte[][] getEncryptCertChain() {
		return encryptCertChain;
	}


	/**
	 * @param encryptCertChain the encryptCertChain to set
	 */
	public void setEncryptCertChain(byte[][] encryptCertChain) {
		this.encryptCertChain = encryptCertChain;
		
	}


	/**
	 * @return the decryptCert
	 */
	public byte[] getDecryptCert() {
		return decryptCert;
	}


	/**
	 * @param decryptCert the decryptCert to set
	 */
	public void setDecryptCert(byte[] decryptCert) {
		this.decryptCert=decryptCert;
		
	}


	/**
	 * @return the decryptPrivateKey
	 */
	public byte[] getDecryptPrivateKey() {
		return decryptPrivateKey;
	}


	public byte[][] getDecryptCertChain() {
		return decryptCertChain;
	}


	/**
	 * @param decryptChaincerts the decryptCertChain to set
	 */
	public void setDecryptCertChain(byte[][] decryptChaincerts) {
		this.decryptCertChain = decryptChaincerts;
	}


	/**
	 * @param decryptPrivateKey the decryptPrivateKey to set
	 */
	public void setDecryptPrivateKey(byte[] decryptPrivateKey) {
		this.decryptPrivateKey = decryptPrivateKey;
	}
}
