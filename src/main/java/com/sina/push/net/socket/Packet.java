/*
 * Defines the command numbers and the body format of the push protocol's packets. Message classes
 * build a body with Writer, chaining puts and ending with toPacket, and receivers take the fields
 * back out with Reader in the same order. Each Reader holds its own stream over the body, so every
 * new Reader starts at the first field.
 */
package com.sina.push.net.socket;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One framed unit of the push protocol. On the wire a packet is a 4-byte big-endian length
 * (command byte plus body), one command byte and the body. Body fields are written in order:
 * int and long big-endian, strings as modified UTF-8 with a 2-byte length, byte arrays with a
 * 4-byte length.
 */
public class Packet {

    public static final int CMD_CONNECT = 1;
    public static final int CMD_CONNECT_RESPONSE = 2;
    public static final int CMD_LOGIN = 3;
    public static final int CMD_LOGIN_RESPONSE = 4;
    public static final int CMD_HEARTBEAT = 5;
    public static final int CMD_NOTIFY = 6;
    public static final int CMD_ACK = 7;
    public static final int CMD_DISCONNECT = 8;
    public static final int CMD_CLICK_FEEDBACK = 9;
    public static final int CMD_CLICK_FEEDBACK_RESPONSE = 10;
    public static final int CMD_CONTROL = 11;
    public static final int CMD_USER_EVENT = 12;
    public static final int CMD_PUSH_RESPONSE = 13;
    public static final int CMD_UPLOAD_DATA = 14;
    public static final int CMD_BUSINESS_DATA = 15;

    private final int command;
    private final byte[] body;

    public Packet(int command, byte[] body) {
        this.command = command;
        // A null body becomes empty, so getBody and toString never see null.
        this.body = body == null ? new byte[0] : body;
    }

    public int getCommand() {
        return command;
    }

    public byte[] getBody() {
        // Returns the stored array itself, so changes made by the caller show in the packet.
        return body;
    }

    @Override
    public String toString() {
        return "Packet [command=" + command + ", length=" + body.length + "]";
    }

    /** Writes the body fields of a packet in order. */
    public static class Writer {
        private final int command;
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(bytes);

        public Writer(int command) {
            this.command = command;
        }

        public Writer putInt(int value) {
            try {
                out.writeInt(value);
            } catch (IOException e) {
                // Wrapped as unchecked so the puts chain without throws clauses.
                throw new IllegalStateException(e);
            }
            return this;
        }

        public Writer putLong(long value) {
            try {
                out.writeLong(value);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public Writer putString(String value) {
            try {
                // null is written as the empty string, so a reader gets "" back, not null.
                out.writeUTF(value == null ? "" : value);
            } catch (IOException e) {
                // writeUTF fails for strings whose modified UTF-8 form exceeds 65535 bytes; that
                // reaches the caller as IllegalStateException.
                throw new IllegalStateException(e);
            }
            return this;
        }

        public Writer putBytes(byte[] value) {
            try {
                byte[] data = value == null ? new byte[0] : value;
                // Length prefix first: a 3-byte array becomes 4 length bytes then 3 data bytes, 7
                // in all.
                out.writeInt(data.length);
                out.write(data);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return this;
        }

        public Packet toPacket() {
            // Copies the bytes written so far; further puts after this do not change the returned
            // packet.
            return new Packet(command, bytes.toByteArray());
        }
    }

    /** Reads the body fields of a packet in the order they were written. */
    public static class Reader {
        private final DataInputStream in;

        public Reader(Packet packet) {
            this.in = new DataInputStream(new ByteArrayInputStream(packet.getBody()));
        }

        public int getInt() throws IOException {
            // Throws EOFException when fewer than four bytes remain.
            return in.readInt();
        }

        public long getLong() throws IOException {
            return in.readLong();
        }

        public String getString() throws IOException {
            return in.readUTF();
        }

        public byte[] getBytes() throws IOException {
            int length = in.readInt();
            // Rejects negative or too-large lengths before allocating, so a corrupt prefix raises
            // IOException instead of making a huge array or failing in a short read.
            if (length < 0 || length > in.available()) {
                throw new IOException("bad field length " + length);
            }
            byte[] data = new byte[length];
            in.readFully(data);
            return data;
        }
    }
}
