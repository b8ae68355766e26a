/*
 * Gson serializer for FFImage that writes only @Expose-annotated fields. It then normalizes the
 * thumbnail member so it is either an http(s) address or an empty string.
 */
package com.elsadex.libs.spa.utils;

import com.elsadex.libs.spa.FFImage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CustomFFImageSerializer implements JsonSerializer<FFImage> {

    /**
     * A separate Gson instance is used instead of the context, so serializing the image does not
     * call back into this serializer.
     */
    private static final Gson gson;

    static {
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation(); // Filter so only exposed fields are converted to JSON
        gson = builder.create();
    }

    @Override
    public JsonElement serialize(FFImage image, Type type, JsonSerializationContext context) {
        JsonObject json = (JsonObject) gson.toJsonTree(image);

        // Apply special treatment for thumbnail
        final String thumbnail = image.getThumbnail();
        if (thumbnail == null) {
            // Gson omits null fields by default, so a null thumbnail is absent from the tree and
            // is added here as "".
            json.add("thumbnail", new JsonPrimitive(""));
        } else if (!thumbnail.startsWith("http")) {
            // Local paths are replaced with "", while http and https addresses are left as
            // serialized.
            json.remove("thumbnail");
            json.add("thumbnail", new JsonPrimitive(""));
        }

        return json;
    }
}
