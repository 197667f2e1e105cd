package com.belrovio.kwave.book;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Runs the server stand-in (stubs/server/StoreServer.java, with the JDK's single-file launcher)
 * on 127.0.0.1 over the given data folder, and points the JVM's HTTP proxy at it, the way the
 * start command does, so the app's fixed host reaches it.
 */
public final class TestServer {
	public static File data;
	public static File store;
	static Process process;

	private TestServer() {
	}

	/** Starts once per JVM over a copy of stubs/server/data, which tests may change. */
	public static synchronized void start() throws Exception {
		if (process != null && process.isAlive()) {
			return;
		}
		Path tmp = Files.createTempDirectory("store-server");
		copy(Paths.get("stubs/server/data"), tmp.resolve("data"));
		start(tmp.resolve("data").toFile(), tmp.resolve("store").toFile(), tmp.resolve("server.log").toFile());
	}

	public static synchronized void start(File dataDir, File storeDir, File log) throws Exception {
		data = dataDir;
		store = storeDir;
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String java = System.getProperty("java.home") + "/bin/java";
		process = new ProcessBuilder(java, "stubs/server/StoreServer.java", "" + port, data.getPath(), store.getPath())
				.redirectErrorStream(true).redirectOutput(log).start();
		Process p = process;
		Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
		for (int i = 0; i < 600; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (IOException e) {
				if (!p.isAlive()) {
					throw new IllegalStateException("server stand-in did not start, see " + log);
				}
				Thread.sleep(100);
			}
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + port);
	}

	/** Replaces what /home/version answers. */
	public static void version(String properties) throws IOException {
		Files.write(new File(data, "version.properties").toPath(), properties.getBytes("UTF-8"));
	}

	static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path t = to.resolve(from.relativize(f).toString());
				if (Files.isDirectory(f)) {
					Files.createDirectories(t);
				} else {
					Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		}
	}
}
