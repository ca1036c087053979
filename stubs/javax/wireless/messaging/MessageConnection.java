// Stand-in for the Wireless Messaging API (SMS billing), only what SmsPurchaseCanvas calls. There
// is no sms: connection here, so Connector.open("sms://...") fails and every purchase stays unpaid.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
