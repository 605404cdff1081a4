import lib.comm.VBICommWebsocket;
import lib.comm.VeSCommReceive;

/**
 * Example: a WebSocket echo server over TLS, on the port given on the command line. Each text message
 * received is sent back to the clients.
 */
public class WebsocketEcho {
    public static void main(final String[] as_args) throws Exception {
        final VBICommWebsocket lo_server = new VBICommWebsocket(new String[] {
                "<VBICommWebsocketConfiguration><in_port>" + as_args[0] + "</in_port></VBICommWebsocketConfiguration>" });
        lo_server.Open();
        System.out.println("Listening on wss://localhost:" + as_args[0]);
        while (true) {
            final VeSCommReceive lo_receive = lo_server.ReceiveAny();
            System.out.println("Received: " + new String(lo_receive.ih_receive));
            lo_server.Send(lo_receive.ih_receive);
        }
    }
}
