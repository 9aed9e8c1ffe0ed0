/*
 * Builds Retrofit services whose HTTP calls pass through an OkHttp interceptor that tells
 * registered listeners when each request starts and finishes. Every createService call builds a
 * new adapter and client, but all share one interceptor instance, so listeners see requests from
 * every service. Listeners are held weakly, and all access to them is synchronized on this
 * manager.
 */
package minonor.betadvisor.ws;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;

class NetworkManagerImpl implements NetworkManager {

    private final String endpointUrl;
    /**
     * Weak keys let a listener be dropped once nothing else references it, so a listener that is
     * never removed is not kept alive by this map; the Boolean value carries no meaning.
     */
    private Map<OperationListener, Boolean> operationListeners = new WeakHashMap<>();
    private OperationInterceptor operationInterceptor = new OperationInterceptor();

    public NetworkManagerImpl(String endpointUrl) {
        this.endpointUrl = endpointUrl;
    }

    @Override
    public String getEndpointUrl() {
        return endpointUrl;
    }

    @Override
    public <Service> Service createService(Class<Service> service) {
        return buildAdapter().create(service);
    }

    private RestAdapter buildAdapter() {
        return new RestAdapter.Builder()
                .setClient(buildClient())
                .setEndpoint(endpointUrl)
                .build();
    }

    private Client buildClient() {
        OkHttpClient client = new OkHttpClient();
        // Reads may wait up to one minute before timing out.
        client.setReadTimeout(1, TimeUnit.MINUTES);
        client.interceptors().add(operationInterceptor);
        return new OkClient(client);
    }

    @Override
    public synchronized void addNetworkOperationListener(OperationListener l) {
        operationListeners.put(l, true);
    }

    @Override
    public synchronized void removeNetworkOperationListener(OperationListener l) {
        operationListeners.remove(l);
    }

    private synchronized void dispatchNetworkOperationStarted(String url) {
        for (OperationListener l : operationListeners.keySet()) {
            l.onNetworkOperationStart(url);
        }
    }

    private synchronized void dispatchNetworkOperationFinished(String url) {
        for (OperationListener l : operationListeners.keySet()) {
            l.onNetworkOperationFinish(url);
        }
    }

    private class OperationInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            String url = request.urlString();

            dispatchNetworkOperationStarted(url);
            Response response;
            // The finish event fires in finally, so listeners get it even when proceed throws an
            // IOException, keeping each start paired with a finish.
            try {
                response = chain.proceed(request);
            } finally {
                dispatchNetworkOperationFinished(url);
            }

            return response;
        }
    }
}
