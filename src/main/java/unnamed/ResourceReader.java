/*
 * Reads a resource holding a short count followed by UTF strings into an array of that size,
 * returning null after printing the stack trace if reading fails.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;

public final class ResourceReader {
   public final String[] readStringArray(String path) {
      DataInputStream stream = null;

      try {
         stream = new DataInputStream(this.getClass().getResourceAsStream(path));
         String[] strings = new String[stream.readShort()];
         int count = 0;

         try {
            // End of stream is the loop's only normal exit; entries that are never filled stay
            // null.
            while(true) {
               String line = stream.readUTF();
               strings[count++] = line;
            }
         } catch (EOFException e) {
            stream.close();
            return strings;
         }
      } catch (Exception e) {
         e.printStackTrace();
         try {
            stream.close();
         } catch (Exception closing) {
         }
         return null;
      }
   }
}
