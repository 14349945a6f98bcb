package cn.com.westone.wcspsdk.baseservice.co;

import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;

/** Stand-in for the platform SDK (not the real SDK): an SM2 private key. */
public class PrivateKey implements AutoCloseable {
	private final ECPrivateKeyParameters key;

	PrivateKey(ECPrivateKeyParameters key) {
		this.key = key;
	}

	byte[] decrypt(byte[] data) throws Exception {
		SM2Engine engine = new SM2Engine();
		engine.init(false, key);
		return engine.processBlock(data, 0, data.length);
	}

	@Override
	public void close() {
	}
}
