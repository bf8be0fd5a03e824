/*
 * Static configuration: package name, test and production API hosts, scheme prefixes and two
 * static page URLs. currentApiHost and currentScheme can be changed; they default to https and the
 * production host, and ApiRequest reads them whenever it builds a URL.
 */
package com.app.common.core;

public class AppConfig {

    public final static String packageName = "com.example.app";

    public final static String testApiHost = "backend-test.example";

    public final static String apiHost = "backend.example";
    
    public static String currentApiHost = apiHost;
    
    public static final String httpPrefix = "http://";

    public static final String httpsPrefix = "https://";
    
    public static String currentScheme = httpsPrefix;
    
    public final static String coverUrl = "https://static.example/novel/cover/2020-01-13/c42a804d55423bf6.html";

    public final static String materialPageUrl = "https://static.example/na/materials/2020-01-07/17ceb6aac17dedf0.html";

}
