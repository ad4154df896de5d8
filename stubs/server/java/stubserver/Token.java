// Stand-in for the app's server: the token every answer carries in its "token" header.
// A token is nonce + "." + sig: nonce is 16 lowercase hex characters, sig the lowercase hex SHA-256
// of (nonce + "|" + "TCYK12"). The app's CommonUtilities.isValidEnc checks the same scheme.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HexFormat;

public final class Token {
    private static final SecureRandom RANDOM = new SecureRandom();

    private Token() {
    }

    /** A fresh token, made for every answer. */
    public static String make() {
        byte[] nonce = new byte[8];
        RANDOM.nextBytes(nonce);
        String hex = HexFormat.of().formatHex(nonce);
        return hex + "." + sig(hex);
    }

    static String sig(String nonce) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(sha.digest((nonce + "|" + "TCYK12").getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
