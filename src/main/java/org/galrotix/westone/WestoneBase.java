/*
 * Helper operations on the crypto service platform SDK: building an authorized platform, opening
 * KM and local CO services on it, and creating, reading or deleting secret keys. Key material
 * leaves the KM service wrapped under a temporary SM2 encryption key pair made by the CO service,
 * which then decrypts it, and callers receive it as a hex string. Each method prints the stack
 * trace and rethrows with an operation-specific message, keeping the original exception as the
 * cause.
 */
package org.galrotix.westone;

import cn.com.westone.wcspsdk.AuthSecretParameterSpec;
import cn.com.westone.wcspsdk.CryptoServicePlatform;
import cn.com.westone.wcspsdk.baseservice.co.COService;
import cn.com.westone.wcspsdk.baseservice.co.KeyPair;
import cn.com.westone.wcspsdk.baseservice.co.PrivateKey;
import cn.com.westone.wcspsdk.baseservice.co.PublicKey;
import cn.com.westone.wcspsdk.baseservice.km.KMSecretKey;
import cn.com.westone.wcspsdk.baseservice.km.KMService;
import cn.com.westone.wcspsdk.baseservice.km.KeyNoUpdateStrategySpec;
import cn.com.westone.wcspsdk.impl.PlatformImpl;
import cn.hutool.core.util.HexUtil;

import java.util.HashMap;
import java.util.Map;

public class WestoneBase {
    /**
     * initWestoneCOService verifies this PIN, so setPin must be called before that method for a
     * non-default device PIN.
     */
    private String pin = "123456"; // 设备PIN

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void deleteSecretkey(KMService km,String keyID) throws Exception {
        // 删除密钥
        try {
            km.scheduleKeyDeletion(keyID,0);

        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(String.format("DeleteSecretkey fail : %s", e.getMessage()), e);
        }
    }

    public String querySecretKey(KMService km,COService co, String keyid) throws Exception {
        String decDataStr="";
        // The resources close in reverse order, private key, public key, key pair and then the KM
        // secret key, even when a step throws.
        try (final KMSecretKey secretKey = km.getSecretKey(keyid);) {
            try (KeyPair keyPair = co.generateTempKeyPair("SM2", "ENC");
                 PublicKey publicKey = keyPair.publicKey();
                 PrivateKey privateKey = keyPair.privateKey();) {
                // The KM service returns the key wrapped under the temporary public key, and only
                // the matching private key can unwrap it in decryptShortData. For example, a
                // 16-byte key comes back as a 32-character hex string.
                byte[] data = secretKey.getWrapped(publicKey);
                final byte[] decData = co.decryptShortData(privateKey, data);
                decDataStr = HexUtil.encodeHexStr(decData);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(String.format("QuerySecretKey fail : %s", e.getMessage()), e);

        }
        return decDataStr;
    }


    /**
     * Does the same work as WcspContext.getPlatform(true), but takes the settings as arguments and
     * adds its own failure message.
     */
    public CryptoServicePlatform initGalrotixWestoneCryptoServicePlatform(String url, String workdir, String tenantID, String appID, String appSecret) throws Exception {
        try {
            HashMap<String, Object> initParam = new HashMap<>();
            initParam.put("url", url);
            initParam.put("workdir", workdir);
            final CryptoServicePlatform cryptoServicePlatform = CryptoServicePlatform.getInstance();
            cryptoServicePlatform.init(tenantID, appID, initParam);
            cryptoServicePlatform.authorize(new AuthSecretParameterSpec.Builder().setSecret(appSecret).build());

            return cryptoServicePlatform;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(String.format("init westoneCryptoServicePlatform fail : %s", e.getMessage()), e);
        }
    }

    /**
     * Returns a KM service bound to the given platform and already initialized, ready for the key
     * methods in this class.
     */
    public KMService initWestoneKMService(CryptoServicePlatform platform) throws Exception {
        try {
            final KMService kmService = KMService.getInstance(platform);
            kmService.init();
            return kmService;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(String.format("init westoneKMService fail : %s", e.getMessage()), e);
        }
    }

    /**
     * The PIN is verified while holding the PlatformImpl class lock, which serializes PIN checks
     * among all callers of this method.
     */
    public COService initWestoneCOService(CryptoServicePlatform platform) throws Exception {
        try {
            final COService coService = COService.getInstance("CO-LOCAL", platform);
            coService.init();
            synchronized (PlatformImpl.class) {
                coService.verifyPIN(pin);
            }
            return coService;
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception(String.format("init westoneCOService fail : %s", e.getMessage()), e);
        }
    }

    public Map<String,String> createSecretkey(KMService km,COService co, String alg, String keyUsage) throws Exception {
        // 生成对称密钥
        Map<String,String> map=new HashMap<>();
        // Creates the key with the given algorithm and usage, null for the two middle arguments
        // and a no-update strategy, then exports it the same way as querySecretKey.
        try (final KMSecretKey kmSecretKey = km.createSecretKey(alg, keyUsage, null, null, new KeyNoUpdateStrategySpec
                .Builder().build())) {

            try (KeyPair keyPair = co.generateTempKeyPair("SM2", "ENC");
                 PublicKey publicKey = keyPair.publicKey();
                 PrivateKey privateKey = keyPair.privateKey();) {
                final String secretKeyId = kmSecretKey.keyId();
                byte[] data = kmSecretKey.getWrapped(publicKey);
                final byte[] decData = co.decryptShortData(privateKey, data);
                // The returned map holds exactly two entries: data with the hex key material, and
                // keyId with the identifier that querySecretKey and deleteSecretkey take later.
                map.put("data",HexUtil.encodeHexStr(decData));
                map.put("keyId",secretKeyId);
            }
        }catch (Exception e) {
            e.printStackTrace();
            throw new Exception(String.format("CreateSecretkey fail : %s", e.getMessage()), e);
        }
        return map;
    }
}
