package cn.com.westone.wcspsdk.baseservice.km;

/** Stand-in for the platform SDK (not the real SDK): a key that is never updated. */
public class KeyNoUpdateStrategySpec {
	public static class Builder {
		public KeyNoUpdateStrategySpec build() {
			return new KeyNoUpdateStrategySpec();
		}
	}
}
