/*
 * Tests the context's platform settings and its pool of CO services, using the KM url that
 * WestoneBaseTest also uses. Each test starts from a one-service pool configured in settings and
 * ends by closing whatever pool it built.
 */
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

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WcspContextTest {
	final WestoneBase base = new WestoneBase();
	final WcspContext context = new WcspContext();

	@BeforeEach
	void settings() {
		context.setUrl(WestoneBaseTest.URL);
		context.setWorkdir("target");
		context.setTenantId("tenant");
		context.setAppId("app");
		context.setAppSecret("secret");
		context.setMaxPoolSize(1);
	}

	@AfterEach
	void closePool() {
		// The pool is still null when a test never called initCoServicePool.
		if (context.getCOServicePool() != null) {
			context.getCOServicePool().close();
		}
	}

	@Test
	void getPlatformAuthorisesOnlyWhenAsked() throws Exception {
		assertNotNull(base.initWestoneKMService(context.getPlatform(true)));
		assertFails("init westoneKMService fail : ", () -> base.initWestoneKMService(context.getPlatform(false)));
	}

	@Test
	void poolIsPrefilledOnceAndRegisteredInJmx() throws Exception {
		context.setMaxPoolSize(2);
		context.initCoServicePool();
		COServicePool pool = context.getCOServicePool();
		// A second init call must keep the first pool rather than build a new one.
		context.initCoServicePool();
		assertSame(pool, context.getCOServicePool());
		assertEquals(2, pool.getNumIdle());
		assertTrue(ManagementFactory.getPlatformMBeanServer()
				.isRegistered(new ObjectName("yunpan.pool:type=COServicePool")));
		// Two borrows from a two-service pool give services on separate platforms, and neither
		// borrow creates an extra service.
		assertNotSame(context.getCOService().platform(), context.getCOService().platform());
		assertEquals(2, pool.getCreatedCount());
	}

	@Test
	void borrowedServiceUnwrapsKeysAndAnExhaustedPoolFails() throws Exception {
		context.initCoServicePool();
		context.getCOServicePool().setMaxWait(Duration.ofMillis(100));
		COService co = context.getCOService();
		KMService km = base.initWestoneKMService(context.getPlatform(true));
		Map<String, String> key = base.createSecretkey(km, co, "SM4", "ENC");
		assertEquals(key.get("data"), base.querySecretKey(km, co, key.get("keyId")));
		// With maxPoolSize 1 the only service is already out, so the borrow waits the 100 ms set
		// above and then throws.
		assertThrows(NoSuchElementException.class, context::getCOService);
		// Returning null is expected to be ignored rather than to fail.
		context.returnCOService(null);
		context.returnCOService(co);
		assertSame(co, context.getCOService());
	}

	@Test
	void droppedServiceHasItsPlatformFinalizedAndNewOnesTakeThePinSetting() throws Exception {
		context.initCoServicePool();
		COService co = context.getCOService();
		// Invalidating the service finalizes its platform, so its key calls throw afterwards.
		context.getCOServicePool().invalidateObject(co);
		assertThrows(Exception.class, () -> co.generateTempKeyPair("SM2", "ENC"));
		context.setPin("");
		// After setPin(""), the next borrow has to build a new service, and that fails because an
		// empty PIN is refused.
		context.getCOServicePool().clear();
		assertThrows(Exception.class, context::getCOService);
	}
}
