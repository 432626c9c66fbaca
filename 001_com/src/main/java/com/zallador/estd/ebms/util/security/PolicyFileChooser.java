/*
 * Chooses the WS-Security policy file for a P-Mode Security setting. A policy file named in the
 * Security object is returned as is. Otherwise a key is built from the enabled features, looked up
 * in a fixed table of file names, and the result is joined to the policies/WSS1.1 folder under the
 * server's packages/WmAS4/config folder.
 */
package com.zallador.estd.ebms.util.security;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.util.PModeUtil;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.vo.pmode.Security;
import com.wm.app.b2b.server.Server;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class PolicyFileChooser {
	private static final String WSS1_1 			= "WSS1.1";
	private static final String CONFIG_FOLDER	= "config";
	private static final String POLICY_FOLDER 	= "policies";
	
	/**
	 * Keys follow the order the builder uses: optional SIGN, then ENCRYPT, then USERNAMETOKEN with
	 * optional _HASHPASSWD, then optional _FRAGMENT. So sign plus encrypt is always "SIGNENCRYPT"
	 * and never "ENCRYPTSIGN". The table is only written here during class initialisation and is
	 * read afterwards.
	 */
	private static Map<String,String> keyList=new HashMap<>();
	
	static {
		keyList.put("DEFAULT_POLICY", "TokenAssertions_Username.policy");
		keyList.put("USERNAMETOKEN", "TokenAssertions_Username.policy");
		keyList.put("USERNAMETOKEN_FRAGMENT", "TokenAssertions_Username_Fragment.policy");
		keyList.put("USERNAMETOKEN_HASHPASSWD", "TokenAssertions_Username_Hashpasswd.policy");
		keyList.put("USERNAMETOKEN_HASHPASSWD_FRAGMENT", "TokenAssertions_Username_Hashpasswd_Fragment.policy");
		keyList.put("SIGN", "X509Authentication_Signature.policy");
		keyList.put("SIGN_FRAGMENT", "X509Authentication_Signature_Fragment.policy");
		keyList.put("SIGNENCRYPT", "X509Authentication_Signature_Encryption.policy");
		keyList.put("SIGNENCRYPT_FRAGMENT", "X509Authentication_Signature_Encryption_Fragment.policy");
		keyList.put("SIGNENCRYPTUSERNAMETOKEN", "X509Authentication_Signature_Encryption_Username.policy");
		keyList.put("SIGNENCRYPTUSERNAMETOKEN_FRAGMENT", "X509Authentication_Signature_Encryption_Username_Fragment.policy");
		keyList.put("SIGNENCRYPTUSERNAMETOKEN_HASHPASSWD", "X509Authentication_Signature_Encryption_Username_Hashpasswd.policy");
		keyList.put("SIGNENCRYPTUSERNAMETOKEN_HASHPASSWD_FRAGMENT", "X509Authentication_Signature_Encryption_Username_Hashpasswd_Fragment.policy");
		keyList.put("SIGNUSERNAMETOKEN", "X509Authentication_Signature_Username.policy");
		keyList.put("SIGNUSERNAMETOKEN_FRAGMENT", "X509Authentication_Signature_Username_Fragment.policy");
		keyList.put("SIGNUSERNAMETOKEN_HASHPASSWD", "X509Authentication_Signature_Username_Hashpasswd.policy");
		keyList.put("SIGNUSERNAMETOKEN_HASHPASSWD_FRAGMENT", "X509Authentication_Signature_Username_Hashpasswd_Fragment.policy");
		keyList.put("ENCRYPT", "X509Authentication_Encryption.policy");
		keyList.put("ENCRYPT_FRAGMENT", "X509Authentication_Encryption_Fragment.policy");
		keyList.put("ENCRYPTUSERNAMETOKEN", "X509Authentication_Encryption_Username.policy");
		keyList.put("ENCRYPTUSERNAMETOKEN_FRAGMENT", "X509Authentication_Encryption_Username_Fragment.policy");
		keyList.put("ENCRYPTUSERNAMETOKEN_HASHPASSWD", "X509Authentication_Encryption_Username_Hashpasswd.policy");
		keyList.put("ENCRYPTUSERNAMETOKEN_HASHPASSWD_FRAGMENT", "X509Authentication_Encryption_Username_Hashpasswd_Fragment.policy");
	}
	
	private PolicyFileChooser() {		
	}

	public static String getPolicFile(Security security, boolean isFragment) throws EBMSException {
		// A configured policy file wins outright. It is returned without the folder prefix, and
		// isFragment has no effect in that case.
		if(!StringUtil.isEmptyString(security.getPolicyFile())) {
			return security.getPolicyFile();
		}
		
		StringBuilder policyFileBuilder = new StringBuilder();
		policyFileBuilder.append(Server.getHomeDir()).append(File.separator).append("packages").append(File.separator);
		policyFileBuilder.append("WmAS4").append(File.separator).append(CONFIG_FOLDER).append(File.separator);
		policyFileBuilder.append(POLICY_FOLDER).append(File.separator).append(WSS1_1).append(File.separator);
		
		// Example: sign and encrypt enabled, a username token with hashed password, and isFragment
		// true give "SIGNENCRYPTUSERNAMETOKEN_HASHPASSWD_FRAGMENT". That maps to
		// X509Authentication_Signature_Encryption_Username_Hashpasswd_Fragment.policy.
		StringBuilder prefix_String=new StringBuilder();
		
		if(PModeUtil.isSignEnabled(security)) {
			prefix_String.append("SIGN");
		}
		
		if(PModeUtil.isEncryptEnabled(security)) {
			prefix_String.append("ENCRYPT");
		}
		
		if(PModeUtil.isUserNametokenEnabled(security.getUsernameToken())) {
			prefix_String.append("USERNAMETOKEN");
			// The hashed-password flag is consulted only when the username token is enabled, so it
			// adds nothing on its own.
			if(security.getUsernameToken().isHashpasswordEnabled()) {
				prefix_String.append("_HASHPASSWD");
			}
		}
		
		if(isFragment) {
			prefix_String.append("_FRAGMENT");					
		}
		
		// The file name from the table is appended directly after the WSS1.1 folder and its
		// separator.
		policyFileBuilder.append(keyList.get(prefix_String.toString()));
		return policyFileBuilder.toString();
	}	
}
