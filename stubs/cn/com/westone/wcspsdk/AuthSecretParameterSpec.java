package cn.com.westone.wcspsdk;

/** Stand-in for the platform SDK (not the real SDK): the app secret a platform is authorised with. */
public class AuthSecretParameterSpec {
	private final String secret;

	private AuthSecretParameterSpec(String secret) {
		this.secret = secret;
	}

	public String secret() {
		return secret;
	}

	public static class Builder {
		private String secret;

		public Builder setSecret(String secret) {
			this.secret = secret;
			return this;
		}

		public AuthSecretParameterSpec build() {
			return new AuthSecretParameterSpec(secret);
		}
	}
}
