/* The stub servers (stubs/server): the app's server (HTTP API on 8888, STOMP broker on 9092), the SMS gateway and the track service (port 80). Run by itself from the README, or started by tests. */
package stubserver;

import java.io.IOException;

public class StubServers {

    public final AppServer appServer = new AppServer();
    public final GatewayServer gateway = new GatewayServer();
    private final MiniHttpServer api;
    private final MiniHttpServer gatewayHttp;
    public final StompBroker broker;

    public StubServers() throws IOException, InterruptedException {
        api = new MiniHttpServer(8888, appServer);
        gatewayHttp = new MiniHttpServer(80, gateway);
        broker = new StompBroker(9092, appServer);
        broker.start();
        broker.started.await();
    }

    public void stop() throws IOException, InterruptedException {
        api.stop();
        gatewayHttp.stop();
        broker.stop(1000);
    }

    public static void main(String[] args) throws Exception {
        new StubServers();
        System.out.println("Stub servers running: app API on 8888, STOMP on 9092, SMS gateway and track service on 80.");
        Thread.currentThread().join();
    }
}
