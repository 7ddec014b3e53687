/*
 * Turns a Serializable object into Base64 text through Java serialization, and back again, so
 * objects can be kept in text columns.
 */
package ru.synovia.cash;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DBUtils {

    /**
     * Returns null when reading the stream fails or the stored class cannot be loaded.
     */
    public static Object fromString( String s ) {
        Object object = null;
        try {
            byte[] data = Base64.decode(s, Base64.DEFAULT);
            ObjectInputStream ois = new ObjectInputStream(
                    new ByteArrayInputStream(data));
            object  = ois.readObject();
            ois.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Returns null if serialization fails, for example on a non-serializable field; DEFAULT
     * encoding inserts line breaks, which fromString accepts.
     */
    public static String toString( Serializable o ) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream( baos );
            oos.writeObject( o );
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
}
