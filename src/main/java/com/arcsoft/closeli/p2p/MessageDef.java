/*
 * Defines the fixed-size binary layouts of the P2P messages, as nested classes that convert
 * between fields and byte arrays. Each getBytes fills a zeroed array of fixSize bytes, and each
 * parse reads the fields back from the same offsets. The string messages store UTF-8 text in fixed
 * slots, and any bytes left after the text stay zero.
 */
package com.arcsoft.closeli.p2p;

import com.arcsoft.closeli.utils.ByteUtils;
import com.arcsoft.closeli.utils.LocaleUtils;

import java.io.UnsupportedEncodingException;

/**
 * P2P模块的消息定义类。
 * 此类中的所有子类都和P2P消息体一一对应。
 */
public class MessageDef {
    private MessageDef() {}

    public static final int MAX_CONFIGURATION_VALUE_LEN = 256;

    /**
     * The layout is 12 bytes: message type at offset 0, body length at offset 4 and sequence at
     * offset 8, each taking four bytes.
     */
    public static class MessageHeader {
        public static final int fixSize = 12;

        private int messageType;
        private int bodyLength;
        private int sequence;

        public MessageHeader(int messageType, int bodyLength, int sequence) {
            this.messageType = messageType;
            this.bodyLength = bodyLength;
            this.sequence = sequence;
        }

        public byte[] getBytes() throws UtilException {
            byte[] data = new byte[fixSize];

            System.arraycopy(ByteUtils.integerToFourBytes(messageType), 0, data, 0, 4);
            System.arraycopy(ByteUtils.integerToFourBytes(bodyLength), 0, data, 4, 4);
            System.arraycopy(ByteUtils.integerToFourBytes(sequence), 0, data, 8, 4);

            return data;
        }

        public void parse(byte[] data) throws UtilException {
            // One buffer is reused for all three fields. Each copy overwrites its first four bytes
            // before they are converted.
            byte[] intData = new byte[5];

            System.arraycopy(data, 0, intData, 0, 4);
            messageType = (int) ByteUtils.fourBytesToLong(intData);
            System.arraycopy(data, 4, intData, 0, 4);
            bodyLength = (int) ByteUtils.fourBytesToLong(intData);
            System.arraycopy(data, 8, intData, 0, 4);
            sequence = (int) ByteUtils.fourBytesToLong(intData);
        }
    }

    /**
     * The layout is 532 bytes: account at 0 and password at 256, each in a 256-byte slot, and
     * locale at 512 in the last 20 bytes. The locale is taken from LocaleUtils when the message is
     * built.
     */
    public static class AccountMessage {
        public static final int fixSize = 532;

        private String account;
        private String password;
        private String locale;

        public AccountMessage(String account, String password) {
            this.account = account;
            this.password = password;
            locale = LocaleUtils.getLocale();
        }

        public byte[] getBytes() throws UnsupportedEncodingException {
            byte[] data = new byte[fixSize];
            // Each string's UTF-8 bytes are expected to fit their slot. Nothing here truncates
            // them.
            System.arraycopy(account.getBytes("UTF-8"), 0, data, 0, account.getBytes("UTF-8").length);
            System.arraycopy(password.getBytes("UTF-8"), 0, data, 256, password.getBytes("UTF-8").length);
            System.arraycopy(locale.getBytes("UTF-8"), 0, data, 512, locale.getBytes("UTF-8").length);

            return data;
        }

        public void parse(byte[] data) {
            // The buffer is one byte longer than a slot, so its last byte is always zero after a
            // 256-byte copy. The same buffer is reused for the password and the locale.
            byte[] accountByte = new byte[257];
            System.arraycopy(data, 0, accountByte, 0, 256);
            account = ByteUtils.byteArrayToString(accountByte, 0, -1);
            System.arraycopy(data, 256, accountByte, 0, 256);
            password = ByteUtils.byteArrayToString(accountByte, 0, -1);
            System.arraycopy(data, 512, accountByte, 0, 20);
            locale = ByteUtils.byteArrayToString(accountByte, 0, -1);
        }
    }

    /**
     * Carries one string in a 256-byte zero-padded slot, built the same way as the account slots.
     */
    public static class StringMessage {
        public static final int fixSize = 256;

        private String value;

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public StringMessage(String value) {
            this.value = value;
        }

        public byte[] getBytes() throws UnsupportedEncodingException {
            byte[] data = new byte[fixSize];
            System.arraycopy(value.getBytes("UTF-8"), 0, data, 0, value.getBytes("UTF-8").length);

            return data;
        }

        public void parse(byte[] data) {
            // The extra 257th byte stays zero after the 256-byte copy, in the same way as in
            // AccountMessage.parse.
            byte[] stringBytes = new byte[257];
            System.arraycopy(data, 0, stringBytes, 0, 256);
            value = ByteUtils.byteArrayToString(stringBytes, 0, -1);
        }
    }
}
