package com.lanretix.dezilla.http.ns;

/**
 * Base of the simple-xml annotated bodies of NS requests.
 */
public abstract class NsRequestData {
}
