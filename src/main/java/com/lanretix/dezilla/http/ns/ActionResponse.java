/*
 * Response to an action report; parsing reads nothing and returns itself.
 */
package com.lanretix.dezilla.http.ns;

import org.jsoup.nodes.Document;

public class ActionResponse extends NsResponse {

    protected NsResponse parseDocument(Document document) {
        return this;
    }
}
