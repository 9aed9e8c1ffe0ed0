package it.fennozo.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * JSON converter for components.
 *
 * @param <T> Type of the component.
 */
public interface JsonConverter<T> {

    T convert(JsonObject json, Factory<T> factory);

    List<T> convertList(JsonArray json, Factory<T> factory);
}
