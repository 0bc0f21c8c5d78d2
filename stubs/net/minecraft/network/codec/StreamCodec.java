// Stand-in for Minecraft's stream codec: an encoder and a decoder over a buffer.
package net.minecraft.network.codec;

/**
 * Unlike Minecraft's codec, this one does not extend its encoder and decoder interfaces.
 */
public interface StreamCodec<B, V> {
    void encode(B buffer, V value);

    V decode(B buffer);

    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override public void encode(B buffer, V value) { encoder.encode(buffer, value); }
            @Override public V decode(B buffer) { return decoder.decode(buffer); }
        };
    }

    @FunctionalInterface
    interface StreamEncoder<B, V> {
        void encode(B buffer, V value);
    }

    @FunctionalInterface
    interface StreamDecoder<B, V> {
        V decode(B buffer);
    }
}
