/*
 * Gson calls create for each type it needs. For CODESObject and its subclasses, create returns an
 * adapter that works on a JsonElement tree. Reading picks the concrete class from the "type" field
 * through ObjectType and hands the tree to the adapter Gson would have used without this factory.
 * Writing serializes the value with the delegate for its runtime class and adds "type". The shared
 * GSON instance also registers Cue's deserializer, so cues inside content objects get typed
 * packages.
 */
package com.prinorix.entity;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.prinorix.entity.cues.Cue;

import java.io.IOException;
import java.lang.reflect.Modifier;

/**
 * Reads any {@link CODESObject} (also inside lists and fields) as the subclass its JSON "type"
 * names, and writes "type" back, so that stored objects read the same way.
 */
public class CODESObjectTypeAdapterFactory implements TypeAdapterFactory {

    public static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(new CODESObjectTypeAdapterFactory())
            .registerTypeAdapter(Cue.class, new Cue.Deserializer())
            .create();

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        final Class<? super T> requested = typeToken.getRawType();
        // Returning null tells Gson this factory does not handle the type, so it uses its normal
        // adapter.
        if (!CODESObject.class.isAssignableFrom(requested)) return null;
        final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);
        final CODESObjectTypeAdapterFactory factory = this;

        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                // getDelegateAdapter skips this factory, so the runtime class is serialized field
                // by field without coming back into this adapter.
                TypeAdapter<Object> delegate = (TypeAdapter<Object>) gson.getDelegateAdapter(factory, TypeToken.get(value.getClass()));
                JsonObject object = delegate.toJsonTree(value).getAsJsonObject();
                // A "type" already present in the tree is left as it is.
                if (!object.has("type")) object.addProperty("type", ((CODESObject) value).getType().getTypename());
                elementAdapter.write(out, object);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                JsonElement element = elementAdapter.read(in);
                if (element == null || element.isJsonNull()) return null;
                if (!element.isJsonObject()) throw new JsonParseException("Expected an object for " + requested.getSimpleName());
                JsonElement typeElement = element.getAsJsonObject().get("type");
                ObjectType type = typeElement != null && typeElement.isJsonPrimitive()
                        ? ObjectType.fromTypename(typeElement.getAsString()) : null;
                // The named class is used only if it fits the requested type. For example, a
                // "video" object read where Show is requested falls back to Show. A missing or
                // unknown type also falls back to the requested class.
                Class<?> target = type != null && requested.isAssignableFrom(type.getObjectClass())
                        ? type.getObjectClass() : requested;
                // Requesting an abstract class such as CODESContentObject with no usable type
                // leaves nothing to build, so the read fails here with the type element in the
                // message.
                if (Modifier.isAbstract(target.getModifiers())) {
                    throw new JsonParseException("Unknown object type " + typeElement + " for " + requested.getSimpleName());
                }
                TypeAdapter<?> delegate = gson.getDelegateAdapter(factory, TypeToken.get(target));
                return (T) delegate.fromJsonTree(element);
            }
        };
    }
}
