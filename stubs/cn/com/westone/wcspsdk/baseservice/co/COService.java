package cn.com.westone.wcspsdk.baseservice.co;

import cn.com.westone.wcspsdk.CryptoServicePlatform;
import cn.com.westone.wcspsdk.impl.PlatformImpl;

import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;

/**
 * Stand-in for the platform SDK (not the real SDK): a CO (crypto operation) service, SM2 computed
 * with BouncyCastle. A CO-LOCAL service refuses its key operations until a PIN is verified.
 */
public class COService {
	static final SecureRandom RANDOM = new SecureRandom();
	private static final ECDomainParameters SM2 = new ECDomainParameters(GMNamedCurves.getByName("sm2p256v1"));

	private final String name;
	private final PlatformImpl platform;
	private boolean pinVerified;

	private COService(String name, PlatformImpl platform) {
		this.name = name;
		this.platform = platform;
	}

	/** Names CO-LOCAL and CO-COS; others are refused. */
	public static COService getInstance(String name, CryptoServicePlatform platform) {
		if (!"CO-LOCAL".equals(name) && !"CO-COS".equals(name)) {
			throw new IllegalArgumentException("unknown CO service: " + name);
		}
		return new COService(name, (PlatformImpl) platform);
	}

	public void init() {
		platform.url(false);
	}

	public void verifyPIN(String pin) {
		platform.url(false);
		if (pin == null || pin.isEmpty()) {
			throw new IllegalArgumentException("empty PIN");
		}
		pinVerified = true;
	}

	public CryptoServicePlatform platform() {
		return platform;
	}

	/** A fresh SM2 key pair; other algorithms are refused. */
	public KeyPair generateTempKeyPair(String alg, String usage) {
		ready();
		if (!"SM2".equals(alg)) {
			throw new IllegalArgumentException("unsupported key pair algorithm: " + alg);
		}
		ECKeyPairGenerator generator = new ECKeyPairGenerator();
		generator.init(new ECKeyGenerationParameters(SM2, RANDOM));
		AsymmetricCipherKeyPair pair = generator.generateKeyPair();
		return new KeyPair(new PublicKey((ECPublicKeyParameters) pair.getPublic()),
				new PrivateKey((ECPrivateKeyParameters) pair.getPrivate()));
	}

	/** SM2 decryption under the given private key. */
	public byte[] decryptShortData(PrivateKey key, byte[] data) throws Exception {
		ready();
		return key.decrypt(data);
	}

	private void ready() {
		platform.url(false);
		if ("CO-LOCAL".equals(name) && !pinVerified) {
			throw new IllegalStateException("PIN not verified");
		}
	}
}
