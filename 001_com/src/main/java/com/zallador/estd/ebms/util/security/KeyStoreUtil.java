/*
 * Builds, on demand, up to two key store files for one host and partner pair under the server home
 * folder, in packages/WmAS4 and then SecurityUtil.KEYSTORE_FOLDER: one store for signing and one
 * for encryption and decryption. Each store is built only when its flag is set and its file does
 * not yet exist, so an existing file is reused as it is. TNUtil fills a host and a partner
 * SecurityProfile with raw certificate and key bytes. These are parsed as X.509 certificates and
 * PKCS#8 RSA keys and written under fixed aliases. The method returns the shared path prefix of
 * both files, or an empty string when both flags are off, and reports any failure as EBMSException
 * code 3090.
 */
package com.zallador.estd.ebms.util.security;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.tn.TNUtil;
import com.wm.app.b2b.server.Server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Utility class to create Keystores for Sign/Decrypt functionality.
 */
public class KeyStoreUtil {
	
	
		public static String createKeystore(String hostInternalID, String partnerInternalID, boolean isSign, boolean isEncrypt) throws EBMSException {
			// One password initialises both stores, protects their private key entries and is used
			// to write the files, so every use must change together for the stored keys to stay
			// readable with it.
			char[] password = "<keystore-password>".toCharArray();
			// The default type also becomes the file extension. For example, hostInternalID "H1",
			// partnerInternalID "P1" and type "jks" give the file names "H1_P1_$sign.jks" and
			// "H1_P1_$decrypt.jks".
			String keyStoreType = KeyStore.getDefaultType();
			EBMSLogger.logDebug("Specified default keystore type :-  " + keyStoreType);
			
			String keyStoreName = hostInternalID + "_" + partnerInternalID;			
			
			StringBuilder keystoreFolderBuilder = new StringBuilder();
			keystoreFolderBuilder.append(Server.getHomeDir()).append(File.separator).append("packages").append(File.separator);			
			keystoreFolderBuilder.append("WmAS4").append(File.separator).append(SecurityUtil.KEYSTORE_FOLDER);
			
			// The "_$sign" and "_$decrypt" suffixes keep the two stores apart, and the exists()
			// checks below depend on these exact names.
			File signKeystore = new File(keystoreFolderBuilder.toString() + File.separator + keyStoreName + "_$sign." + keyStoreType);
			File decryptEncryptKeystore = new File(keystoreFolderBuilder.toString() + File.separator + keyStoreName + "_$decrypt." + keyStoreType);		
			
			EBMSLogger.logDebug("Checking keystore for hostInternalID " + hostInternalID + " and for partnerInternalID " + partnerInternalID);
			
			// These streams are shared by both branches and set back to null after each close, so
			// the finally block only closes a stream that an exception left open.
			InputStream fis = null;
			FileOutputStream  dfos = null, fos = null;

			try {
				
				// Both profiles are shared by the two branches. The sign branch fills the host
				// profile with signing data, and the encrypt branch later adds decryption data to
				// the same objects.
				SecurityProfile hostSecurityProfile = new SecurityProfile();
				SecurityProfile partnerSecurityProfile = new SecurityProfile();
				
				File dir = new File(keystoreFolderBuilder.toString());
				EBMSLogger.logDebug("Checking for the keystore directry path " +dir.getAbsolutePath());
				if (!dir.exists()) {
					boolean dirCreated = dir.mkdirs();
					if(!dirCreated) {
						throw new EBMSException(EBMSLogger.FAC_GENERAL, 3090, new String[]{hostInternalID, partnerInternalID, "Not able to create the kesytore directory"});
					}
					EBMSLogger.logDebug("Directry path " +dir.getAbsolutePath() +" has been created");
				}
				
				// This branch is skipped when the file already exists, so changed certificates do
				// not reach an existing sign store until its file is removed.
				if(isSign && !signKeystore.exists()) {						
					
					EBMSLogger.logDebug("Creating keystore for Sign");
					
					KeyStore signKS = KeyStore.getInstance(keyStoreType);		
										
					// Loading from a null stream creates an empty store in memory; this must
					// happen before any entry can be set.
					signKS.load(null, password);					 
					
					TNUtil.addSignPrivateCertificateChain(hostInternalID, partnerInternalID, hostSecurityProfile);
					TNUtil.addSignCertChain(hostInternalID, partnerInternalID, partnerSecurityProfile);
					
					CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
					
					// The private key entry is added only when the host has a signing certificate.
					// Its chain holds just that one certificate, and the key bytes must be a
					// PKCS#8-encoded RSA key, or generatePrivate throws.
					if (hostSecurityProfile.getSignCert() != null) {
						
						fis =  new ByteArrayInputStream(hostSecurityProfile.getSignCert());
						Certificate certs[] = new Certificate[1];
						certs[0] = certificateFactory.generateCertificate(fis);
						
						KeyFactory keyfactory = KeyFactory.getInstance("RSA");
						PKCS8EncodedKeySpec pkcs8keySpec = new PKCS8EncodedKeySpec(hostSecurityProfile.getSignPrivateKey());
						PrivateKey pk = keyfactory.generatePrivate(pkcs8keySpec);
						signKS.setKeyEntry("alias", pk, password, certs);
						
						fis.close();
						fis = null;
					}
					
					String trustAlias = "signtrustalias";					
					Certificate cert = null;
					
					if (hostSecurityProfile.getSignCertChain() != null) {
						// The loop starts at index 1, so element 0 of the host chain is not added.
						// A three-element chain gives signtrustalias1 and signtrustalias2, and a
						// one-element chain adds nothing.
						for (int k = 1; k < hostSecurityProfile.getSignCertChain().length; k++) {
							byte[] certChain = hostSecurityProfile.getSignCertChain()[k];
							trustAlias = "signtrustalias" + k;
							 fis = new ByteArrayInputStream(certChain);
							cert = certificateFactory.generateCertificate(fis);
							signKS.setCertificateEntry(trustAlias, cert);
							
							fis.close();
							fis = null;
						}
					}
											
					trustAlias = "signPartnerTrustAlias";

					if (partnerSecurityProfile.getSignCertChain() != null) {
						// All partner chain elements are added as trusted certificates starting
						// from index 0, so a chain of length n gives signPartnerTrustAlias0
						// through signPartnerTrustAlias(n-1).
						for (int k = 0; k <partnerSecurityProfile.getSignCertChain().length; k++) {
							byte[] certChain = partnerSecurityProfile.getSignCertChain()[k];
							trustAlias = "signPartnerTrustAlias" + k;
							fis = new ByteArrayInputStream(certChain);
							cert = certificateFactory.generateCertificate(fis);
							signKS.setCertificateEntry(trustAlias, cert);
							
							fis.close();
							fis = null;
						}
					}
					
					// The file is written only after every entry is in place, so a parse failure
					// above leaves no sign file behind and the next call tries again.
					signKeystore.createNewFile();
					fos = new FileOutputStream(signKeystore);
					signKS.store(fos, password);

					fos.close();
					fos = null;
				}

				// The partner's encryption chain is loaded before the host's decryption key. Each
				// goes into its own profile, so the order does not change the result.
				if(isEncrypt && !decryptEncryptKeystore.exists()) {
					
					EBMSLogger.logDebug("Creating keystore for Encrypt/Decrypt");
					
					KeyStore  decryptEncryptKS = KeyStore.getInstance(keyStoreType);	
					
					decryptEncryptKS.load(null, password);
					
					TNUtil.addEncryptCertChain(hostInternalID, partnerInternalID, partnerSecurityProfile);
					
					CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
					
					Certificate cert = null;
					
					String trustAlias = "encryptpartnertrustalias";
					
					if (partnerSecurityProfile.getEncryptCertChain() != null) {
						// Partner encryption certificates become trusted entries named
						// encryptpartnertrustalias0, encryptpartnertrustalias1 and so on.
						for (int k = 0; k < partnerSecurityProfile.getEncryptCertChain().length; k++) {
							byte[] certChain = partnerSecurityProfile.getEncryptCertChain()[k];
							trustAlias = "encryptpartnertrustalias" + k;
							fis = new ByteArrayInputStream(certChain);
							cert = certificateFactory.generateCertificate(fis);
							decryptEncryptKS.setCertificateEntry(trustAlias, cert);
							
							fis.close();
							fis = null;			
						}
					}
					
					TNUtil.addDecryptPrivateCertificateChain(hostInternalID, partnerInternalID, hostSecurityProfile);
					
					if (hostSecurityProfile.getDecryptCert() != null) {
						
						fis = new ByteArrayInputStream(hostSecurityProfile.getDecryptCert());
						Certificate certs[] = new Certificate[1];
						certs[0] = certificateFactory.generateCertificate(fis);
						
						KeyFactory keyFactory = KeyFactory.getInstance("RSA");
						PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(hostSecurityProfile.getDecryptPrivateKey());
						PrivateKey pk = keyFactory.generatePrivate(keySpec);
						// This reuses the alias "alias" without a clash, because it lives in a
						// different store from the signing key.
						decryptEncryptKS.setKeyEntry("alias", pk, password, certs);
						
						fis.close();
						fis = null;
					}
										
					trustAlias = "decrypttrustalias";							
					if (hostSecurityProfile.getDecryptCertChain() != null) {
						// As with the host sign chain, element 0 is skipped and the aliases start
						// at decrypttrustalias1.
						for (int k = 1; k < hostSecurityProfile.getDecryptCertChain().length; k++) {
							byte[] certChain = hostSecurityProfile.getDecryptCertChain()[k];
							trustAlias = "decrypttrustalias" + k;
							fis = new ByteArrayInputStream(certChain);
							cert = certificateFactory.generateCertificate(fis);
							decryptEncryptKS.setCertificateEntry(trustAlias, cert);	
							
							fis.close();
							fis = null;													
						}
					}
										
					decryptEncryptKeystore.createNewFile();
					dfos = new FileOutputStream(decryptEncryptKeystore);				
					decryptEncryptKS.store(dfos, password);

					dfos.close();
				}

				// This check comes after the directory step, so the folder is still created when
				// both flags are off. Returning here still runs the finally block.
				if (!isSign && !isEncrypt) {
					EBMSLogger.logDebug("Sign and Encrypt are disabled");
					return "";
				}

			} catch(Exception e) {
				// Every failure is rethrown as code 3090 with the host, the partner and the
				// cause's message. This covers key parsing, file I/O and the directory error
				// thrown above.
				EBMSLogger.logWarning(e);
				throw new EBMSException(EBMSLogger.FAC_GENERAL, 3090, new String[]{hostInternalID, partnerInternalID, e.getMessage()}, e);
			}finally {
				if(fis != null) {
					try {
						fis.close();
					} catch(IOException e) {
						EBMSLogger.logWarning(e);
					}
					fis = null;
				}
				
				if(fos != null) {
					try {
						fos.close();
					} catch(IOException e) {
						EBMSLogger.logWarning(e);
					}
					fos = null;
				}
				if(dfos != null) {
					try {
						dfos.close();
					} catch(IOException e) {
						EBMSLogger.logWarning(e);
					}
					dfos = null;
				}
			}		
			// The result has no suffix or extension, for example "<folder>/H1_P1". It is also
			// returned when both files already existed and nothing was built.
			return keystoreFolderBuilder.toString() + File.separator + keyStoreName ;
		}
}
