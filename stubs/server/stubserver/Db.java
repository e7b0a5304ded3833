// Part of the stand-in back end (see StubServer): the in-memory data, tables of string records,
// seeded from text files where each line is "table|field=value|field=value".
package stubserver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Db {
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    private int seq = 1000;

    public synchronized List<Map<String, String>> t(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    public String nextId(String prefix) {
        return prefix + (++seq);
    }

    /** Adds a record of name/value pairs; the id field gets a new id when the pairs don't give one. */
    public Map<String, String> insert(String table, String idField, String... pairs) {
        Map<String, String> rec = new LinkedHashMap<>();
        if (idField != null) rec.put(idField, nextId(idField.substring(0, 1).toUpperCase()));
        for (int i = 0; i + 1 < pairs.length; i += 2) rec.put(pairs[i], pairs[i + 1]);
        t(table).add(rec);
        return rec;
    }

    public synchronized Map<String, String> find(String table, String field, String value) {
        for (Map<String, String> r : t(table)) {
            if (value != null && value.equals(r.get(field))) return r;
        }
        return null;
    }

    /** The record, or a refusal with the given text. */
    public Map<String, String> need(String table, String field, String value, String desc) {
        Map<String, String> r = find(table, field, value);
        if (r == null) throw Reply.refuse(desc);
        return r;
    }

    public synchronized List<Map<String, String>> where(String table, Predicate<Map<String, String>> test) {
        return t(table).stream().filter(test).collect(Collectors.toList());
    }

    public List<Map<String, String>> where(String table, String field, String value) {
        return where(table, r -> value != null && value.equals(r.get(field)));
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static long cents(String v) {
        try {
            return v == null || v.trim().isEmpty() ? 0 : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A user's balance: the sum of the settled amounts of the ledger (record status 03). */
    public long balance(String userId) {
        long sum = 0;
        for (Map<String, String> r : where("ledger", "userId", userId)) {
            if ("03".equals(r.get("recordStatus"))) sum += cents(r.get("amount"));
        }
        return sum;
    }

    /** A settled ledger row; amount in cents, negative for money out. Money in also keeps the payType it came in with. */
    public Map<String, String> ledger(String userId, long amount, String transType, String recordType, String msg) {
        return insert("ledger", "balanceRecordId", "userId", userId, "amount", String.valueOf(amount),
                "actualAmt", String.valueOf(Math.abs(amount)), "transType", transType, "recordType", recordType,
                "recordStatus", "03", "msgExt", msg, "createTime", now());
    }

    /** Checks an SMS code GetCheckCode sent (table smscode, 5 minutes), given plain or as its MD5 digest,
     *  in any case; a matching code is used up. */
    public synchronized boolean checkCode(String mobile, String codeType, String sent) {
        for (Map<String, String> r : where("smscode", "mobile", mobile)) {
            if (r.get("codeType").equals(codeType) && Long.parseLong(r.get("expires")) > System.currentTimeMillis()
                    && (r.get("code").equalsIgnoreCase(sent) || r.get("digest").equalsIgnoreCase(sent))) {
                return t("smscode").remove(r);
            }
        }
        return false;
    }

    public void seed(InputStream in) {
        if (in == null) return;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] cells = line.split("\\|");
                Map<String, String> rec = new LinkedHashMap<>();
                for (int i = 1; i < cells.length; i++) {
                    int eq = cells[i].indexOf('=');
                    rec.put(cells[i].substring(0, eq).trim(), cells[i].substring(eq + 1).trim());
                }
                t(cells[0].trim()).add(rec);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
