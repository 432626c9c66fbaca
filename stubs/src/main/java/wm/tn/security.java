// Stands in for the integration server's document store (host stand-in, not product code).
package wm.tn;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;

/** Security services of the store: the key material of a profile, read from its PKCS#12 file. */
public final class security {

    /** {senderID, receiverID} → key (PKCS#8), cert, certChain of the sender; absent if it has no key material. */
    public static void getSigningKeyAndChain(IData pipeline) throws Exception {
        keyAndChain(pipeline, "senderID", "key", "cert", "certChain");
    }

    /** {senderID, receiverID} → privKey, recipientCert, recipientCertChain of the receiver. */
    public static void getDecryptionKeyAndCert(IData pipeline) throws Exception {
        keyAndChain(pipeline, "receiverID", "privKey", "recipientCert", "recipientCertChain");
    }

    /** {senderID, receiverID} → certChain of the sender. */
    public static void getVerifyingChain(IData pipeline) throws Exception {
        ValuesEmulator.put(pipeline, "certChain", chain(ValuesEmulator.getString(pipeline, "senderID")));
    }

    /** {senderID, receiverID} → recipientCert: the certificate chain of the receiver. */
    public static void getEncryptionChain(IData pipeline) throws Exception {
        ValuesEmulator.put(pipeline, "recipientCert", chain(ValuesEmulator.getString(pipeline, "receiverID")));
    }

    private static void keyAndChain(IData pipeline, String party, String key, String cert, String certChain) throws Exception {
        String id = ValuesEmulator.getString(pipeline, party);
        byte[][] chain = chain(id);
        if (chain != null) {
            ValuesEmulator.put(pipeline, key, key(id));
            ValuesEmulator.put(pipeline, cert, chain[0]);
            ValuesEmulator.put(pipeline, certChain, chain);
        }
    }

    private static KeyStore keyStore(Store.KeyMaterial k) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(k.file)) {
            ks.load(in, k.password.toCharArray());
        }
        return ks;
    }

    /** The encoded certificate chain under the profile's alias (a key entry's chain or a trusted certificate), or null. */
    private static byte[][] chain(String internalId) throws Exception {
        Store.KeyMaterial k = Store.keyMaterial(internalId);
        if (k == null) {
            return null;
        }
        KeyStore ks = keyStore(k);
        Certificate[] certs = ks.getCertificateChain(k.alias);
        if (certs == null) {
            certs = new Certificate[] {ks.getCertificate(k.alias)};
        }
        byte[][] chain = new byte[certs.length][];
        for (int i = 0; i < certs.length; i++) {
            chain[i] = certs[i].getEncoded();
        }
        return chain;
    }

    private static byte[] key(String internalId) throws Exception {
        Store.KeyMaterial k = Store.keyMaterial(internalId);
        return keyStore(k).getKey(k.alias, k.password.toCharArray()).getEncoded();
    }
}
