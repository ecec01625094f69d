package demo;

import java.util.function.BiFunction;

import demo.entity.Item;
import demo.entity.Items;

import net.zenbebex.Kut3NetException;
import net.zenbebex.ResultCode;
import net.zenbebex.app.MainApplication;
import net.zenbebex.auth.AuthScheme;
import net.zenbebex.auth.BasicAuth;
import net.zenbebex.content.Content;
import net.zenbebex.entity.Entities;
import net.zenbebex.http.HttpRespMsg;
import net.zenbebex.logging.LogBuilder;
import net.zenbebex.rest.BaseAPI;
import net.zenbebex.rest.DispatcherServlet;
import net.zenbebex.rest.EntityHandler;
import net.zenbebex.rest.UriHandlerManager;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * The library's example: a REST back end in embedded Jetty, with DispatcherServlet on every path,
 * an echo API at /v1/echo and the items of an in-memory collection at /v1/items. Callers sign in
 * with Basic demo:secret.
 *
 * <pre>java demo.RestExample PORT</pre>
 */
public final class RestExample extends MainApplication {
    private final int port;

    private RestExample(int port) {
        this.port = port;
    }

    public static void main(String[] args) {
        new RestExample(Integer.parseInt(args[0])).start();
    }

    /**
     * Accepts the example's one caller and names it as the credential.
     */
    static <V extends AuthScheme> BiFunction<V, LogBuilder, ResultCode> demoCaller() {
        return (v, l) -> {
            if (v instanceof BasicAuth && "demo".equals(((BasicAuth) v).user())
                    && "secret".equals(((BasicAuth) v).key())) {
                v.credential(() -> "demo");
                return ResultCode.SUCCESS;
            }
            l.error("Unknown caller");
            return ResultCode.ERR_INVALID;
        };
    }

    /**
     * Answers the JSON object it is sent.
     */
    static final class Echo extends BaseAPI {
        @Override
        public <V extends AuthScheme> BiFunction<V, LogBuilder, ResultCode> authValidator() {
            return demoCaller();
        }

        @Override
        protected HttpRespMsg validateDoPost(Content content, LogBuilder logBuilder) {
            if (null == content || !content.isJsonType()) {
                logBuilder.invalid("content");
                return responseBadRequest();
            }
            return null;
        }

        @Override
        protected HttpRespMsg handlePost(Content content, LogBuilder logBuilder) {
            return HttpRespMsg.ok().content(content.asJsonType()).build();
        }
    }

    static final class ItemHandler implements EntityHandler<Item> {
        private final Items items = new Items();

        @Override
        public <V extends AuthScheme> BiFunction<V, LogBuilder, ResultCode> authValidator() {
            return demoCaller();
        }

        @Override
        public Entities<Item> collection() {
            return items;
        }
    }

    @Override
    protected void start0() {
        // one handler for each version and type, whatever the id and property
        UriHandlerManager.INSTANCE.detectKey(UriHandlerManager.URI_PATTERN_V2)
                .set("/v1/echo", new Echo())
                .set("/v1/items", new ItemHandler());

        Server server = new Server(port);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(DispatcherServlet.class, "/*");
        server.setHandler(context);
        try {
            server.start();
        } catch (Exception ex) {
            throw new Kut3NetException(ex);
        }
    }
}
