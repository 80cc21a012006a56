/*
 * Builds a ByteStringStore through the DSL's _create and _build with data "abc", then checks its
 * exact wire bytes and that parsing them back yields the same text.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.protobuf.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ByteStringStoreOuterClass.ByteStringStore;

@RunWith(RobolectricTestRunner.class)
public class DslTest {
    @Test
    public void builtMessageHoldsTheBytesAndReadsBackAfterARoundTrip() throws Exception {
        ByteStringStoreKt.Dsl dsl = ByteStringStoreKt.Dsl.Companion._create(ByteStringStore.newBuilder());
        dsl.setData(ByteString.copyFromUtf8("abc"));
        byte[] wire = dsl._build().toByteArray();

        // Pins the exact serialized form, byte for byte.
        assertArrayEquals(new byte[] {0x0a, 3, 'a', 'b', 'c'}, wire);
        assertEquals("abc", ByteStringStore.parseFrom(wire).getData().toStringUtf8());
    }
}
