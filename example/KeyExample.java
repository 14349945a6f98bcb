/*
 * Configures a context, fills its pool of CO services, then borrows one and runs an SM4 key
 * through create, query and delete with a KM service on an authorised platform. The finally block
 * hands the borrowed service back and closes the pool, so both are released even when a key call
 * throws.
 */
import cn.com.westone.wcspsdk.baseservice.co.COService;
import cn.com.westone.wcspsdk.baseservice.km.KMService;
import org.galrotix.westone.WcspContext;
import org.galrotix.westone.WestoneBase;

import java.util.Map;

/** Builds a pool of CO services, borrows one, and creates, queries and deletes SM4 keys. */
public class KeyExample {
	public static void main(String[] args) throws Exception {
		WcspContext context = new WcspContext();
		context.setUrl("http://km.example");
		context.setWorkdir("target");
		context.setTenantId("tenant");
		context.setAppId("app");
		context.setAppSecret("secret");
		context.setMaxPoolSize(3);
		context.initCoServicePool();
		System.out.println("pool: " + context.getCOServicePool().getNumIdle() + " idle CO services");

		WestoneBase base = new WestoneBase();
		// getPlatform(true) gives an authorised platform, which the KM service needs;
		// WcspContextTest shows that an unauthorised one is refused.
		KMService km = base.initWestoneKMService(context.getPlatform(true));
		COService co = context.getCOService();
		try {
			Map<String, String> first = base.createSecretkey(km, co, "SM4", "ENC");
			Map<String, String> second = base.createSecretkey(km, co, "SM4", "ENC");
			System.out.println("created: " + first);
			System.out.println("created: " + second);
			String queried = base.querySecretKey(km, co, first.get("keyId"));
			System.out.println("queried: " + queried + ", equal to created: " + queried.equals(first.get("data")));
			base.deleteSecretkey(km, first.get("keyId"));
			System.out.println("deleted: " + first.get("keyId"));
			try {
				// Deletion removes the key, so this query is expected to throw, and its message is
				// printed instead of ending the run.
				base.querySecretKey(km, co, first.get("keyId"));
			} catch (Exception e) {
				System.out.println("query after delete failed: " + e.getMessage());
			}
		} finally {
			context.returnCOService(co);
			context.getCOServicePool().close();
		}
	}
}
