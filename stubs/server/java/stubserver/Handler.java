// Stand-in for the app's server: one endpoint. StubServer maps each action name to a Handler.
package stubserver;

@FunctionalInterface
public interface Handler {
    /**
     * Answers one request. A JsonElement is sent as JSON, a byte[] as a file, anything else as
     * text (its toString()).
     */
    Object handle(Req req) throws Exception;
}
