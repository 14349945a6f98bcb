package cn.com.westone.wcspsdk.baseservice.km;

import cn.com.westone.wcspsdk.baseservice.co.PublicKey;

/** Stand-in for the platform SDK (not the real SDK): a KM key, handed out only wrapped. */
public class KMSecretKey implements AutoCloseable {
	private final String keyId;
	private final byte[] material;

	KMSecretKey(String keyId, byte[] material) {
		this.keyId = keyId;
		this.material = material;
	}

	public String keyId() {
		return keyId;
	}

	/** The key material SM2-encrypted under the given public key. */
	public byte[] getWrapped(PublicKey publicKey) throws Exception {
		return publicKey.encrypt(material);
	}

	@Override
	public void close() {
	}
}
