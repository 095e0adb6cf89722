/*
 * Collects the typed messages of a failed reply: parseDocument turns each message element under
 * messages into a Message, skipping ones whose type is missing or unknown, and the lookup methods
 * return the first code or the first text of a given type. A null document yields an empty list.
 */
package com.lanretix.dezilla.http.ns;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Response for failed requests
 */
public final class NsErrorResponse extends NsResponse {

    public final List<Message> messages = new ArrayList<Message>();

    protected NsResponse parseDocument(Document document) {
        if (document != null) {
            Elements messagesElements = document.select("messages");
            // Any nested message element also matches here and is kept only if a valid type
            // element is found within it.
            Elements messageElements = messagesElements.select("message");
            if (!messageElements.isEmpty()) {
                for (int i = 0; i < messageElements.size(); i++) {
                    Element messageElement = messageElements.get(i);
                    try {
                        Message message = new Message(messageElement);
                        messages.add(message);
                    } catch (IllegalArgumentException e) {
                        continue;
                    }
                }
            }
        }
        return this;
    }

    /**
     * @return code of the first message that has one, or null when there is none
     */
    public String getFirstMessageText() {
        for (Message m : messages) {
            if (!TextUtils.isEmpty(m.code)) {
                return m.code;
            }
        }
        return null;
    }

    /**
     * Returns the text of the first message with the given type, or null when none matches; the
     * text itself is null if that message had no message element.
     */
    public String getMessageTextByType(Message.TYPE messageType) {
        for (Message m : messages) {
            if (m.type == messageType) {
                return m.text;
            }
        }
        return null;
    }

    public static class Message {

        public enum TYPE {
            INFO,
            WARN,
            ERROR,
            MAINTENANCE
        }

        public TYPE type;
        public String code;
        public String text;

        public Message(Element messageElement) {
            Elements typeElements = messageElement.select("type");
            if (typeElements.isEmpty()) {
                throw new IllegalArgumentException("type is nothing.");
            }
            // Type matching ignores case, so "Error" and "ERROR" both map to ERROR; any other
            // value rejects the message.
            String typeText = typeElements.get(0).text();
            if ("info".equalsIgnoreCase(typeText)) {
                this.type = TYPE.INFO;
            } else if ("warn".equalsIgnoreCase(typeText)) {
                this.type = TYPE.WARN;
            } else if ("error".equalsIgnoreCase(typeText)) {
                this.type = TYPE.ERROR;
            } else if ("maintenance".equalsIgnoreCase(typeText)) {
                this.type = TYPE.MAINTENANCE;
            } else {
                throw new IllegalArgumentException("type is invalid.");
            }
            Elements codeElements = messageElement.select("code");
            if (!codeElements.isEmpty()) {
                this.code = codeElements.get(0).text();
            }
            Elements messageElements = messageElement.select("message");
            if (!messageElements.isEmpty()) {
                // The outer message element matches its own selector, so last() picks the final
                // nested message element, whose text is the body.
                String messageText = messageElements.last().text();
                // Turns a literal backslash followed by n, and the character U+00A5 followed by n,
                // into real line breaks.
                messageText = messageText.replaceAll("\\\\n", "\n");
                messageText = messageText.replaceAll("\\u00a5n", "\n");
                this.text = messageText;
            }
        }
    }
}
