package it.fennozo.util;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Utility methods for serialization.
 */
public class Serializer {

    private static final String TAG = Serializer.class.getName();

    /**
     * Constructor made private to prevent instantiation.
     */
    private Serializer() {
        throw new UnsupportedOperationException("Utility class should not be instantiated.");
    }

    /**
     * Deserialization of an object base-64 encoded string.
     *
     * @param str Base-64 encoded (serialized) object.
     * @param <T> Target object type.
     * @return Deserialized object.
     */
    public static <T extends Serializable> T deserialize(String str) throws IOException, ClassNotFoundException {
        ObjectInputStream objIn = null;
        ByteArrayInputStream bytesIn = null;
        try {
            final byte[] bytes = Base64.decode(str, Base64.NO_WRAP);
            bytesIn = new ByteArrayInputStream(bytes);
            objIn = new ObjectInputStream(bytesIn);
            return (T) objIn.readObject();
        } finally {
            try {
                if (objIn != null) {
                    objIn.close();
                }
                if (bytesIn != null) {
                    bytesIn.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to close input stream during deserialization.", e);
            }
        }
    }

    /**
     * Serialization of an object to a base-64 encoded String.
     *
     * @param obj Object to serialize.
     * @return Serialized object (base-64 encoded string).
     */
    public static <T extends Serializable> String serialize(T obj) throws IOException {
        ByteArrayOutputStream bytesOut = null;
        ObjectOutputStream objOut = null;
        try {
            bytesOut = new ByteArrayOutputStream();
            objOut = new ObjectOutputStream(bytesOut);
            objOut.writeObject(obj);
            return Base64.encodeToString(bytesOut.toByteArray(), Base64.NO_WRAP);
        } finally {
            try {
                if (objOut != null) {
                    objOut.close();
                }
                if (bytesOut != null) {
                    bytesOut.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to close output stream during serialization.", e);
            }
        }
    }
}
