/*
 * Turns a Serializable into a string of lowercase letters and back, writing each byte as two
 * characters from 'a' to 'p'. serialize writes the Java serialization bytes and emits, for each
 * byte, its high four bits and then its low four bits, each offset from 'a' (97); deserialize
 * rebuilds the bytes from the pairs and reads one object from them.
 */
package app.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class ObjectSerializer {
    public static Object deserialize(String encoded) throws IOException, ClassNotFoundException {
        // Null or empty input gives null rather than an exception; an odd-length string makes
        // charAt(i + 1) run past the end and throw.
        if (encoded == null || encoded.length() == 0) {
            return null;
        }
        byte[] bytes = new byte[(encoded.length() / 2)];
        for (int i = 0; i < encoded.length(); i += 2) {
            char highLetter = encoded.charAt(i);
            int index = i / 2;
            bytes[index] = (byte) ((highLetter - 97) << 4);
            // Byte 0x3C is written as "dm": ('d' - 97) << 4 is 48, plus 'm' - 97 = 12 gives 60;
            // the byte cast wraps values above 127, so "pp" gives -1.
            bytes[index] = (byte) ((encoded.charAt(i + 1) - 97) + bytes[index]);
        }
        return new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
    }

    public static String serialize(Serializable serializable) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
        objectOutputStream.writeObject(serializable);
        objectOutputStream.close();
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            // The & 15 masks off the sign bits that >> copies in for negative bytes, keeping every
            // character between 'a' and 'p'.
            stringBuffer.append((char) (((byteArray[i] >> 4) & 15) + 97));
            stringBuffer.append((char) ((byteArray[i] & 15) + 97));
        }
        return stringBuffer.toString();
    }
}
