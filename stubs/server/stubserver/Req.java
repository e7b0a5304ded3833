// Part of the stand-in back end (see StubServer): one decrypted request of the app.
package stubserver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Req {
    /** application name without ".Req" */
    public final String app;
    /** the plain fields directly under HX */
    public final Map<String, String> f;
    final Element root;

    Req(String xml) throws Exception {
        root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        app = root.getAttribute("application").replaceAll("\\.Req$", "");
        f = fields(root);
    }

    public String get(String name) {
        String v = f.get(name);
        return v == null ? "" : v.trim();
    }

    /** The field, or a refusal with the given text when it is blank. */
    public String need(String name, String desc) {
        String v = get(name);
        if (v.isEmpty()) throw Reply.refuse(desc);
        return v;
    }

    public int num(String name, int dflt) {
        try {
            return Integer.parseInt(get(name));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    /** The fields of every element with this tag (the items of a LIST/INFO block). */
    public List<Map<String, String>> rows(String tag) {
        List<Map<String, String>> out = new ArrayList<>();
        NodeList nodes = root.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) out.add(fields((Element) nodes.item(i)));
        return out;
    }

    /** One page of rows by the request's page/pageSize (1-based, 10 by default). */
    public <T> List<T> page(List<T> all) {
        int size = Math.max(1, num("pageSize", 10)), page = Math.max(1, num("page", 1));
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    public int pageCount(List<?> all) {
        int size = Math.max(1, num("pageSize", 10));
        return (all.size() + size - 1) / size;
    }

    private static Map<String, String> fields(Element e) {
        Map<String, String> m = new LinkedHashMap<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getElementsByTagName("*").getLength() == 0) {
                m.put(n.getNodeName(), n.getTextContent());
            }
        }
        return m;
    }
}
