/*
 * Pools COService instances with the commons-pool2 generic pool, leaving creation and teardown to
 * the supplied factory and all limits to the supplied config.
 */
package org.galrotix.westone;

import cn.com.westone.wcspsdk.baseservice.co.COService;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.impl.GenericObjectPool;

public class COServicePool extends GenericObjectPool<COService> {
	public COServicePool(BasePooledObjectFactory<COService> factory, COServicePoolConfig poolConfig) {
		super(factory, poolConfig);
	}
}
