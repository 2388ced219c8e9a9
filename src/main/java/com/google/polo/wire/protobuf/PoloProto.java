/*
 * Defines protocol-buffer message classes built on the nano runtime: an envelope holding a
 * version, a status code, a type code and raw payload bytes, plus smaller messages carrying names,
 * lists of encoding options, a chosen encoding with a role, and byte-string secrets. Every class
 * follows one cycle: the constructor calls clear() to set defaults, writeTo and
 * computeSerializedSize decide the same way which fields go on the wire, and mergeFrom reads
 * tagged fields until the input ends. Integer fields restricted to a fixed set of values are
 * checked while parsing, and an unlisted value leaves the field as it was. The static parseFrom
 * methods are the byte-array entry points.
 */
package com.google.polo.wire.protobuf;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;
import java.util.Arrays;

/**
 * Acts only as a namespace: it declares no methods of its own, just the nested message classes
 * below.
 */
public interface PoloProto {

    /**
     * Envelope message whose fields are protocol version (field 1), status (field 2), type (field
     * 3) and opaque payload bytes (field 4).
     */
    public static final class OuterMessage extends MessageNano {

        public int protocolVersion;
        /**
         * Parsing accepts only 200, 400, 401 and 402 here; any other value read from the wire is
         * dropped.
         */
        public int status;
        /**
         * Defaults to 10, and writeTo omits the field while it still holds 10, so a reader sees
         * the same default.
         */
        public int type;
        /**
         * Never null after clear(); it starts as the shared zero-length array from the runtime.
         */
        public byte[] payload;

        public OuterMessage() {
            clear();
        }

