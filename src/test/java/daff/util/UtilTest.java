/*
 * Tests the project's own ByteBuffer, ArrayList and LinkedList in daff.util, which are not the
 * java.util types of the same names. ByteBuffer keeps separate read and write positions over its
 * bytes and grows past its starting size; it writes numbers low byte first and strings behind a
 * length prefix. This ArrayList refuses null, fills a removed slot with its last item and gives
 * null for an index out of range. LinkedList compares items by reference and hands out its nodes
 * for walking.
 */
package daff.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.EOFException;

import org.junit.Test;

public class UtilTest {

    @Test
    public void numbersAreWrittenAndReadLowByteFirst() {
        // A starting size of 2, while the writes below need far more, so the buffer must grow.
        ByteBuffer buffer = new ByteBuffer(2);
        buffer.writeShort(0x1234);
        buffer.writeInt(-2);
        buffer.writeLong(1L << 40);
        buffer.writeByte(0xFF);
        buffer.writeChar('\u20AC');
        buffer.writeBoolean(true);

        byte[] raw = buffer.getBytes();
        // 0x1234 is stored as 0x34 first, then 0x12.
        assertEquals(0x34, raw[0]);
        assertEquals(0x12, raw[1]);
        assertEquals(0x1234, buffer.readShort());
        assertEquals(-2, buffer.readInt());
        assertEquals(1L << 40, buffer.readLong());
        // readByte is signed, so the 0xFF written above comes back as -1.
        assertEquals(-1, buffer.readByte());
        assertEquals('\u20AC', buffer.readChar());
        assertTrue(buffer.readBoolean());
        assertEquals(0, buffer.available());
    }

    @Test
    public void stringsComeBackWithTheirLengthPrefixes() {
        ByteBuffer buffer = new ByteBuffer();
        buffer.writeAnsiString("abc");
        // A null string is written so that it reads back as an empty one.
        buffer.writeAnsiString(null);
        buffer.writeShortAnsiString("xy");
        buffer.writeUTF("A\u00E9\u20AC");

        assertEquals("abc", buffer.readAnsiString());
        assertEquals("", buffer.readAnsiString());
        assertEquals("xy", buffer.readShortAnsiString());
        int utfStart = buffer.getReadPos();
        // one, two and three bytes
        assertEquals(6, buffer.readUnsignedShort());
        buffer.setReadPos(utfStart);
        // Back at the prefix, readUTF takes the length itself and then decodes the six bytes.
        assertEquals("A\u00E9\u20AC", buffer.readUTF());
    }

    @Test
    public void packMovesTheUnreadBytesToTheFront() {
        ByteBuffer buffer = new ByteBuffer(new byte[] {1, 2, 3, 4, 5});
        buffer.skipBytes(3);
        // After 1, 2 and 3 are skipped, pack moves 4 and 5 to the front, and the positions become
        // read 0 and write 2.
        buffer.pack();
        assertEquals(0, buffer.getReadPos());
        assertEquals(2, buffer.getWritePos());
        assertEquals(4, buffer.readByte());
        assertEquals(5, buffer.readByte());
    }

    @Test
    public void readFromFillsTheBufferAndFailsWhenTheStreamEndsEarly() throws Exception {
        ByteBuffer buffer = new ByteBuffer(4);
        // With no count, readFrom fills the 4-byte buffer; read low byte first, 1, 0, 0, 0 is the
        // int 1.
        buffer.readFrom(new ByteArrayInputStream(new byte[] {1, 0, 0, 0}));
        assertEquals(1, buffer.readInt());

        ByteBuffer shortOfBytes = new ByteBuffer(4);
        try {
            shortOfBytes.readFrom(new ByteArrayInputStream(new byte[] {1, 2}), 4);
            fail("EOFException expected");
        } catch (EOFException expected) {
            // The two bytes that did arrive are not kept in the buffer.
            assertEquals(0, shortOfBytes.length());
        }
    }

    @Test
    public void aCloneReadsAndWritesOnItsOwn() {
        ByteBuffer buffer = new ByteBuffer();
        buffer.writeShort(7);
        ByteBuffer copy = (ByteBuffer) buffer.clone();
        copy.writeShort(8);
        // The copy has its own positions: it reads from the start, and its write of 8 leaves the
        // original at 2 bytes.
        assertEquals(7, copy.readShort());
        assertEquals(8, copy.readShort());
        assertEquals(2, buffer.length());
        assertEquals(7, buffer.readShort());
    }

    @Test
    public void arrayListRefusesNullAndFillsARemovedSlotWithTheLastItem() {
        ArrayList list = new ArrayList();
        try {
            list.add(null);
            fail("null accepted");
        } catch (NullPointerException expected) {
        }
        list.add("a");
        list.add("b");
        list.add("c");
        // Removing index 0 moves the last item, "c", into that slot, so the order becomes c, b.
        assertEquals("a", list.remove(0));
        assertEquals("c", list.get(0));
        assertEquals("b", list.get(1));
        // An index out of range gives null instead of throwing.
        assertNull(list.get(2));
        assertNull(list.get(-1));
    }

    @Test
    public void arrayListRetainsTheCommonItemsAndCopiesThemOut() {
        ArrayList list = new ArrayList();
        list.add("a");
        list.add("b");
        list.add("c");
        ArrayList other = new ArrayList();
        other.add("c");
        other.add("a");
        other.add("d");
        list.retainAll(other);
        // Only "b" is missing from other, and "c" takes its slot when it goes, leaving a, c.
        assertArrayEquals(new Object[] {"a", "c"}, list.toArray());

        // An array that is too small is replaced by a new one of the same type; one with room is
        // filled and returned as is.
        assertArrayEquals(new String[] {"a", "c"}, list.toArray(new String[0]));
        String[] room = new String[5];
        assertSame(room, list.toArray(room));
        assertEquals("c", room[1]);
    }

    @Test
    public void linkedListKeepsOrderAndComparesByReference() {
        LinkedList list = new LinkedList();
        // Two equal strings that are separate objects.
        String a = new String("x");
        String b = new String("x");
        list.add(a);
        list.add("y");
        list.add("z");
        // b equals a but is another object, so neither contains nor remove finds it.
        assertFalse(list.contains(b));
        assertFalse(list.remove(b));
        assertTrue(list.contains(a));

        assertEquals("y", list.remove(1));
        list.add("w");
        Object[] expected = {a, "z", "w"};
        int i = 0;
        for (LinkedList.Node node = list.getFirst(); node != null; node = node.getNext())
            assertSame(expected[i++], node.getData());
        assertEquals(3, i);

        assertTrue(list.remove(a));
        assertEquals("z", list.get(0));
        // The literal "w" is the same interned object that was added, so the reference match
        // succeeds.
        assertTrue(list.remove("w"));
        list.add("v");
        assertArrayEquals(new Object[] {"z", "v"}, new Object[] {list.get(0), list.get(1)});
        assertEquals(2, list.size());
    }
}
