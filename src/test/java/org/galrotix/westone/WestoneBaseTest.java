/*
 * Tests WestoneBase's platform, CO and KM set-up and its SM4 key calls against a single KM url.
 * Before each test a fresh platform is authorised with a non-empty secret, and a KM and a CO
 * service are built on it. Failures are checked by the message prefix that each WestoneBase method
 * is expected to put on its exceptions.
 */
package org.galrotix.westone;

import static org.junit.jupiter.api.Assertions.*;

import cn.com.westone.wcspsdk.CryptoServicePlatform;
import cn.com.westone.wcspsdk.baseservice.co.COService;
import cn.com.westone.wcspsdk.baseservice.km.KMService;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class WestoneBaseTest {
	/**
	 * WcspContextTest uses this url too; keys are kept per url, so every service built with it
	 * sees one set of keys.
	 */
	static final String URL = "http://km.test";
	final WestoneBase base = new WestoneBase();
	KMService km;
	COService co;

	@BeforeEach
	void services() throws Exception {
		CryptoServicePlatform platform = platform("secret");
		km = base.initWestoneKMService(platform);
		co = base.initWestoneCOService(platform);
	}

	CryptoServicePlatform platform(String secret) throws Exception {
		return base.initGalrotixWestoneCryptoServicePlatform(URL, "target", "tenant", "app", secret);
	}

	/**
	 * Passes only when the call throws and the exception's message begins with the given prefix.
	 */
	static void assertFails(String message, Executable call) {
		assertTrue(assertThrows(Exception.class, call).getMessage().startsWith(message));
	}

	@Test
	void platformIsAuthorisedAndAnEmptySecretOrPinFails() throws Exception {
		assertNotNull(base.initWestoneKMService(platform("secret")));
		assertFails("init westoneCryptoServicePlatform fail : ", () -> platform(""));
		// The PIN only matters when the CO service is built, so the platform is still set up and
		// the CO init fails.
		base.setPin("");
		assertFails("init westoneCOService fail : ", () -> base.initWestoneCOService(platform("secret")));
	}

	@Test
	void createGivesTwoDifferentHexKeysAndRefusedAlgorithmFails() throws Exception {
		Map<String, String> first = base.createSecretkey(km, co, "SM4", "ENC");
		Map<String, String> second = base.createSecretkey(km, co, "SM4", "ENC");
		// 16 random key bytes, once unwrapped, give 32 lowercase hex characters.
		assertTrue(first.get("data").matches("[0-9a-f]{32}"));
		assertNotEquals(first.get("keyId"), second.get("keyId"));
		assertNotEquals(first.get("data"), second.get("data"));
		assertFails("CreateSecretkey fail : ", () -> base.createSecretkey(km, co, "RSA", "ENC"));
	}

	@Test
	void queryGivesTheCreatedKeyAlsoThroughAnotherPlatform() throws Exception {
		Map<String, String> key = base.createSecretkey(km, co, "SM4", "ENC");
		assertEquals(key.get("data"), base.querySecretKey(km, co, key.get("keyId")));
		// A CO service on a separate platform must still unwrap the same key value.
		COService other = base.initWestoneCOService(platform("secret"));
		assertEquals(key.get("data"), base.querySecretKey(km, other, key.get("keyId")));
		assertFails("QuerySecretKey fail : ", () -> base.querySecretKey(km, co, "unknown"));
	}

	@Test
	void deletedKeyCanNoLongerBeQueriedOrDeleted() throws Exception {
		String keyId = base.createSecretkey(km, co, "SM4", "ENC").get("keyId");
		base.deleteSecretkey(km, keyId);
		assertFails("QuerySecretKey fail : ", () -> base.querySecretKey(km, co, keyId));
		// A second delete of the same id throws, because the key is already gone.
		assertFails("DeleteSecretkey fail : ", () -> base.deleteSecretkey(km, keyId));
	}
}
