// Stand-in for the Wireless Messaging API (SMS billing), only what SmsPurchaseCanvas calls. There
// is no sms: connection here, so Connector.open("sms://...") fails and every purchase stays unpaid.
package javax.wireless.messaging;

public interface Message {
    void setAddress(String address);
}
