// Stand-in for DataFixerUpper's DynamicOps: how codecs build and take apart values of one format
// (JSON, NBT). Maps are keyed by strings, as both formats are.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {

    /** the value meaning "nothing" */
    T empty();

    /** a number; implementations keep the boxed type (Integer, Long, Float, Double, Byte, Short) */
    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createString(String value);

    T createList(List<T> elements);

    /** a map of the entries in their order */
    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<List<T>> getList(T input);

    /** the entries in their order */
    DataResult<Map<String, T>> getMap(T input);
}
