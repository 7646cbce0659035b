package com.pelritec.sdk.utils;

/**
 * The game servers' address.
 *
 * <p>The shipped SDK read its server addresses from a native library; those servers are not reachable.
 * One setting now holds the address of the game server: the Java system property {@value #SERVER_PROPERTY}
 * (for example {@code http://127.0.0.1:18686/}), read only by {@link #getServerUrl()}. When it is unset the
 * address is {@value #DEFAULT_SERVER_URL}, the default port of the game server stand-in
 * ({@code com.pelritec.server.PelriTecGameServer}).
 *
 * <p>Every URL of the PelriTec SDK ({@code PelriTecConstant}) and of the SG framework
 * ({@code com.pelritec.game.config.SGConfig}) is built from this address:
 * <ul>
 *     <li>PelriTec user API: {@code <server>user/<name>} ({@link #getUserBaseUrl()})</li>
 *     <li>PelriTec pay API: {@code <server>pay/<name>} ({@link #getPayBaseUrl()})</li>
 *     <li>SG API: {@code <server>sg/<location>/<name>} (SGConfig)</li>
 * </ul>
 * PelriTecConstant keeps its URLs in static fields, so the property must be set before that class is loaded.
 */
public final class PelriTecNativeMethod {

    /** The Java system property that holds the game server's address. */
    public static final String SERVER_PROPERTY = "pelritec.server";

    /** The address used when {@link #SERVER_PROPERTY} is unset: the stand-in's default port on loopback. */
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1:18686/";

    private PelriTecNativeMethod() {
    }

    /**
     * The game server's address, always ending with "/": the system property {@value #SERVER_PROPERTY},
     * or {@value #DEFAULT_SERVER_URL} when it is unset or blank.
     */
    public static String getServerUrl() {
        String url = System.getProperty(SERVER_PROPERTY);
        if (url == null || url.trim().isEmpty()) {
            url = DEFAULT_SERVER_URL;
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /** Base of the PelriTec user API (login, logout, checkLogin, visitor, bindThirdOauth, Oauth). */
    public static String getUserBaseUrl() {
        return getServerUrl() + "user/";
    }

    /** Base of the PelriTec pay API (createOrder, payChannels, gNotify). */
    public static String getPayBaseUrl() {
        return getServerUrl() + "pay/";
    }
}
