package cn.com.westone.wcspsdk.baseservice.km;

import cn.com.westone.wcspsdk.CryptoServicePlatform;
import cn.com.westone.wcspsdk.impl.PlatformImpl;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform SDK and its KM server (not the real ones): the "server" runs in this
 * JVM, its keys kept in memory per url and shared by every platform initialised with that url.
 */
public class KMService {
	private static final Map<String, Map<String, byte[]>> SERVERS = new ConcurrentHashMap<>();
	private static final SecureRandom RANDOM = new SecureRandom();

	private final PlatformImpl platform;
	private Map<String, byte[]> keys;

	private KMService(PlatformImpl platform) {
		this.platform = platform;
	}

	public static KMService getInstance(CryptoServicePlatform platform) {
		return new KMService((PlatformImpl) platform);
	}

	/** Refuses a platform that is not authorized. */
	public void init() {
		keys = SERVERS.computeIfAbsent(platform.url(true), url -> new ConcurrentHashMap<>());
	}

	/** SM4 only: 16 random bytes under a new key id. */
	public KMSecretKey createSecretKey(String alg, String usage, Object attributes, Object policy,
			KeyNoUpdateStrategySpec strategy) {
		Map<String, byte[]> keys = keys();
		if (!"SM4".equals(alg)) {
			throw new IllegalArgumentException("unsupported key algorithm: " + alg);
		}
		byte[] material = new byte[16];
		RANDOM.nextBytes(material);
		String keyId = UUID.randomUUID().toString();
		keys.put(keyId, material);
		return new KMSecretKey(keyId, material);
	}

	public KMSecretKey getSecretKey(String keyId) {
		byte[] material = keys().get(keyId);
		if (material == null) {
			throw new IllegalArgumentException("no such key: " + keyId);
		}
		return new KMSecretKey(keyId, material);
	}

	/** The key can no longer be fetched once its deletion is scheduled. */
	public void scheduleKeyDeletion(String keyId, int days) {
		if (keys().remove(keyId) == null) {
			throw new IllegalArgumentException("no such key: " + keyId);
		}
	}

	private Map<String, byte[]> keys() {
		platform.url(true);
		if (keys == null) {
			throw new IllegalStateException("KM service not initialised");
		}
		return keys;
	}
}