        /**
         * Restores the default for every field and returns this, so callers can chain calls such
         * as new OuterMessage().clear().
         */
        public OuterMessage clear() {
            protocolVersion = 1;
            status = 200;
            type = 10;
            payload = WireFormatNano.EMPTY_BYTES;
            // A value of -1 tells the runtime that no size has been cached, so the next size query
            // runs computeSerializedSize again instead of reusing a stale figure.
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Version and status are written even at their defaults, so every encoded envelope has
            // both fields; an all-default message is still 4 bytes long (a tag and a one-byte
            // varint each).
            output.writeUInt32(1, protocolVersion);
            output.writeInt32(2, status);
            if (type != 10) {
                output.writeInt32(3, type);
            }
            // Arrays.equals compares contents, so any zero-length payload counts as the default
            // and is left off the wire, not only the shared EMPTY_BYTES instance.
            if (!Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
                output.writeBytes(4, payload);
            }
            // The base class writes nothing further of its own; the call stays last so that any
            // base output follows the declared fields.
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            // Each condition here must match the one in writeTo exactly; if they disagree, the
            // size reported to the runtime no longer matches the bytes written.
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeUInt32Size(
                    1, protocolVersion);
            size += CodedOutputByteBufferNano.computeInt32Size(2, status);
            if (type != 10) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, type);
            }
            if (!Arrays.equals(payload, WireFormatNano.EMPTY_BYTES)) {
                size += CodedOutputByteBufferNano.computeBytesSize(4, payload);
            }
            return size;
        }

        @Override
        public OuterMessage mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            // Reads one field per pass until the input ends or an end-group tag appears; fields
            // may come in any order, and a repeated field overwrites the earlier value.
            while (true) {
                // A tag is (field number << 3) | wire type, so each case label below encodes both,
                // e.g. 8 = field 1 as a varint and 34 = (4 << 3) | 2, field 4 length-delimited.
                int tag = input.readTag();
                switch (tag) {
                    // readTag returns 0 when no bytes remain, which ends a top-level parse
                    // normally.
                    case 0:
                        return this;
                    default: {
                        // Unrecognised fields are skipped so newer senders can add fields; a false
                        // return means an end-group tag, which ends this message.
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 8: {
                        // Read as unsigned, so a wire value above 2^31 - 1 comes back as a
                        // negative int.
                        int value = input.readUInt32();
                        protocolVersion = value;
                        break;
                    }
                    case 16: {
                        int value = input.readInt32();
                        // A value outside the listed set is consumed from the stream but ignored,
                        // so status keeps its previous value (200 after clear()).
                        switch (value) {
                            case 200:
                            case 400:
                            case 401:
                            case 402:
                                status = value;
                                break;
                        }
                        break;
                    }
                    case 24: {
                        int value = input.readInt32();
                        // Same filtering as status: for example, reading 25 leaves type at 10,
                        // while reading 30 stores 30.
                        switch (value) {
                            case 10:
                            case 11:
                            case 20:
                            case 30:
                            case 31:
                            case 40:
                            case 41:
                                type = value;
                                break;
                        }
                        break;
                    }
                    case 34: {
                        // Replaces the whole payload with the bytes just read; repeated
                        // occurrences do not concatenate.
                        payload = input.readBytes();
                        break;
                    }
                }
            }
        }

        /**
         * Builds a fresh envelope at its defaults and fills it from data; malformed bytes raise
         * InvalidProtocolBufferNanoException instead of returning a partial object.
         */
        public static OuterMessage parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new OuterMessage(), data);
        }
    }

    /**
     * Message with a service name (field 1) and an optional client name (field 2), both strings.
     */
    public static final class PairingRequest extends MessageNano {

        public String serviceName;
        public String clientName;

        public PairingRequest() {
            clear();
        }

        public PairingRequest clear() {
            serviceName = "";
            clientName = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // The service name is always written, even when empty, so an all-default request still
            // encodes to two bytes: a tag and a zero length.
            output.writeString(1, serviceName);
            // An empty client name is treated as absent and left off the wire.
            if (!clientName.equals("")) {
                output.writeString(2, clientName);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeStringSize(
                    1, serviceName);
            if (!clientName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(
                        2, clientName);
            }
            return size;
        }

        @Override
        public PairingRequest mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    // Tag 10 is field 1 as a length-delimited string; tag 18 below is field 2.
                    case 10: {
                        serviceName = input.readString();
                        break;
                    }
                    case 18: {
                        clientName = input.readString();
                        break;
                    }
                }
            }
        }

        public static PairingRequest parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new PairingRequest(), data);
        }
    }

    /**
     * Reply message holding one optional server-name string in field 1.
     */
    public static final class PairingRequestAck extends MessageNano {

        public String serverName;

        public PairingRequestAck() {
            clear();
        }

        public PairingRequestAck clear() {
            serverName = "";
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Empty names are omitted, so a default acknowledgement encodes to zero bytes.
            if (!serverName.equals("")) {
                output.writeString(1, serverName);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (!serverName.equals("")) {
                size += CodedOutputByteBufferNano.computeStringSize(
                        1, serverName);
            }
            return size;
        }

        @Override
        public PairingRequestAck mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        serverName = input.readString();
                        break;
                    }
                }
            }
        }

        public static PairingRequestAck parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new PairingRequestAck(), data);
        }
    }

    /**
     * Message listing input and output encodings as repeated nested Encoding messages (fields 1
     * and 2) and a preferred role (field 3) limited to 0, 1 or 2 on read.
     */
    public static final class Options extends MessageNano {

        /**
         * Starts as the shared empty array; parsing replaces it with a longer array each time
         * another run of entries arrives.
         */
        public Encoding[] inputEncodings;
        public Encoding[] outputEncodings;
        public int preferredRole;

        public Options() {
            clear();
        }

        public Options clear() {
            inputEncodings = Encoding.emptyArray();
            outputEncodings = Encoding.emptyArray();
            preferredRole = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Null entries inside the array are skipped, so the count written may be lower than
            // the array length.
            if (inputEncodings != null && inputEncodings.length > 0) {
                for (int i = 0; i < inputEncodings.length; i++) {
                    Encoding element = inputEncodings[i];
                    if (element != null) {
                        output.writeMessage(1, element);
                    }
                }
            }
            if (outputEncodings != null && outputEncodings.length > 0) {
                for (int i = 0; i < outputEncodings.length; i++) {
                    Encoding element = outputEncodings[i];
                    if (element != null) {
                        output.writeMessage(2, element);
                    }
                }
            }
            // Role 0 is the default and is not written.
            if (preferredRole != 0) {
                output.writeInt32(3, preferredRole);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (inputEncodings != null && inputEncodings.length > 0) {
                for (int i = 0; i < inputEncodings.length; i++) {
                    Encoding element = inputEncodings[i];
                    if (element != null) {
                        // Each entry is sized as tag plus length prefix plus the nested message's
                        // own size, matching the writeMessage calls in writeTo.
                        size += CodedOutputByteBufferNano.computeMessageSize(
                                1, element);
                    }
                }
            }
            if (outputEncodings != null && outputEncodings.length > 0) {
                for (int i = 0; i < outputEncodings.length; i++) {
                    Encoding element = outputEncodings[i];
                    if (element != null) {
                        size += CodedOutputByteBufferNano.computeMessageSize(
                                2, element);
                    }
                }
            }
            if (preferredRole != 0) {
                size += CodedOutputByteBufferNano.computeInt32Size(
                        3, preferredRole);
            }
            return size;
        }

        @Override
        public Options mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        // Counts how many consecutive field-1 records start at the current
                        // position, the current one included, and leaves the read position where
                        // it was.
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 10);
                        // Grows rather than replaces, so entries parsed earlier in the same stream
                        // are kept ahead of the new ones.
                        int i = inputEncodings == null ?
                                0 : inputEncodings.length;
                        Encoding[] newArray = new Encoding[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(inputEncodings, 0, newArray, 0, i);
                        }
                        // Reads each entry and then consumes the tag of the next one, stopping
                        // before the last entry, so the outer loop's readTag sees whatever field
                        // follows the run. Example: 2 existing entries and a run of 3 give a
                        // length-5 array; indices 2 and 3 are filled inside the loop, index 4
                        // after it.
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Encoding();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        // The last entry is read without consuming a following tag, so nothing is
                        // skipped when the run ends.
                        newArray[i] = new Encoding();
                        input.readMessage(newArray[i]);
                        inputEncodings = newArray;
                        break;
                    }
                    case 18: {
                        // Same growth and read pattern as the input list, keyed on tag 18 (field
                        // 2, length-delimited).
                        int arrayLength = WireFormatNano
                                .getRepeatedFieldArrayLength(input, 18);
                        int i = outputEncodings == null ?
                                0 : outputEncodings.length;
                        Encoding[] newArray = new Encoding[i + arrayLength];
                        if (i != 0) {
                            System.arraycopy(
                                    outputEncodings, 0, newArray, 0, i);
                        }
                        for (; i < newArray.length - 1; i++) {
                            newArray[i] = new Encoding();
                            input.readMessage(newArray[i]);
                            input.readTag();
                        }
                        newArray[i] = new Encoding();
                        input.readMessage(newArray[i]);
                        outputEncodings = newArray;
                        break;
                    }
                    case 24: {
                        int value = input.readInt32();
                        // Values other than 0, 1 and 2 are consumed but ignored, leaving the
                        // previous role in place.
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                                preferredRole = value;
                                break;
                        }
                        break;
                    }
                }
            }
        }

        public static Options parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Options(), data);
        }

        /**
         * Nested message pairing an encoding type (field 1, limited to 0 through 4 on read) with
         * an unsigned symbol length (field 2); both are always written.
         */
        public static final class Encoding extends MessageNano {

            /**
             * volatile makes the lazily created array visible to all threads once one thread has
             * stored it.
             */
            private static volatile Encoding[] _emptyArray;
            /**
             * Double-checked lazy creation under the runtime's shared lock hands out one
             * zero-length array for every caller; sharing it is possible because an empty array
             * holds no elements that could change.
             */
            public static Encoding[] emptyArray() {
                if (_emptyArray == null) {
                    synchronized (InternalNano.LAZY_INIT_LOCK) {
                        if (_emptyArray == null) {
                            _emptyArray = new Encoding[0];
                        }
                    }
                }
                return _emptyArray;
            }

            public int type;
            public int symbolLength;

            public Encoding() {
                clear();
            }

            public Encoding clear() {
                type = 0;
                symbolLength = 0;
                cachedSize = -1;
                return this;
            }

            @Override
            public void writeTo(
                    CodedOutputByteBufferNano output) throws IOException {
                // Unlike the outer messages, neither field is skipped at its default, so every
                // encoded Encoding carries both fields and is at least 4 bytes.
                output.writeInt32(1, type);
                output.writeUInt32(2, symbolLength);
                super.writeTo(output);
            }

            @Override
            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                size += CodedOutputByteBufferNano.computeInt32Size(1, type);
                size += CodedOutputByteBufferNano.computeUInt32Size(
                        2, symbolLength);
                return size;
            }

            @Override
            public Encoding mergeFrom(
                    CodedInputByteBufferNano input) throws IOException {
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        default: {
                            if (!WireFormatNano.parseUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                        }
                        case 8: {
                            int value = input.readInt32();
                            // A type outside 0 to 4 leaves the current value, which is 0 after
                            // clear().
                            switch (value) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                    type = value;
                                    break;
                            }
                            break;
                        }
                        case 16: {
                            // Unsigned on the wire, so very large lengths appear here as negative
                            // ints.
                            int value = input.readUInt32();
                            symbolLength = value;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Message holding at most one chosen Encoding (field 1) and a client role (field 2) limited to
     * 0, 1 or 2 on read.
     */
    public static final class Configuration extends MessageNano {

        /**
         * Null until set or parsed; writeTo and computeSerializedSize both skip field 1 while it
         * is null.
         */
        public Options.Encoding encoding;
        public int clientRole;

        public Configuration() {
            clear();
        }

        public Configuration clear() {
            encoding = null;
            clientRole = 0;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            if (encoding != null) {
                output.writeMessage(1, encoding);
            }
            // The role is written even when it is 0, so a default configuration encodes to two
            // bytes.
            output.writeInt32(2, clientRole);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (encoding != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(
                        1, encoding);
            }
            size += CodedOutputByteBufferNano.computeInt32Size(2, clientRole);
            return size;
        }

        @Override
        public Configuration mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        // An existing Encoding is reused and parsed into, so when field 1 appears
                        // twice the second record merges into the first instead of replacing it.
                        if (encoding == null) {
                            encoding = new Options.Encoding();
                        }
                        input.readMessage(encoding);
                        break;
                    }
                    case 16: {
                        int value = input.readInt32();
                        // Unlisted role values are dropped and the earlier role stays.
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                                clientRole = value;
                                break;
                        }
                        break;
                    }
                }
            }
        }

        public static Configuration parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Configuration(), data);
        }
    }

    /**
     * Field-less acknowledgement; writing and sizing are left to the base class, and parsing only
     * skips whatever fields arrive.
     */
    public static final class ConfigurationAck extends MessageNano {

        public ConfigurationAck() {
            clear();
        }

        public ConfigurationAck clear() {
            cachedSize = -1;
            return this;
        }

        @Override
        public ConfigurationAck mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            // Every tag other than 0 goes to the unknown-field skip, so any content is consumed
            // and discarded.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                }
            }
        }

        public static ConfigurationAck parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ConfigurationAck(), data);
        }
    }

    /**
     * Carries one byte string in field 1, written even when empty.
     */
    public static final class Secret extends MessageNano {

        public byte[] secret;

        public Secret() {
            clear();
        }

        public Secret clear() {
            secret = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // No default check, so an empty secret still costs two bytes: the tag for field 1 and
            // a zero length prefix.
            output.writeBytes(1, secret);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeBytesSize(1, secret);
            return size;
        }

        @Override
        public Secret mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        // A later field-1 record replaces the bytes read earlier.
                        secret = input.readBytes();
                        break;
                    }
                }
            }
        }

        public static Secret parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new Secret(), data);
        }
    }

    /**
     * Same layout as Secret, one byte string in field 1 that is always written, kept as a separate
     * type so the two messages stay distinct classes.
     */
    public static final class SecretAck extends MessageNano {

        public byte[] secret;

        public SecretAck() {
            clear();
        }

        public SecretAck clear() {
            secret = WireFormatNano.EMPTY_BYTES;
            cachedSize = -1;
            return this;
        }

        @Override
        public void writeTo(CodedOutputByteBufferNano output)
                throws IOException {
            // Written unconditionally; computeSerializedSize counts the field the same way, so
            // sizes match even for an empty array.
            output.writeBytes(1, secret);
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            size += CodedOutputByteBufferNano.computeBytesSize(1, secret);
            return size;
        }

        @Override
        public SecretAck mergeFrom(
                CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    default: {
                        if (!WireFormatNano.parseUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                    }
                    case 10: {
                        // Replaces any earlier value; the last field-1 record in the input wins.
                        secret = input.readBytes();
                        break;
                    }
                }
            }
        }

        /**
         * Creates a fresh acknowledgement and fills it from data, throwing on malformed input.
         */
        public static SecretAck parseFrom(byte[] data)
                throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new SecretAck(), data);
        }
    }
}
