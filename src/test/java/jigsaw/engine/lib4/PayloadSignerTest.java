/*
 * Checks the shape of sign's output without decoding it: salted, drawn from a URL-safe alphabet,
 * and sized by blocks.
 */
package jigsaw.engine.lib4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** PayloadSigner.sign: a salted, URL-safe encoding, one block of 16 characters at a time. */
public class PayloadSignerTest {

    @Test
    public void signIsSaltedUrlSafeAndSizedByBlocks() {
        String plain = "id=1001&rate=4";
        String once = PayloadSigner.sign(plain), twice = PayloadSigner.sign(plain);
        // Two signings of the same text differ, so a random salt goes into each.
        assertNotEquals(once, twice);
        assertTrue(once.matches("[A-Za-z0-9_~-]+"));
        // 14 characters fit in one 16-character block and give 44; 18 characters need two blocks
        // and give 64.
        assertEquals(44, once.length());
        assertTrue(!once.contains(plain));
        assertEquals(64, PayloadSigner.sign("id=1001&rate=4&x=y").length());
    }
}
