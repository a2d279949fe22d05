package cn.garmevio.jane;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import java.util.Map;
import java.util.TreeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's part for Fresco's native memory (registered in robolectric.properties): Fresco 1.10 keeps
 * encoded pictures in NativeMemoryChunk, whose six native methods live in its .so, which the JVM can't
 * load. Here a chunk is a Java byte array under a made-up address; an address inside it (the chunk's
 * plus an offset) reaches the same array. Nothing else of Fresco is replaced.
 */
@Implements(value = NativeMemoryChunk.class, isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {

    /** address of each chunk -> its bytes */
    private static final TreeMap<Long, byte[]> MEMORY = new TreeMap<>();
    private static long next = 0x10000;

    @Implementation
    protected static long nativeAllocate(int size) {
        synchronized (MEMORY) {
            long address = next;
            next += size + 16; // a gap, so that an address past one chunk's end reaches no other
            MEMORY.put(address, new byte[size]);
            return address;
        }
    }

    @Implementation
    protected static void nativeFree(long address) {
        synchronized (MEMORY) {
            MEMORY.remove(address);
        }
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = chunk(address);
        System.arraycopy(chunk.getValue(), (int) (address - chunk.getKey()), array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        Map.Entry<Long, byte[]> chunk = chunk(address);
        System.arraycopy(array, offset, chunk.getValue(), (int) (address - chunk.getKey()), count);
    }

    @Implementation
    protected static void nativeMemcpy(long to, long from, int count) {
        Map.Entry<Long, byte[]> target = chunk(to);
        Map.Entry<Long, byte[]> source = chunk(from);
        System.arraycopy(source.getValue(), (int) (from - source.getKey()), target.getValue(), (int) (to - target.getKey()), count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        Map.Entry<Long, byte[]> chunk = chunk(address);
        return chunk.getValue()[(int) (address - chunk.getKey())];
    }

    /** The chunk that holds address. */
    private static Map.Entry<Long, byte[]> chunk(long address) {
        synchronized (MEMORY) {
            Map.Entry<Long, byte[]> chunk = MEMORY.floorEntry(address);
            if (chunk == null || address > chunk.getKey() + chunk.getValue().length) {
                throw new IllegalStateException("no native memory at " + Long.toHexString(address));
            }
            return chunk;
        }
    }
}
