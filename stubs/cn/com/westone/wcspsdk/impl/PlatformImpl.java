package cn.com.westone.wcspsdk.impl;

import cn.com.westone.wcspsdk.AuthSecretParameterSpec;
import cn.com.westone.wcspsdk.CryptoServicePlatform;

import java.util.Map;

/** Stand-in for the platform SDK (not the real SDK): the platform's state, checked by each service call. */
public class PlatformImpl extends CryptoServicePlatform {
	private String url;
	private boolean authorized;
	private boolean finalized;

	@Override
	public void init(String tenantId, String appId, Map<String, Object> params) {
		Object url = params == null ? null : params.get("url");
		if (isEmpty(tenantId) || isEmpty(appId) || url == null || isEmpty(url.toString())) {
			throw new IllegalArgumentException("tenant, app id and url are needed");
		}
		this.url = url.toString();
	}

	@Override
	public void authorize(AuthSecretParameterSpec spec) {
		url(false);
		if (isEmpty(spec.secret())) {
			throw new IllegalArgumentException("empty app secret");
		}
		authorized = true;
	}

	@Override
	public void finalize() {
		finalized = true;
	}

	/** The KM server's url, when the platform is initialised, not finalized and, where asked, authorised. */
	public String url(boolean needAuth) {
		if (url == null || finalized) {
			throw new IllegalStateException("platform not initialised or finalized");
		}
		if (needAuth && !authorized) {
			throw new IllegalStateException("platform not authorized");
		}
		return url;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
