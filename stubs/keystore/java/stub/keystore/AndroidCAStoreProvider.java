/*
 * Stand-in for the Android device's "AndroidCAStore" key store, which the Robolectric host lacks.
 * It serves the JVM's own trust store (lib/security/cacerts) under that name, so that
 * HttpUtils.getHttpClient can build its client. Installed by the tests and the start command.
 */
package stub.keystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;

public class AndroidCAStoreProvider extends Provider {

	public AndroidCAStoreProvider() {
		super("AndroidCAStoreStandIn", "1.0", "JVM trust store as AndroidCAStore");
		putService(new Service(this, "KeyStore", "AndroidCAStore", JvmTrustStore.class.getName(), null, null) {
			@Override
			public Object newInstance(Object parameter) {
				return new JvmTrustStore();
			}
		});
	}

	public static void install() {
		if (Security.getProvider("AndroidCAStoreStandIn") == null) {
			Security.addProvider(new AndroidCAStoreProvider());
		}
	}

	/** Read-only view of the JVM's cacerts; load(null, null) reads it as the device's store does. */
	public static class JvmTrustStore extends KeyStoreSpi {
		private KeyStore store;

		/**
		 * Unlike the device's AndroidCAStore, which reads the system and user CA directories, this
		 * ignores the stream and password and always loads the host JVM's cacerts, so aliases and
		 * certificates are the JDK's.
		 */
		@Override
		public void engineLoad(InputStream stream, char[] password) {
			try {
				store = KeyStore.getInstance(KeyStore.getDefaultType());
				File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
				try (InputStream in = new FileInputStream(cacerts)) {
					store.load(in, null);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Enumeration<String> engineAliases() {
			try {
				return store.aliases();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			try {
				return store.getCertificate(alias);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return engineGetCertificate(alias) != null;
		}

		@Override
		public int engineSize() {
			try {
				return store.size();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return engineContainsAlias(alias);
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			try {
				return store.getCertificateAlias(cert);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return null;
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return false;
		}

		@Override
		public Key engineGetKey(String alias, char[] password) {
			return null;
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			return null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineDeleteEntry(String alias) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
			throw new UnsupportedOperationException();
		}
	}
}
