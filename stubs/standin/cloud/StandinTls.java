// Stand-in for the TLS certificates of the vendor's cloud, NAT and push hosts: the stand-in servers on
// loopback present the self-signed certificate that the build generates (pom.xml, keytool) into
// target/standin-tls.p12; runs trust it through javax.net.ssl.trustStore.
package standin.cloud;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

public final class StandinTls {
	public static final String PASSWORD = "standin";

	private StandinTls() {
	}

	/** Key store path: System property "standin.tls.keystore", default target/standin-tls.p12. */
	public static String keystorePath() {
		return System.getProperty("standin.tls.keystore", "target/standin-tls.p12");
	}

	/** A server-side TLS context holding the stand-in certificate and its key. */
	public static SSLContext context() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystorePath())) {
			ks.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** A TLS server socket on 127.0.0.1; port 0 takes a free one. */
	public static SSLServerSocket serverSocket(int port) throws Exception {
		return (SSLServerSocket) context().getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
	}
}
