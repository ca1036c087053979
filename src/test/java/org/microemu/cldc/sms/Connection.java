package org.microemu.cldc.sms;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Test-only sms: connection. MicroEmulator's Connector looks this class up for "sms://" URLs. It
 * refuses, as a machine without SMS does, until a test sets {@link #paying}; then every send
 * succeeds and is counted.
 */
public final class Connection implements ClosedConnection {
    public static volatile boolean paying;
    public static volatile int sent;

    public javax.microedition.io.Connection open(String name) throws IOException {
        if (!paying) {
            throw new ConnectionNotFoundException("no SMS service");
        }
        return new MessageConnection() {
            public Message newMessage(String type) {
                return new TextMessage() {
                    public void setAddress(String address) {
                    }

                    public void setPayloadText(String text) {
                    }
                };
            }

            public void send(Message message) {
                sent++;
            }

            public void close() {
            }
        };
    }
}
