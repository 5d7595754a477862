/*
 * Socket factory whose TLS connections trust only the certificates in the supplied key store, not
 * the platform's defaults. The constructor builds a trust manager from that store, wraps it in a
 * fresh TLS context and keeps that context's factory. Every override delegates to the wrapped
 * factory, so cipher suites and socket creation behave exactly as it does.
 */
package com.android.vhs.api;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

class PinnedSocketFactory extends SSLSocketFactory {

	private final SSLSocketFactory factory;

	PinnedSocketFactory(ApiClient client, KeyStore trusted) throws GeneralSecurityException {
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The given store becomes the only source of trust anchors; a null store would make the
		// factory fall back to the platform's default trust.
		trustManagers.init(trusted);
		SSLContext context = SSLContext.getInstance("TLS");
		// Null key managers mean no client certificate is offered, and a null random source
		// selects the default secure random.
		context.init(null, trustManagers.getTrustManagers(), null);
		factory = context.getSocketFactory();
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return factory.createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return factory.createSocket(host, port, localHost, localPort);
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return factory.createSocket(address, port, localAddress, localPort);
	}
}
