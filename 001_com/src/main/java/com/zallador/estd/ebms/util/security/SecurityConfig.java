/*
 * Builds the Rampart runtime configuration for one Pmode leg's security settings.
 * initSecurityParams must run before getPolicy returns anything. It points the signature and
 * decryption crypto at keystore files derived from a base path, sets the timestamp TTL and the
 * password callback class, then parses a policy file chosen from the settings and the fragment
 * flag. Each instance attaches itself to the parsed policy as an assertion. Passwords are kept in
 * static maps shared by every instance and thread, keyed by username or alias; static getters read
 * them and doCleanup removes the username entry after a user message.
 */
package com.zallador.estd.ebms.util.security;

import com.zallador.estd.ebms.exception.EBMSException;
import com.zallador.estd.ebms.logging.EBMSLogger;
import com.zallador.estd.ebms.util.EBMSConfig;
import com.zallador.estd.ebms.util.StringUtil;
import com.zallador.estd.ebms.vo.messaging.MessageVO;
import com.zallador.estd.ebms.vo.pmode.Leg;
import com.zallador.estd.ebms.vo.pmode.Security;
import com.zallador.estd.ebms.vo.pmode.UsernameToken;
import com.wm.security.keystore.ISKeyStoreWrapper;
import com.wm.security.keystore.ISKeyStoresHelper;
import com.wm.util.Config;
import com.wm.util.JournalLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.Locale;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.impl.builder.StAXOMBuilder;
import org.apache.axis2.context.MessageContext;
import org.apache.neethi.Policy;
import org.apache.neethi.PolicyEngine;
import org.apache.rampart.policy.model.CryptoConfig;
import org.apache.rampart.policy.model.RampartConfig;

/**
 * Class to manage security behavior at runtime.
 **/
public class SecurityConfig extends RampartConfig
{	
	/**
	 * Policy object for security.
	 */
	protected Policy policy = null;
	
	/**
	 * Stores the policy file name and path when loaded.
	 */
	protected String policyFile;
	
	/**
	 * Leg settings read by initSecurityParams; an instance serves only the settings it was built
	 * with.
	 */
	private final Security security;
	/**
	 * Username to password, filled by initSecurityParams and cleared by doCleanup; a repeated
	 * username overwrites the earlier password for all instances.
	 */
	private static ConcurrentHashMap <String,String> userNameIdPassMap=new ConcurrentHashMap <String,String> ();
	/**
	 * Key alias to key password; the only key written here is "alias".
	 */
	private static ConcurrentHashMap <String,String> aliasIdPassMap=new ConcurrentHashMap <String,String> ();
	/**
	 * Keystore alias to keystore type, written by initKeyStore and reused on a cache hit.
	 */
	private static ConcurrentHashMap <String,String> keyStoreTypeMap=new ConcurrentHashMap <String,String> ();
	/**
	 * Keystore alias to key alias to its info; the presence of both keys marks a keystore as
	 * already initialized.
	 */
	private static ConcurrentHashMap <String,ConcurrentHashMap <String,KeyAliasInfo>> aliasInfoMap=new ConcurrentHashMap <String,ConcurrentHashMap <String,KeyAliasInfo>> ();
	/**
	 * Passed to PolicyFileChooser so fragments can get a different policy.
	 */
	private Boolean isFragment = false;
	
	/**
	 * Constructor stores the security settings; they are applied by initSecurityParams.
	 * 
	 * @param security Security settings of the current Pmode leg
	 * @param isFragment Whether the message is a fragment
	 */
	public SecurityConfig(Security security, boolean isFragment)
	{
		this.security = security;	
		this.isFragment = isFragment;
	}

