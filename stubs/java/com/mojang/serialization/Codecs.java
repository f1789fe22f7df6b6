// Stand-in for DataFixerUpper's primitive codecs: the number, string and boolean codecs of Codec.
package com.mojang.serialization;

import java.util.function.Function;

final class Codecs {

    interface Read<A> {
        <T> DataResult<A> read(DynamicOps<T> ops, T input);
    }

    interface Write<A> {
        <T> T write(DynamicOps<T> ops, A value);
    }

    static <A> Codec<A> of(Read<A> read, Write<A> write) {
        return new Codec<>() {
            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return read.read(ops, input);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
                return DataResult.success(write.write(ops, value));
            }
        };
    }

    static <N extends Number> Codec<N> number(Function<Number, N> convert) {
        return new Codec<>() {
            @Override
            public <T> DataResult<N> parse(DynamicOps<T> ops, T input) {
                return ops.getNumberValue(input).map(convert);
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, N value) {
                return DataResult.success(ops.createNumeric(value));
            }
        };
    }
}
