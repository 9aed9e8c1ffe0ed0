/*
 * Declares how a service interface is turned into an implementation for an endpoint URL, and how
 * listeners learn when a network operation for a URL starts and finishes.
 */
package minonor.betadvisor.ws;

public interface NetworkManager {
    String getEndpointUrl();

    <Service> Service createService(Class<Service> service);

    void addNetworkOperationListener(OperationListener l);

    void removeNetworkOperationListener(OperationListener l);

    public interface OperationListener {
        void onNetworkOperationStart(String url);

        void onNetworkOperationFinish(String url);
    }
}