	/**
	 * An empty path skips all keystore setup, but the TTL, callback class and policy are still
	 * set. A missing or unparsable policy file raises EBMSException before the username is stored.
	 */
	public void initSecurityParams(String keyStorePath) throws EBMSException
	{

		UsernameToken userNameToken = security.getUsernameToken();
		if(!StringUtil.isEmptyString(keyStorePath)){
			// For example, with path "/x/ks" and a default type of "pkcs12", the files are
			// "/x/ks_$sign.pkcs12" and "/x/ks_$decrypt.pkcs12".
			String keystoreType=KeyStore.getDefaultType();
			// Signing and decryption keystores are separate files derived from the given path
			File signKeystore=new File(keyStorePath+"_$sign."+keystoreType);
			File encryptKeystore=new File(keyStorePath+"_$decrypt."+keystoreType);
			KeyAliasInfo keyAliasInfo=new KeyAliasInfo("<keystore-password>",keyStorePath,"<keystore-password>");
			// Each crypto config is set only when its file exists; otherwise the inherited setting
			// is left unchanged.
			if(signKeystore.exists()){
				Properties sigCryptProp = new Properties();			
				sigCryptProp.setProperty(
						                 "org.apache.ws.security.crypto.merlin.keystore.type", keystoreType
						         );
				sigCryptProp.setProperty(
								         "org.apache.ws.security.crypto.merlin.file", keyAliasInfo.getKeyStoreFileLocation()+"_$sign."+keystoreType
						         );
				sigCryptProp.setProperty(
												"org.apache.ws.security.crypto.merlin.keystore.password", 
												keyAliasInfo.getKeyStorePwd()
								         );
				CryptoConfig sigCrypto = new CryptoConfig();
				// Merlin reads the keystore type, file and password from the properties given to
				// it.
				sigCrypto.setProvider("org.apache.ws.security.components.crypto.Merlin");
				sigCrypto.setProp(sigCryptProp);
				setSigCryptoConfig(sigCrypto);
			}
			
			if(encryptKeystore.exists()){
				Properties enCryptoProp = new Properties();
				enCryptoProp.setProperty(
								         "org.apache.ws.security.crypto.merlin.keystore.type", keystoreType
						         );
				enCryptoProp.setProperty(
								         "org.apache.ws.security.crypto.merlin.file", keyAliasInfo.getKeyStoreFileLocation()+"_$decrypt."+keystoreType
						         );
				enCryptoProp.setProperty(
						                 "org.apache.ws.security.crypto.merlin.keystore.password",
						                 keyAliasInfo.getKeyStorePwd()
						         );
				CryptoConfig enCrypto = new CryptoConfig();
				enCrypto.setProp(enCryptoProp);
				enCrypto.setProvider("org.apache.ws.security.components.crypto.Merlin");
				setEncrCryptoConfig(enCrypto);
			}
				
			// These fixed alias names are set even when neither keystore file exists.
			setUserCertAlias("alias");
			setEncryptionUser("encryptPartnerTrustAlias0");
			// The key password is stored under the same name as the user certificate alias, so
			// getAliasPass("alias") finds it.
			aliasIdPassMap.put("alias", keyAliasInfo.getKeyAliasPwd());
		}
		

		// The TTL comes as a string from EBMS configuration.
		setTimestampTTL(EBMSConfig.getValue("as4.message.securityHeader.timeToLive"));
		// The handler is named by class name rather than passed as an instance.
		setPwCbClass("com.zallador.estd.ebms.util.security.PWCBHandler");
		
		//Load the policy file at runtime
		setPolicyFile(PolicyFileChooser.getPolicFile(security, isFragment));
		
		
		// A null or empty username stores nothing and leaves the user unset.
		if(userNameToken!=null && !StringUtil.isEmptyString(userNameToken.getUsername())){
			setUser(userNameToken.getUsername());
			
			
			userNameIdPassMap.put(userNameToken.getUsername(), userNameToken.getPassword());
		}
		
		
		EBMSLogger.logDebug("Policy File "+getPolicyFile()+" loaded ");		
	}	
	
	
	/**
	 * Null until loadPolicy succeeds or setPolicy is called.
	 */
	public Policy getPolicy()
	{
		return policy;
	}

