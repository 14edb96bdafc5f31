// Stand-in for the push server, for the tests only: a small HTTP server on 127.0.0.1 that the system
// property lorrerex.push.server points the SDK at. It decodes each AppRequest by its command.
package com.lorrerex.push.stub;

import com.lorrerex.push.core.proto.AppRequest;
import com.lorrerex.push.core.proto.AppResponse;
import com.lorrerex.push.core.proto.PushClientidRequest;
import com.lorrerex.push.core.proto.PushReq;
import com.lorrerex.push.core.proto.PushResp;
import com.lorrerex.push.core.proto.PushResultReq;
import com.lorrerex.push.core.proto.RequestItem;
import com.lorrerex.push.core.proto.ResponseItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushServerStub {
    private static PushServerStub instance;
    // a queued push's id is its place in the queue, from 1
    public final List<PushResp> queued = new CopyOnWriteArrayList<>();
    public final List<PushReq> pulls = new CopyOnWriteArrayList<>();
    public final List<String> guidHeaders = new CopyOnWriteArrayList<>();
    public final List<PushResultReq> reports = new CopyOnWriteArrayList<>();
    public final List<PushClientidRequest> uploads = new CopyOnWriteArrayList<>();
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public String base;

    // one server for the whole run, since the SDK reads the setting once; emptied for each test
    public static synchronized PushServerStub start() throws IOException {
        if (instance == null) {
            instance = new PushServerStub();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", instance::handle);
            server.start();
            instance.base = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty("lorrerex.push.server", instance.base);
        }
        for (List<?> list : new List<?>[]{instance.queued, instance.pulls, instance.guidHeaders, instance.reports, instance.uploads}) {
            list.clear();
        }
        instance.files.clear();
        return instance;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        if ("GET".equals(exchange.getRequestMethod())) {
            body = files.get(exchange.getRequestURI().getPath());
        } else {
            guidHeaders.add(exchange.getRequestHeaders().getFirst("guid"));
            AppRequest request = AppRequest.ADAPTER.decode(exchange.getRequestBody());
            List<ResponseItem> rsps = new ArrayList<>();
            Long lastPushId = null;
            for (RequestItem item : request.items) {
                if ("GetPush".equals(item.cmd)) {
                    PushReq pull = PushReq.ADAPTER.decode(item.body);
                    pulls.add(pull);
                    lastPushId = (long) queued.size();
                    for (int i = pull.lastPushId == null ? 0 : pull.lastPushId.intValue(); i < lastPushId; i++) {
                        rsps.add(new ResponseItem(queued.get(i).encodeByteString()));
                    }
                } else if ("ReportPushResult".equals(item.cmd)) {
                    reports.add(PushResultReq.ADAPTER.decode(item.body));
                } else if ("UploadClientId".equals(item.cmd)) {
                    uploads.add(PushClientidRequest.ADAPTER.decode(item.body));
                }
            }
            body = AppResponse.ADAPTER.encode(new AppResponse(rsps, lastPushId, null, null));
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
