package com.ralviria.zhjs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * HTTPS servers on 127.0.0.1, with a certificate that keytool makes here for the hosts the code
 * calls (www.189eyun.com, localhost, 127.0.0.1) and that this JVM's clients are set to trust.
 */
public final class TlsServer {
	private static final String PASS = "testpass";
	private static SSLContext context;

	public static synchronized HttpsServer create(int port) throws Exception {
		// synchronized together with this null check builds the context only once, even if several
		// first calls race.
		if (context == null) {
			File store = File.createTempFile("tls", ".p12");
			// The empty temporary file is deleted so that keytool creates the store itself;
			// deleteOnExit removes the store when the JVM ends.
			store.delete();
			store.deleteOnExit();
			// Runs keytool from the running JDK with its output shown in the test log; -validity 2
			// is in days, and the san entry lists the names the certificate is good for.
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", PASS, "-alias", "server",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=www.189eyun.com",
					"-ext", "san=dns:www.189eyun.com,dns:localhost,ip:127.0.0.1").inheritIO().start();
			// A nonzero exit stops here instead of loading a store that was never written.
			if (keytool.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(store)) {
				keys.load(in, PASS.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, PASS.toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// The store holds the self-signed certificate, so the same store also serves as the
			// trust material.
			tmf.init(keys);
			context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			// URL connections use this factory; HttpClient's default context reads the trust store.
			HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
			System.setProperty("javax.net.ssl.trustStore", store.getPath());
			System.setProperty("javax.net.ssl.trustStorePassword", PASS);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
		}
		// Each call binds a new server; binding 443 again needs the earlier server on that port
		// stopped.
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(context));
		return server;
	}
}
