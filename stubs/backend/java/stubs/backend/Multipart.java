// The backend stand-in for the app's server, which can't be had: the request reader. It turns a GET
// query string and a multipart/form-data (or url-encoded) body into text fields and file parts.
package stubs.backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a request's text fields and uploaded files. parse first adds the query string's pairs.
 * Then, going by the Content-Type, it either splits a multipart body at its boundary or decodes a
 * url-encoded body. For each multipart part, the name and filename from its Content-Disposition
 * decide whether its bytes become a text field or a FilePart. Parts with no name, parts whose
 * header end can't be found, and file parts with no bytes are dropped. get, has, files and file
 * then read the two maps.
 */
final class Multipart {

    /** One uploaded file part (the app sends a file name and often no Content-Type). */
    static final class FilePart {
        final String name, filename;
        final byte[] data;

        FilePart(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }
    }

    final Map<String, List<String>> fields = new LinkedHashMap<>();
    final Map<String, List<FilePart>> files = new LinkedHashMap<>();

    /** The last value sent for a text field, trimmed; "" when absent. */
    String get(String name) {
        List<String> v = fields.get(name);
        return v == null || v.isEmpty() ? "" : v.get(v.size() - 1).trim();
    }

    boolean has(String name) {
        return fields.containsKey(name);
    }

    List<FilePart> files(String name) {
        return files.getOrDefault(name, new ArrayList<>());
    }

    FilePart file(String name) {
        List<FilePart> f = files(name);
        return f.isEmpty() ? null : f.get(0);
    }

    static Multipart parse(String rawQuery, String contentType, byte[] body) {
        Multipart m = new Multipart();
        m.addEncoded(rawQuery);
        String ct = contentType == null ? "" : contentType.toLowerCase();
        if (ct.startsWith("multipart/form-data")) {
            String boundary = param(contentType, "boundary");
            if (boundary != null) m.addMultipart(body, boundary);
        } else if (ct.startsWith("application/x-www-form-urlencoded")) {
            m.addEncoded(new String(body, StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Pairs "a=1&b=2"; empty pairs (as in "?&limit=") are skipped. */
    private void addEncoded(String s) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            add(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private void add(String k, String v) {
        fields.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
    }

    private void addMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipLineEnd(body, start);
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int end = next;
            if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
            else if (end >= 1 && body[end - 1] == '\n') end -= 1;
            addPart(body, start, Math.max(start, end));
            pos = next;
        }
    }

    private void addPart(byte[] body, int start, int end) {
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int sep = 4;
        if (headerEnd < 0 || headerEnd > end) {
            headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), start);
            sep = 2;
        }
        if (headerEnd < 0 || headerEnd > end) return;
        String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
        String name = null, filename = null;
        for (String line : headers.split("\r?\n")) {
            if (line.toLowerCase().startsWith("content-disposition:")) {
                name = param(line, "name");
                filename = param(line, "filename");
            }
        }
        if (name == null) return;
        int dataStart = headerEnd + sep;
        byte[] data = new byte[Math.max(0, end - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (filename != null) {
            if (data.length > 0) files.computeIfAbsent(name, x -> new ArrayList<>()).add(new FilePart(name, filename, data));
        } else {
            add(name, new String(data, StandardCharsets.UTF_8));
        }
    }

    /** A header parameter such as boundary=..., name="..." or filename="..." (exact key match). */
    private static String param(String header, String key) {
        for (String p : header.split(";")) {
            String t = p.trim();
            int eq = t.indexOf('=');
            if (eq < 0 || !t.substring(0, eq).trim().equalsIgnoreCase(key)) continue;
            String v = t.substring(eq + 1).trim();
            if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) v = v.substring(1, v.length() - 1);
            return v;
        }
        return null;
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') i++;
        if (i < b.length && b[i] == '\n') i++;
        return i;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
