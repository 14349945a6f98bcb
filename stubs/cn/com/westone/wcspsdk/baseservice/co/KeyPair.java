package cn.com.westone.wcspsdk.baseservice.co;

/** Stand-in for the platform SDK (not the real SDK): a temporary key pair of a CO service. */
public class KeyPair implements AutoCloseable {
	private final PublicKey publicKey;
	private final PrivateKey privateKey;

	KeyPair(PublicKey publicKey, PrivateKey privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public PublicKey publicKey() {
		return publicKey;
	}

	public PrivateKey privateKey() {
		return privateKey;
	}

	@Override
	public void close() {
	}
}
