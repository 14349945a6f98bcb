/*
 * Holds the connection settings for the crypto service platform and manages a pool of PIN-verified
 * COService objects built from them. The setters must run first, then initCoServicePool once. Its
 * factory builds each object through getCoServiceLocal, which gets an initialized and authorized
 * platform from getPlatform, opens the local CO service on it and verifies the PIN. Callers then
 * pair getCOService with returnCOService, and destroying a pooled object finalizes the platform it
 * was created on.
 */
package org.galrotix.westone;

import cn.com.westone.wcspsdk.AuthSecretParameterSpec;
import cn.com.westone.wcspsdk.CryptoServicePlatform;
import cn.com.westone.wcspsdk.baseservice.co.COService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

public class WcspContext {
	private String workdir; // 工作目录
	private String url; // 服务地址
	private String tenantId;
	private String appId;
	private String appSecret;
	private int maxPoolSize;
	private String iv = "c8987fb1822fff3a";
	private String pin = "123456"; // 设备PIN

	private COServicePool coServicePool = null;

	/**
	 * Returns at once if a pool already exists, so setting changes made afterwards never reach it.
	 * The config's maxTotal of 200 is replaced by maxPoolSize, and minIdle is raised from 50 to
	 * 100.
	 */
	public void initCoServicePool() {
		if (coServicePool!=null){
			return;
		}
		COServicePoolConfig poolConfig = new COServicePoolConfig();

		//设置最大连接数
		poolConfig.setMaxTotal(maxPoolSize);
		//设置最大空闲连接数
		poolConfig.setMaxIdle(200);
		//设置最小空闲连接数
		poolConfig.setMinIdle(100);
		//设置当连接用完时，获取连接的动作将被阻塞，直到maxWaitMillis超时
		poolConfig.setBlockWhenExhausted(true);
		//设置从池中获取连接的模式
		poolConfig.setLifo(false);
		//设置从池中获取连接的最大等待时间（毫秒） 60s
		poolConfig.setMaxWaitMillis(60 * 1000L);
		//设置空闲时间超过12小时的连接会被删除
		poolConfig.setMinEvictableIdleTimeMillis(3600000L * 12);

		// Every pooled object is built by getCoServiceLocal, so each one carries its own
		// authorized platform and verified PIN.
		coServicePool=new COServicePool(new BasePooledObjectFactory<COService>() {
			/**
			 * 创建连接方法,返回一个对象
			 */
			@Override
			public COService create() throws Exception {
				return getCoServiceLocal();
			}

			/**
			 * 将连接池等级对象转为封装对象
			 */
			@Override
			public PooledObject<COService> wrap(COService coService) {
				return new DefaultPooledObject<COService>(coService);
			}

			/**
			 * 从连接池删除对象,并释放资源
			 * 通过BasePooledObjectFactory的destoryObject()删除obj
			 */
			@Override
			public void destroyObject(final PooledObject<COService> p) throws Exception {
				// Releases the platform the service was created on before the pool drops the
				// object.
				p.getObject().platform().finalize();
				super.destroyObject(p);
			}

			/**
			 * 验证方法,如果验证通过返回true
			 * @param p the wrapped instance to be validated
			 */
			@Override
			public boolean validateObject(PooledObject<COService> p) {
				// The base factory returns true here, so every object passes validation, including
				// the idle tests turned on by the config.
				return super.validateObject(p);
			}
		},poolConfig);
		try {
			// preparePool fills the pool up to minIdle, which here means creating up to 100
			// services at startup, each with its own platform and PIN check.
			coServicePool.preparePool();
		} catch (Exception e) {
		}
	}

	/**
	 * 根据是否需要验证获取平台对象
	 */
	public CryptoServicePlatform getPlatform(boolean needAuth) throws Exception {
		// Every platform gets the same url and workdir, and authorization with appSecret runs only
		// when needAuth is true. Any failure is rethrown wrapped in a plain Exception.
		Map<String, Object> params = new HashMap<>();
		params.put("url", url);
		params.put("workdir", workdir);
		final CryptoServicePlatform platform = CryptoServicePlatform.getInstance();
		try {
			platform.init(tenantId, appId, params);
			if (needAuth) {
				platform.authorize(new AuthSecretParameterSpec.Builder().setSecret(appSecret).build());
			}
			return platform;
		} catch (Exception e) {
			throw new Exception(e);
		}
	}

	/**
	 * Follows the same steps as getCoServiceLocal but opens the CO-COS service and skips PIN
	 * verification. If init fails, the platform is finalized before the exception is rethrown.
	 */
	private COService getCoServiceRemote() throws Exception{
		final CryptoServicePlatform platform = getPlatform(true);

		COService coService=null;
		try {
			coService = COService.getInstance("CO-COS", platform);
			coService.init();
		} catch (Exception e) {
			platform.finalize();
			throw new Exception(e);
		}

		return coService;
	}

	private static final ThreadLocal<COService> coServiceThreadLocal=new ThreadLocal<COService>();

	public COService getCOService() throws Exception {
		// initCoServicePool must have run first, because the pool field stays null until then.
		// When every service is out on loan, this call blocks for up to 60000 ms before the pool
		// throws.
		return coServicePool.borrowObject();
	}

	/**
	 * 归还对象方法,将连接对象放回池中,被Pool重用
	 */
	public void returnCOService(COService coService) {
		// A null service is ignored, so callers can return in a finally block even when borrowing
		// failed.
		if (coService!=null){
			coServicePool.returnObject(coService);
		}
	}

	public COServicePool getCOServicePool() {
		return coServicePool;
	}

	public static AtomicInteger atomicInteger = new AtomicInteger(0);

	private COService getCoServiceLocal() throws Exception {

		final CryptoServicePlatform platform = getPlatform(true);
		COService coService=null;
		try {
			coService = COService.getInstance("CO-LOCAL", platform);
			coService.init();
		} catch (Exception e) {
			platform.finalize();
			throw new Exception(e);
		}
		// PIN verification holds the class lock, so across all contexts only one thread verifies
		// at a time. A failed check finalizes the platform before the exception is rethrown, so a
		// half-built service never reaches the pool.
		synchronized (WcspContext.class) {
			try {
				coService.verifyPIN(pin);
			} catch (Exception e) {
				platform.finalize();
				throw new Exception(e);
			}
		}

		return coService;
	}

	public String getWorkdir() {
		return workdir;
	}

	public void setWorkdir(String workdir) {
		this.workdir = workdir;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	public void setMaxPoolSize(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	public String getIv() {
		return iv;
	}

	public void setIv(String iv) {
		this.iv = iv;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}
}
