package org.galrotix.westone;

import static org.galrotix.westone.WestoneBaseTest.assertFails;
import static org.junit.jupiter.api.Assertions.*;

import cn.com.westone.wcspsdk.baseservice.co.COService;
import cn.com.westone.wcspsdk.baseservice.km.KMService;

import java.lang.management.ManagementFactory;
import java.time.Duration;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

class WcspContextTest {
	final WestoneBase base = new WestoneBase();

	static WcspContext context(int maxPoolSize) {
		WcspContext context = new WcspContext();
		context.setUrl(WestoneBaseTest.URL);
		context.setWorkdir("target");
		context.setTenantId("tenant");
		context.setAppId("app");
		context.setAppSecret("secret");
		context.setMaxPoolSize(maxPoolSize);
		return context;
	}

	@Test
	void getPlatformAuthorisesOnlyWhenAsked() throws Exception {
		WcspContext context = context(1);
		assertNotNull(base.initWestoneKMService(context.getPlatform(true)));
		assertFails("init westoneKMService fail : ", () -> base.initWestoneKMService(context.getPlatform(false)));
	}

	@Test
	void poolIsPrefilledOnceAndRegisteredInJmx() throws Exception {
		WcspContext context = context(2);
		context.initCoServicePool();
		COServicePool pool = context.getCOServicePool();
		try {
			context.initCoServicePool();
			assertSame(pool, context.getCOServicePool());
			assertEquals(2, pool.getNumIdle());
			assertTrue(ManagementFactory.getPlatformMBeanServer()
					.isRegistered(new ObjectName("yunpan.pool:type=COServicePool")));
			COService first = context.getCOService();
			COService second = context.getCOService();
			assertNotSame(first.platform(), second.platform());
			assertEquals(2, pool.getCreatedCount());
		} finally {
			pool.close();
		}
	}

	@Test
	void borrowedServiceUnwrapsKeysAndAnExhaustedPoolFails() throws Exception {
		WcspContext context = context(1);
		context.initCoServicePool();
		COServicePool pool = context.getCOServicePool();
		pool.setMaxWait(Duration.ofMillis(100));
		try {
			COService co = context.getCOService();
			KMService km = base.initWestoneKMService(context.getPlatform(true));
			Map<String, String> key = base.createSecretkey(km, co, "SM4", "ENC");
			assertEquals(key.get("data"), base.querySecretKey(km, co, key.get("keyId")));
			assertThrows(NoSuchElementException.class, context::getCOService);
			context.returnCOService(null);
			context.returnCOService(co);
			assertSame(co, context.getCOService());
		} finally {
			pool.close();
		}
	}

	@Test
	void droppedServiceHasItsPlatformFinalized() throws Exception {
		WcspContext context = context(1);
		context.initCoServicePool();
		COService co = context.getCOService();
		context.getCOServicePool().invalidateObject(co);
		assertThrows(Exception.class, () -> co.generateTempKeyPair("SM2", "ENC"));
		context.getCOServicePool().close();
	}
}
