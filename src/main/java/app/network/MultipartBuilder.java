package app.network;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Collects the parts of a multipart form: text fields (a null value is left out) and files, each
 * file as its own part under the same name.
 */
public class MultipartBuilder {

    private final List<MultipartBody.Part> parts = new ArrayList<>();

    public static MultipartBuilder create() {
        return new MultipartBuilder();
    }

    public MultipartBuilder field(String name, String value) {
        if (value != null) {
            parts.add(MultipartBody.Part.createFormData(name, value));
        }
        return this;
    }

    public MultipartBuilder files(String name, List<String> paths) {
        for (String path : paths) {
            File file = new File(path);
            parts.add(MultipartBody.Part.createFormData(name, file.getName(),
                    RequestBody.create(file, MediaType.get("image/*"))));
        }
        return this;
    }

    public List<MultipartBody.Part> build() {
        return parts;
    }
}