	/**
	 * Unlike loadPolicy, this does not add this config as an assertion to the given policy.
	 */
	public void setPolicy(Policy policy)
	{
		this.policy = policy;
	}

	public String getPolicyFile()
	{
		return policyFile;
	}

	/**
	 * A null, empty or nonexistent path all raise error 3037. The field is set before parsing, so
	 * getPolicyFile reports the path even when parsing then fails.
	 */
	private void setPolicyFile(final String policyFile) throws EBMSException
	{
		if(!StringUtil.isEmptyString(policyFile) && new File(policyFile).exists()) {
			this.policyFile = policyFile;
			loadPolicy(policyFile);
		}
		else{
			throw new EBMSException(EBMSLogger.FAC_GENERAL, 3037, 
									new String[]{"."+" "+policyFile+" is null/not present."});
		}
	}	
	
	/**
	 * Returns null for an id never stored or already removed by doCleanup.
	 */
	public static String getUserNamePass(String id){
		return userNameIdPassMap.get(id);
	}
	public static String getAliasPass(String id){
		return aliasIdPassMap.get(id);
	}

	/**
	 * Method to load the policy as per the policy file
	 * @param policyFile Policy XML file path
	 * @throws EBMSException Exception encountered.
	 */
	private void loadPolicy(String policyFile) throws EBMSException
	{
		try (InputStream policyStream = new FileInputStream(policyFile))
		{
			StAXOMBuilder builder = new StAXOMBuilder(policyStream);
			// built whole before the file is closed
			OMElement policyElement = builder.getDocumentElement();
			// build() reads the whole tree, so the element stays usable after try-with-resources
			// closes the stream.
			policyElement.build();
			this.policy = PolicyEngine.getPolicy(policyElement);
			 
			EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1010,
						                           new String[]{policyFile});
			//
			//Add SecurityConfig as an assertion to the policy.
			//
			if (this.policy != null)
			{
				// Registering this object as an assertion is how the Rampart settings above travel
				// inside the policy.
				this.policy.addAssertion(this);
			}
		}
		catch(Exception ex)
		{
			// Every failure, including parse errors, is logged and rethrown as error 3037 with the
			// file path.
			EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1000,
			                                               ex.getLocalizedMessage());
			throw new EBMSException(EBMSLogger.FAC_GENERAL, 3037, 
					                                                  new String[]{policyFile}, ex);
		}
	}
	
	/**
	 * Resolves an IS keystore by alias, records its type and key info, and copies the type onto
	 * keyStore. On a cache hit it returns early and only sets the type.
	 */
	private void initKeyStore(com.zallador.estd.ebms.vo.pmode.KeyStore keyStore) throws EBMSException{
		String keyStoreAlias=keyStore.getISKeyStoreAlias();
		String keyAlias=keyStore.getKeyAlias();
		if(aliasInfoMap.get(keyStoreAlias)!=null && aliasInfoMap.get(keyStoreAlias).get(keyAlias)!=null){
			keyStore.setType(keyStoreTypeMap.get(keyStoreAlias));
			return;
		}
		EBMSLogger.logDebug("Initializing keystore : "+keyStoreAlias);
		final String KEYSTORE_CONFIG_FILE_NAME_SUFFIX = "_config.xml";
        final String KEYSTORE_PART = "_ks";
        String keyStoreConfigDirName = null;
        File keyStoreDir;
        ISKeyStoreWrapper ks = null;
        ISKeyStoresHelper ksHelper = null;
        // True only when the system property of that name is "true".
        boolean isMigrating=Boolean.getBoolean("watt.security.keystore.migrate");
        String KEYSTORE_CONFIG_DIR = Config.getProperty(
                "." + File.separator + "config" + File.separator + "security" + File.separator + "keystore",
                "watt.security.keyStore.configDir");
        String rootDir=System.getProperty("watt.app.dir");
        // The config directory is resolved against the application directory when that property is
        // set.
        if(rootDir!=null){
        	keyStoreDir=new File(rootDir,KEYSTORE_CONFIG_DIR);
        }else{
			keyStoreDir = new File(KEYSTORE_CONFIG_DIR);
        }
        ksHelper = ISKeyStoresHelper.getInstance();
        try {
        	// The canonical path may throw IOException, which is handled by the first catch.
        	keyStoreConfigDirName=keyStoreDir.getCanonicalPath();
			if (!keyStoreDir.exists() && !keyStoreDir.mkdirs() && !isMigrating) {
                JournalLogger.logError(53,139);
            }
			// For example, alias "MyStore" gives "<dir>/mystore_ks_config.xml". Locale.ENGLISH
			// keeps lowercasing independent of the default locale.
			String configFileName = keyStoreConfigDirName + File.separator + keyStoreAlias.toLowerCase(Locale.ENGLISH) + KEYSTORE_PART
	                + KEYSTORE_CONFIG_FILE_NAME_SUFFIX;
			File configFile = new File(configFileName);
			// An already registered wrapper is preferred; the config file is loaded only when none
			// is registered and the file exists.
			ks = ksHelper.getKeyStoreWrapper(configFileName);
			if (ks == null && configFile.exists()) {
	            ks = ksHelper.load(configFile);
	        }
			if (ks != null) {
					KeyAliasInfo keyAliasInfo=new KeyAliasInfo(ks.getPassword().toString(),ks.getConfig().getLocation(),ks.lookupAliasPassword(keyAlias).toString());
					
					keyStore.setType(ks.getKeyStore().getType());
					keyStoreTypeMap.put(keyStoreAlias,ks.getKeyStore().getType());
					
					ConcurrentHashMap <String,KeyAliasInfo> map=null;
				// Gets or creates the inner map for this keystore, then stores it back under the
				// keystore alias.
				if(aliasInfoMap.get(keyStoreAlias)==null){
						map=new ConcurrentHashMap <String,KeyAliasInfo>();
					}else{
						map=aliasInfoMap.get(keyStoreAlias);
					}
					map.put(keyAlias, keyAliasInfo);
			        aliasInfoMap.put(keyStoreAlias,map );
			        
		        }else{
		        	// Thrown inside the try, so the generic catch below wraps it again as error
		        	// 3044.
		        	throw new EBMSException(EBMSLogger.FAC_GENERAL, 3044, 
		        			new String[]{keyStoreAlias,keyAlias});
		        }
			
		}catch(IOException ex1){
			// An IOException is logged only during migration. The method then carries on to its
			// final log line without caching anything.
			if(isMigrating){
                JournalLogger.logError(53,139);
            }
		}catch(Exception ex)
		{
			EBMSLogger.logInfo(EBMSLogger.FAC_GENERAL, 1000,
                                               ex.getLocalizedMessage());
			throw new EBMSException(EBMSLogger.FAC_GENERAL, 3044, 
	                                                  new String[]{keyStoreAlias,keyAlias}, ex);
		}
		EBMSLogger.logDebug("keystore "+keyStoreAlias+" initialized ");
	}
	/**
	 * Reads the leg and message from context properties. It removes the stored password only when
	 * the leg has security enabled, the message type is "UserMessage" and a nonempty username is
	 * set.
	 */
	public static void doCleanup(MessageContext msgContext){
		Leg currentLeg = (Leg)msgContext.getProperty("PMODE_LEG");
		MessageVO messageVO=(MessageVO)msgContext.getProperty("MESSAGE_VO");
		if(currentLeg!=null){
			Security security=currentLeg.getSecurity();
			if (security != null && security.isEnableSecurity())
			{	
				if("UserMessage".equals(messageVO.getMessageType())){
					UsernameToken userNameToken = security.getUsernameToken();
					if(userNameToken!=null && userNameToken.getUsername()!=null && !userNameToken.getUsername().isEmpty())
					{
						userNameIdPassMap.remove(userNameToken.getUsername());
						EBMSLogger.log(EBMSLogger.DEBUG,"Username token cache cleared");
					}
				}
			}
		}
	}
}
