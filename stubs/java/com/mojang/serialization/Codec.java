// Stand-in for DataFixerUpper's Codec: turns a value into any DynamicOps format and back; a failure
// is an error result, never an exception.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * Only the parse and encodeStart pair is kept here, whereas DFU's Codec also decodes to a value
 * paired with the rest of the input and has many more combinators.
 */
public interface Codec<A> {

    Codec<Integer> INT = Codecs.number(Number::intValue);
    Codec<Long> LONG = Codecs.number(Number::longValue);
    Codec<Float> FLOAT = Codecs.number(Number::floatValue);
    Codec<Double> DOUBLE = Codecs.number(Number::doubleValue);
    Codec<Boolean> BOOL = Codecs.of(DynamicOps::getBooleanValue, DynamicOps::createBoolean);
    Codec<String> STRING = Codecs.of(DynamicOps::getStringValue, DynamicOps::createString);

    /** decodes a whole value */
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** encodes a whole value */
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value);

    /** an int codec refusing values outside min..max, both ways */
    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, DataResult<Integer>> check = v -> v >= min && v <= max
                ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]");
        return INT.flatXmap(check, check);
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> to.apply(a).map(s -> (S) s));
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S value) {
                return from.apply(value).flatMap(a -> self.encodeStart(ops, a));
            }
        };
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getList(input).flatMap(items -> {
                    List<A> out = new ArrayList<>(items.size());
                    for (T item : items) {
                        // Decoding stops at the first element that fails, whereas DFU's list codec
                        // goes on through the rest, keeping the elements that decode and gathering
                        // every error.
                        DataResult<A> r = self.parse(ops, item);
                        if (r.isError()) return r.map(a -> out);
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(List.copyOf(out));
                });
            }

            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> value) {
                List<T> out = new ArrayList<>(value.size());
                for (A a : value) {
                    DataResult<T> r = self.encodeStart(ops, a);
                    if (r.isError()) return r;
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out));
            }
        };
    }

    /** a required entry of a map */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T v = input.get(name);
                return v == null ? DataResult.error(() -> "No key " + name + " in " + input.keySet()) : self.parse(ops, v);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(A value, DynamicOps<T> ops, Map<String, T> into) {
                return self.encodeStart(ops, value).map(t -> {
                    into.put(name, t);
                    return into;
                });
            }
        };
    }

    /** an entry that may be missing; a present entry that does not decode is an error */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T v = input.get(name);
                return v == null ? DataResult.success(Optional.empty()) : self.parse(ops, v).map(Optional::of);
            }

            @Override
            public <T> DataResult<Map<String, T>> encode(Optional<A> value, DynamicOps<T> ops, Map<String, T> into) {
                return value.isEmpty() ? DataResult.success(into) : self.fieldOf(name).encode(value.get(), ops, into);
            }
        };
    }

    /** like {@link #optionalFieldOf(String)}, missing meaning the default; the value is always written */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        // When encoding, DFU leaves out a value equal to the default, while this stub writes it.
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), Optional::of);
    }
}
