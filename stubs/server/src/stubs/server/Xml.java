/*
 * Part of the stand-in server for the app's real servers (stubs/server): a tiny XML/HTML writer.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

final class Xml {
    private final StringBuilder sb = new StringBuilder();

    static Xml cps(int result) {
        Xml x = new Xml();
        x.sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        return x.open("cps").el("result", String.valueOf(result));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    Xml open(String tag) {
        sb.append('<').append(tag).append('>');
        return this;
    }

    Xml close(String tag) {
        sb.append("</").append(tag).append('>');
        return this;
    }

    Xml el(String tag, String value) {
        if (value != null) {
            sb.append('<').append(tag).append('>').append(esc(value)).append("</").append(tag).append('>');
        }
        return this;
    }

    /** Writes each named field of o that is present. */
    Xml fields(JsonObject o, String... names) {
        for (String n : names) {
            if (o.has(n) && !o.get(n).isJsonNull()) {
                el(n, o.get(n).getAsString());
            }
        }
        return this;
    }

    /** A JSON value as elements: an object gives nested elements, an array repeats its tag. */
    Xml tree(String tag, JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return this;
        }
        if (e.isJsonArray()) {
            for (JsonElement item : (JsonArray) e) {
                tree(tag, item);
            }
        } else if (e.isJsonObject()) {
            open(tag);
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                tree(f.getKey(), f.getValue());
            }
            close(tag);
        } else {
            el(tag, e.getAsString());
        }
        return this;
    }

    Xml raw(String s) {
        sb.append(s);
        return this;
    }

    /** Closes the cps envelope. */
    StubServer.Resp done() {
        return StubServer.Resp.xml(close("cps").toString());
    }

    @Override
    public String toString() {
        return sb.toString();
    }
}
