package com.valrorel.app.Config;

public class AppConfig {

    /**
     * Base URL of the backend, ending in "/". By default the backend stand-in on this machine
     * (stubs/); not final, so a test can point it at its own instance.
     */
    public static String PRODUCTION_URL = "http://localhost:8765/";
}
