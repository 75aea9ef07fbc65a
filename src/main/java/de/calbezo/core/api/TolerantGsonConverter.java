/*
 * Extends Retrofit's Gson converter to be lenient about response bodies and detailed when
 * reporting them. Reading, fromBody returns null for Void, the raw text for String, parses Post
 * from text with non-breaking spaces replaced, and leaves other types to the parent; a null result
 * or any exception becomes a ConversionException quoting up to 100 characters of the body.
 * Writing, toBody sends Strings as raw UTF-8 bytes rather than JSON.
 */
package de.calbezo.core.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.AppUtils;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;

import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

@SuppressWarnings("unchecked")
public class TolerantGsonConverter extends GsonConverter {

    private final Gson gson;

    public TolerantGsonConverter(Gson gson) {
        super(gson, "utf-8");
        this.gson = gson;
    }

    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        InputStream in = null;
        String content = null;
        try {
            in = body.in();
            Class<?> cls = TypeToken.get(type).getRawType();
            // Void needs no parsing, so the body is not read at all.
            if (cls == Void.class) {
                return null;
            } else if (cls == String.class) {
                return AppUtils.readStreamToString(in);
            }

            Object object;
            if (cls == Post.class) {
                // Post bodies are read whole into text so the replacement covers keys and values
                // alike before Gson parses them.
                content = AppUtils.readStreamToString(in).replace('\u00A0', ' '); // replace non-breaking spaces

                object = gson.fromJson(content, type);
            } else {
                object = super.fromBody(body, type);
            }
            // Gson can yield null, for example for an empty body; raising here sends that case
            // through the catch below so it is reported with the body.
            if (object == null) {
                throw new NullPointerException("Object is null");
            }

            return object;
        } catch (Exception e) {
            String contentToShow = null;
            try {
                if (in == null) {
                    in = body.in();
                }
                // The text already read for a Post is reused; otherwise the body stream is read
                // here just to build the message.
                if (content == null) {
                    content = AppUtils.readStreamToString(in);
                }
                // Example: a 250-character body is quoted as its first 100 characters; a shorter
                // one is quoted in full.
                contentToShow = content.length() > 100 ? content.substring(0, 100) : content;
            } catch (Exception ex) {
                // reading the body for the error message failed as well
                throw new ConversionException(ex);
            }
            throw new ConversionException("Illegal object: " + contentToShow, e);
        }
    }

    /**
     * Sends Strings as raw UTF-8 bytes instead of converting them to JSON
     */
    @Override
    public TypedOutput toBody(Object object) {
        if (object instanceof String) {
            try {
                return new TypedByteArray("utf-8", object.toString().getBytes("utf-8"));
            } catch (UnsupportedEncodingException e) {
                // Every Java platform must support UTF-8, so this branch does not run in practice.
                throw new AssertionError(e);
            }
        } else {
            return super.toBody(object);
        }
    }
}
