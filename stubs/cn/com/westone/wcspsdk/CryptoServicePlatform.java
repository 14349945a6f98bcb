package cn.com.westone.wcspsdk;

import cn.com.westone.wcspsdk.impl.PlatformImpl;

import java.util.Map;

/** Stand-in for the platform SDK (not the real SDK): a platform on which KM and CO services run. */
public abstract class CryptoServicePlatform {
	/** Each call gives a new platform. */
	public static CryptoServicePlatform getInstance() {
		return new PlatformImpl();
	}

	/** Needs a tenant, an app id and the param "url", the KM server's address. */
	public abstract void init(String tenantId, String appId, Map<String, Object> params);

	/** Refuses an empty secret. */
	public abstract void authorize(AuthSecretParameterSpec spec);

	/** Releases the platform: every service on it refuses its calls afterwards. */
	@Override
	public abstract void finalize();
}
