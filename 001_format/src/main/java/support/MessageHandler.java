/*
 * Writes each error message to standard output on its own line.
 */
package support;

public class MessageHandler {

  public static void errorln( String message ) {
    System.out.println( message );
  }

}
