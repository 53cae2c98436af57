// Stand-in for the two outside hosts the app calls, the connectivity check (http://www.google.com)
// and the public-IP service (https://api.ipify.org): a JVM-wide URL handler sends those two hosts
// to the backend stand-in on this machine, which answers them; every other URL goes out as before.
// The app's URLs stay as they are.
package com.valrorel.backend;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Arrays;
import java.util.List;

public class OutsideHosts {

    static final String PATH = "/outside-hosts/";
    static final String IP_HOST = "api.ipify.org";
    static final List<String> HOSTS = Arrays.asList("www.google.com", IP_HOST);
    /** The JVM setting that names the port of the backend stand-in answering these hosts. */
    static final String PORT_PROPERTY = "outside.hosts.port";

    static void routeTo(int port) throws MalformedURLException {
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        // URLs made before the factory keep the JVM's own handlers, for every other host.
        final URL http = new URL("http://localhost/");
        final URL https = new URL("https://localhost/");
        try {
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("http") && !protocol.equals("https") ? null
                    : new URLStreamHandler() {
                        @Override
                        protected URLConnection openConnection(URL url) throws IOException {
                            if (HOSTS.contains(url.getHost())) {
                                return new URL(http, "http://localhost:" + System.getProperty(PORT_PROPERTY)
                                        + PATH + url.getHost() + url.getFile()).openConnection();
                            }
                            return new URL(protocol.equals("http") ? http : https, url.toExternalForm()).openConnection();
                        }
                    });
        } catch (Error alreadySet) {
            // set by an earlier start in this JVM: it reads the port from the property
        }
    }
}
