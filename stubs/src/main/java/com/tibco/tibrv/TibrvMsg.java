// Stand-in for com.tibco.tibrv.TibrvMsg of the TIBCO Rendezvous Java library, which no registry
// serves: an in-memory message of ordered named fields with a byte form of its own (not TIBCO's
// wire format). Only the members this project calls; no transport.
package com.tibco.tibrv;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of named fields. Field data may be a TibrvMsg, a CharSequence (read back as
 * String), an Integer, Long, Double, Boolean or byte[]. Strings in the byte form use the message's
 * encoding (UTF-8 when none is given), nested messages included.
 */
public class TibrvMsg {
    private final List<TibrvMsgField> fields = new ArrayList<>();
    private final String encoding;

    public TibrvMsg(String encoding) {
        this.encoding = encoding;
    }

    /**
     * Reads a message from its byte form.
     *
     * @throws IllegalArgumentException if the bytes are not a message or the encoding is unknown
     */
    public TibrvMsg(byte[] bytes, String encoding) {
        this(encoding);
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
            read(in, charset());
            if (in.available() > 0)
                throw new IOException("trailing bytes");
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a message: " + e, e);
        }
    }

    public String getEncoding() {
        return encoding;
    }

    public int getNumFields() {
        return fields.size();
    }

    public TibrvMsgField getFieldByIndex(int index) {
        return fields.get(index);
    }

    /**
     * @return the first field of that name, or null if there is none
     */
    public TibrvMsgField getField(String name) {
        for (TibrvMsgField field : fields)
            if (field.name.equals(name))
                return field;
        return null;
    }

    public void add(String name, Object data) {
        fields.add(new TibrvMsgField(name, data));
    }

    /**
     * Removes the first field of that name, if any.
     */
    public void removeField(String name) {
        TibrvMsgField field = getField(name);
        if (field != null)
            fields.remove(field);
    }

    /**
     * @throws IllegalArgumentException if a field holds data of another type
     */
    public byte[] getAsBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes), charset());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    private Charset charset() {
        return encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
    }

    private void write(DataOutputStream out, Charset cs) throws IOException {
        out.writeInt(fields.size());
        for (TibrvMsgField field : fields) {
            writeBytes(out, field.name.getBytes(cs));
            Object data = field.data;
            if (data instanceof TibrvMsg) {
                out.writeByte('M');
                ((TibrvMsg) data).write(out, cs);
            } else if (data instanceof CharSequence) {
                out.writeByte('S');
                writeBytes(out, data.toString().getBytes(cs));
            } else if (data instanceof Integer) {
                out.writeByte('I');
                out.writeInt((Integer) data);
            } else if (data instanceof Long) {
                out.writeByte('L');
                out.writeLong((Long) data);
            } else if (data instanceof Double) {
                out.writeByte('D');
                out.writeDouble((Double) data);
            } else if (data instanceof Boolean) {
                out.writeByte('Z');
                out.writeBoolean((Boolean) data);
            } else if (data instanceof byte[]) {
                out.writeByte('B');
                writeBytes(out, (byte[]) data);
            } else {
                throw new IllegalArgumentException("Field " + field.name + " holds unsupported data: " + data);
            }
        }
    }

    private void read(DataInputStream in, Charset cs) throws IOException {
        for (int n = in.readInt(); n > 0; n--) {
            String name = new String(readBytes(in), cs);
            int type = in.readByte();
            switch (type) {
                case 'M':
                    TibrvMsg msg = new TibrvMsg(encoding);
                    msg.read(in, cs);
                    add(name, msg);
                    break;
                case 'S': add(name, new String(readBytes(in), cs)); break;
                case 'I': add(name, in.readInt()); break;
                case 'L': add(name, in.readLong()); break;
                case 'D': add(name, in.readDouble()); break;
                case 'Z': add(name, in.readBoolean()); break;
                case 'B': add(name, readBytes(in)); break;
                default: throw new IOException("unknown field type " + type);
            }
        }
    }

    private static void writeBytes(DataOutputStream out, byte[] b) throws IOException {
        out.writeInt(b.length);
        out.write(b);
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > in.available())
            throw new IOException("bad length " + length);
        byte[] b = new byte[length];
        in.readFully(b);
        return b;
    }
}
