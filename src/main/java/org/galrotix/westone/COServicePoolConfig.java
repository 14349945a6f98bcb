/*
 * Supplies the default pool settings for COService pools: at most 200 objects, between 50 and 200
 * kept idle, borrowers blocking when the pool is exhausted, idle objects tested, and JMX
 * registration under a fixed name base and prefix.
 */
package org.galrotix.westone;

import cn.com.westone.wcspsdk.baseservice.co.COService;

import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

public class COServicePoolConfig extends GenericObjectPoolConfig<COService> {
	public static final String CO_SERVICE_JMX_NAME_BASE = "yunpan.pool:type=COService";
	public static final String CO_SERVICE_JMX_NAME_PREFIX = "Pool";

	public COServicePoolConfig() {
		// 设置池中连接的最大值
		setMaxTotal(200);
		// 设置空闲时验证连接
		setTestWhileIdle(true);
		// 设置连接用完时阻塞等待
		setBlockWhenExhausted(true);
		// 设置最大空闲连接数
		setMaxIdle(200);
		// 设置最小空闲连接数
		setMinIdle(50);
		// 开启jmx监控
		setJmxNameBase(CO_SERVICE_JMX_NAME_BASE);
		// Jmx前缀名
		setJmxNamePrefix(CO_SERVICE_JMX_NAME_PREFIX);
	}
}
