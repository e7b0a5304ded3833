// Part of the stand-in back end (see StubServer): the reply XML the app's XmlParser reads.
package stubserver;

import java.util.Map;

public class Reply {
    /** Thrown by an Api to answer an error code with its description. */
    public static class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    public static Refusal refuse(String desc) {
        return new Refusal("9999", desc);
    }

    public static Refusal refuse(String code, String desc) {
        return new Refusal(code, desc);
    }

    String code = "0000", desc = "交易成功";
    private final StringBuilder body = new StringBuilder();

    public Reply put(String name, Object value) {
        body.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
        return this;
    }

    /** Every field of a record (or only the given names). */
    public Reply putAll(Map<String, String> rec, String... names) {
        if (names.length == 0) {
            for (Map.Entry<String, String> e : rec.entrySet()) put(e.getKey(), e.getValue());
        } else {
            for (String n : names) put(n, rec.get(n));
        }
        return this;
    }

    public Reply open(String tag) {
        body.append('<').append(tag).append('>');
        return this;
    }

    public Reply close(String tag) {
        body.append("</").append(tag).append('>');
        return this;
    }

    /** outer>inner* with each record's fields (or only the given names). */
    public Reply list(String outer, String inner, Iterable<? extends Map<String, String>> rows, String... names) {
        open(outer);
        for (Map<String, String> row : rows) {
            open(inner).putAll(row, names).close(inner);
        }
        return close(outer);
    }

    void fail(String code, String desc) {
        this.code = code;
        this.desc = desc;
        body.setLength(0);
    }

    String xml(String app) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><HX application=\"" + app + ".Rsp\"><respCode>" + code
                + "</respCode><respDesc>" + esc(desc) + "</respDesc>" + body + "</HX>";
    }

    private static String esc(Object v) {
        return v == null ? "" : String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
