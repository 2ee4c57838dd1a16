/*
 * Exposes a static send method that takes a command string and holds no state.
 */
package za.co.melsania.genesissystems.control.remote;

public class InputCommandBridge {

    public static void send(String command) {
    }

}
