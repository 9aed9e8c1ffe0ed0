/*
 * Part of the replacement of the BetAdvisor server (see BetAdvisorServer): the stand-in for the payment provider,
 * on a host of its own (the next port). Its page takes the payment; it answers unpaid, sending the buyer to the
 * shop's decline page, unless a test's own call has marked the order paid (BetAdvisorServer.markPaid).
 */
package minonor.betadvisor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

class PaymentGateway {

    private final BetAdvisorServer shop;
    private final HttpServer server;
    private final String baseUrl;

    PaymentGateway(BetAdvisorServer shop, int port) throws IOException {
        this.shop = shop;
        baseUrl = "http://localhost:" + port;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/pay/", this::serve);
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    String payUrl(String reference) {
        return baseUrl + "/pay/" + reference;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String reference = exchange.getRequestURI().getPath().substring("/pay/".length());
        String query = exchange.getRequestURI().getRawQuery();
        BetAdvisorServer.Order order;
        synchronized (shop) {
            order = shop.orders.get(reference);
        }
        String result = null;
        if (order != null && query != null && query.contains("cancel=1")) {
            result = "cancel";
        } else if (order != null && "POST".equals(exchange.getRequestMethod())) {
            synchronized (shop) {
                result = order.paid ? "accept" : "decline";
            }
        }
        if (result != null) {
            exchange.getResponseHeaders().set("Location",
                    shop.getBaseUrl() + "/payment/" + result + ".html?reference=" + reference);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        String page = order == null ? "<html><body>Unknown order</body></html>"
                : "<html><body><form method=\"post\" action=\"" + payUrl(reference) + "\">Pay "
                + Catalogue.round(order.total - order.discount) + " " + order.currency
                + " <input type=\"submit\" value=\"Pay\"/></form><a href=\"" + payUrl(reference)
                + "?cancel=1\">Cancel</a></body></html>";
        byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
