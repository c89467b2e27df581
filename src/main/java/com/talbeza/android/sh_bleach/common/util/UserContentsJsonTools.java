package com.talbeza.android.sh_bleach.common.util;

import com.google.gson.stream.JsonReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads the user dependent contents list (api4app/v1/users/my/user_contents/list): a root object
 * whose "user_contents" array holds one object per content the user owns.
 */
public class UserContentsJsonTools {

    private UserContentsJsonTools() {
    }

    /**
     * Opens body (UTF-8 JSON) and positions a parser on the first entry of "user_contents".
     * @throws IOException when body is not such a document
     */
    public static UserContentsJsonTools$UserContentsDependedListParser parseUserContents(byte[] body) throws IOException {
        JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(body), "UTF-8"));
        reader.beginObject();
        while (reader.hasNext()) {
            if (reader.nextName().equals("user_contents")) {
                reader.beginArray();
                return new UserContentsJsonTools$UserContentsDependedListParser(reader);
            }
            reader.skipValue();
        }
        reader.endObject();
        return new UserContentsJsonTools$UserContentsDependedListParser(null);
    }
}
