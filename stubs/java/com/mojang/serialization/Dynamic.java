// Stand-in for DataFixerUpper's Dynamic: a value handed to the data fixer (the ops it comes with are not kept).
package com.mojang.serialization;

public class Dynamic<T> {

    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
