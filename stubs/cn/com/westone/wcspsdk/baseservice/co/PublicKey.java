package cn.com.westone.wcspsdk.baseservice.co;

import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;

/** Stand-in for the platform SDK (not the real SDK): an SM2 public key. */
public class PublicKey implements AutoCloseable {
	private final ECPublicKeyParameters key;

	PublicKey(ECPublicKeyParameters key) {
		this.key = key;
	}

	/** SM2 encryption under this key, as the KM server wraps a key with it. */
	public byte[] encrypt(byte[] data) throws Exception {
		SM2Engine engine = new SM2Engine();
		engine.init(true, new ParametersWithRandom(key, COService.RANDOM));
		return engine.processBlock(data, 0, data.length);
	}

	@Override
	public void close() {
	}
}
