package com.lanretix.dezilla.http.html;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Reply of the ticket verification (/ticket/verify), an HTML page. Like the main page and the
 * update XML, each state is flagged by an element with that id; the element with id "result"
 * holds the result text.
 */
public class VerifyResponse {

    public boolean succeeded;

    public boolean maintenance;

    public boolean sorry;

    public boolean unavailable;

    public String result;

    public VerifyResponse(Document document) {
        succeeded = document.getElementById("succeeded") != null;
        maintenance = document.getElementById("maintenance") != null;
        sorry = document.getElementById("sorry") != null;
        unavailable = document.getElementById("unavailable") != null;
        Element resultElement = document.getElementById("result");
        result = resultElement != null ? resultElement.text() : null;
    }
}
