// Stands in for the integration server host (not product code): the HTTP listener that hands AS4 requests to Axis2.
package standin.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wm.app.b2b.server.Server;
import com.wm.app.b2b.server.wss.AxisHttpResponseAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.axis2.AxisFault;
import org.apache.axis2.Constants;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.MessageContext;
import org.apache.axis2.engine.AxisConfiguration;
import org.apache.axis2.engine.AxisEngine;
import org.apache.axis2.transport.RequestResponseTransport;
import org.apache.axis2.transport.TransportUtils;
import org.apache.axis2.transport.http.HTTPTransportUtils;
import org.apache.axis2.util.MessageContextBuilder;

/** Serves http://127.0.0.1:&lt;port&gt;/axis2/services/AS4Service. */
public final class HttpFrontEnd {
  private static HttpServer server;
  private static ExecutorService threads;

  public static synchronized void start(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/axis2/services/AS4Service", HttpFrontEnd::handle);
    threads = Executors.newCachedThreadPool();
    server.setExecutor(threads);
    server.start();
  }

  public static synchronized void stop() {
    server.stop(0);
    threads.shutdown();
  }

  private static void handle(HttpExchange exchange) throws IOException {
    ConfigurationContext cc = Server.getAxisConfigContext();
    AxisConfiguration config = cc.getAxisConfiguration();
    String uri = exchange.getRequestURI().toString();
    String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
    Map<String, String> headers = new HashMap<>();
    exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, values.get(0)));
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    AxisHttpResponseAdapter response = new AxisHttpResponseAdapter();

    MessageContext mc = cc.createMessageContext();
    mc.setTransportIn(config.getTransportIn("http"));
    mc.setTransportOut(config.getTransportOut("http"));
    mc.setServerSide(true);
    mc.setTo(new EndpointReference(uri));
    mc.setProperty(MessageContext.TRANSPORT_HEADERS, headers);
    mc.setProperty(Constants.Configuration.CONTENT_TYPE, contentType);
    mc.setProperty(MessageContext.TRANSPORT_OUT, body);
    mc.setProperty(Constants.OUT_TRANSPORT_INFO, response);
    mc.setProperty(RequestResponseTransport.TRANSPORT_CONTROL, new Control());

    int status;
    // stays open through the fault flow, which may still read attachments; closing the response closes it
    InputStream in = exchange.getRequestBody();
    try {
      HTTPTransportUtils.processHTTPPostRequest(mc, in, body, contentType,
          exchange.getRequestHeaders().getFirst("SOAPAction"), uri);
      status = response.getStatus() != 0 ? response.getStatus()
          : TransportUtils.isResponseWritten(mc) || body.size() > 0 ? 200 : 202;
    } catch (Throwable t) {
      try {
        MessageContext faultContext = MessageContextBuilder.createFaultMessageContext(mc, t);
        faultContext.setFailureReason(t instanceof Exception ? (Exception) t : new Exception(t));
        AxisEngine.sendFault(faultContext);
      } catch (AxisFault f) {
        f.printStackTrace();
      }
      status = body.size() > 0 ? 500 : 202;
    }

    if (response.getContentType() != null)
      exchange.getResponseHeaders().set("Content-Type", response.getContentType());
    exchange.sendResponseHeaders(status, body.size() > 0 ? body.size() : -1);
    try (OutputStream out = exchange.getResponseBody()) {
      body.writeTo(out);
    }
  }

  /** The request/response control of one exchange: the response is written after the engine returns. */
  private static final class Control implements RequestResponseTransport {
    private boolean responseWritten;

    /**
     * Unlike Axis2's servlet transport, where awaitResponse blocks until signalResponseReady or
     * signalFaultReady is called, these methods do nothing and getStatus always gives INITIAL. The
     * reply is therefore only what the engine has written into the body buffer by the time it
     * returns.
     */
    public void acknowledgeMessage(MessageContext msgContext) {
    }

    public void awaitResponse() {
    }

    public void signalResponseReady() {
    }

    public void signalFaultReady(AxisFault fault) {
    }

    public RequestResponseTransportStatus getStatus() {
      return RequestResponseTransportStatus.INITIAL;
    }

    public boolean isResponseWritten() {
      return responseWritten;
    }

    public void setResponseWritten(boolean responseWritten) {
      this.responseWritten = responseWritten;
    }
  }
}
