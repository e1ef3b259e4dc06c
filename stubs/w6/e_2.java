package w6;

/**
 * Stand-in for the consent SDK's form error (Google's User Messaging Platform, which no registry
 * serves), with the listener that receives one.
 */
public class e_2 {
    public final int code;
    public final String message;

    public e_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** Receives an error, or null where the step ended without one. */
    public interface Listener {
        void a(e_2 error);
    }
}
