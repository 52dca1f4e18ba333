// Stand-in SmartAdvisor server (not the maker's server): answers the stand-in client classes over HTTP
// on 127.0.0.1, keeping the provisioned accounts and their items in memory.
// Start it with: java -cp ips001-client-standin.jar com.calrivia.ips001.standin.StandInServer <port>
// [<participant account id> <interaction code>]: the optional account is provisioned at start, for runs by hand.
package com.calrivia.ips001.standin;

import com.calrivia.ips001.managementclients.responses.datamodel.MCAttribute;
import com.calrivia.ips001.managementclients.responses.datamodel.MCItem;
import com.calrivia.ips001.managementclients.responses.datamodel.MCMetaData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class StandInServer {

    /** Characters XML 1.0 does not allow; they are dropped from a feed before it is parsed. */
    private static final String NOT_XML_CHARS = "[^\\x09\\x0A\\x0D\\x20-\\uD7FF\\uE000-\\uFFFD\\x{10000}-\\x{10FFFF}]";

    private final Map<Long, String> domains = new HashMap<>();
    private final Map<Long, Long> environments = new HashMap<>();
    private final Map<Long, Long> participants = new HashMap<>();
    private final Map<Long, String> interactionCodes = new HashMap<>();
    private final Map<Long, TreeMap<String, MCItem>> items = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        StandInServer standIn = new StandInServer();
        if (args.length == 3) {
            standIn.interactionCodes.put(Long.parseLong(args[1]), args[2]);
            standIn.items.put(Long.parseLong(args[1]), new TreeMap<String, MCItem>());
        }
        server.createContext("/", standIn::handle);
        server.start();
        System.out.println("Stand-in SmartAdvisor server listening on 127.0.0.1:" + args[0]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Properties request = new Properties();
        try (InputStream is = exchange.getRequestBody()) {
            request.load(is);
        }
        String path = exchange.getRequestURI().getPath();
        Properties answer;
        try {
            answer = answer(path.substring(path.lastIndexOf('/') + 1), request);
        } catch (RuntimeException e) {
            answer = failure(null, "Bad request: " + e);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        answer.store(body, null);
        exchange.sendResponseHeaders(200, body.size());
        try (OutputStream os = exchange.getResponseBody()) {
            body.writeTo(os);
        }
    }

    private synchronized Properties answer(String operation, Properties request) {
        switch (operation) {
            case "provisionDomain":
                domains.put(id(request, "domainID"), request.getProperty("name"));
                return success();
            case "provisionEnvironment":
                if (!domains.containsKey(id(request, "domainID"))) return failure(null, "Unknown domain");
                environments.put(id(request, "environmentID"), id(request, "domainID"));
                return success();
            case "provisionParticipant":
                if (!domains.containsKey(id(request, "domainID"))) return failure(null, "Unknown domain");
                participants.put(id(request, "participantID"), id(request, "domainID"));
                return success();
            case "provisionParticipantAccount":
                if (!environments.containsKey(id(request, "environmentID"))) return failure(null, "Unknown environment");
                if (!participants.containsKey(id(request, "participantID"))) return failure(null, "Unknown participant");
                interactionCodes.put(id(request, "participantAccountId"), request.getProperty("interactionCode"));
                items.putIfAbsent(id(request, "participantAccountId"), new TreeMap<String, MCItem>());
                return success();
            default:
                break;
        }
        TreeMap<String, MCItem> account = items.get(id(request, "participantAccountId"));
        String code = interactionCodes.get(id(request, "participantAccountId"));
        if (account == null || !code.equals(request.getProperty("authenticationCode"))) {
            return failure("IMPORT-00004", "Authentication failed for participant account " + request.getProperty("participantAccountId"));
        }
        switch (operation) {
            case "importXML":
                if (Boolean.parseBoolean(request.getProperty("replace"))) account.clear();
                return store(account, request.getProperty("xml"));
            case "feedXML":
                return store(account, request.getProperty("xml"));
            case "listItems":
                List<MCItem> all = new ArrayList<>(account.values());
                int from = (int) Math.min(all.size(), Long.parseLong(request.getProperty("offset")));
                int to = (int) Math.min(all.size(), from + Long.parseLong(request.getProperty("count")));
                return items(new ArrayList<>(all.subList(from, to)));
            case "getItem":
                MCItem item = account.get(request.getProperty("itemCode"));
                if (item == null) return failure(null, "No item " + request.getProperty("itemCode"));
                return items(singleton(item));
            case "storeItem":
                item = (MCItem) Remote.decode(request.getProperty("item"));
                account.put(item.getItemCode(), item);
                return items(singleton(item));
            default:
                return failure(null, "Unknown operation " + operation);
        }
    }

    /** Stores, replaces or (DELETE="Y") removes each ITEM of the OPERATIONAL-DATA document. */
    private Properties store(TreeMap<String, MCItem> account, String xml) {
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml.replaceAll(NOT_XML_CHARS, ""))));
        } catch (Exception e) {
            return failure("IMPORT-00001", "Unable to parse the item XML: " + e.getMessage());
        }
        NodeList nodes = doc.getElementsByTagName("ITEM");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            String itemCode = element.getAttribute("ITEM-CODE-PA");
            if ("Y".equals(element.getAttribute("DELETE"))) {
                account.remove(itemCode);
                continue;
            }
            MCItem item = new MCItem(itemCode);
            item.setName(element.getAttribute("NAME"));
            item.setDescription(element.hasAttribute("DESC") ? element.getAttribute("DESC") : null);
            Map<String, MCAttribute> attributes = new LinkedHashMap<>();
            attributes.put("contentOrigin", new MCAttribute("contentOrigin", "feedimporter"));
            NodeList list = element.getElementsByTagName("ATTRIBUTE");
            for (int j = 0; j < list.getLength(); j++) {
                Element attr = (Element) list.item(j);
                attributes.put(attr.getAttribute("CODE"), new MCAttribute(attr.getAttribute("CODE"), attr.getAttribute("VALUE")));
            }
            item.setAttributes(attributes.values().toArray(new MCAttribute[0]));
            list = element.getElementsByTagName("DATA");
            MCMetaData[] metaData = new MCMetaData[list.getLength()];
            for (int j = 0; j < list.getLength(); j++) {
                Element data = (Element) list.item(j);
                metaData[j] = new MCMetaData(data.getAttribute("CODE"), data.getAttribute("LANG"), data.getAttribute("TEXT"));
            }
            item.setMetaData(metaData);
            account.put(itemCode, item);
        }
        return success();
    }

    private static long id(Properties request, String key) {
        return Long.parseLong(request.getProperty(key));
    }

    private static ArrayList<MCItem> singleton(MCItem item) {
        ArrayList<MCItem> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    private static Properties items(ArrayList<MCItem> list) {
        Properties answer = success();
        answer.setProperty("items", Remote.encode(list));
        return answer;
    }

    private static Properties success() {
        return Remote.request("success", "true", "message", "OK");
    }

    private static Properties failure(String code, String message) {
        Properties answer = Remote.request("success", "false", "message", message);
        if (code != null) {
            answer.setProperty("code", code);
            answer.setProperty("errors", message);
        }
        return answer;
    }
}
