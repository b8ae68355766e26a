// Stand-in for the upload-service fork that the app was built with (not served: the served 3.3 lacks
// members the code calls).
// A multipart form upload: the parameters first, then the files.
package net.gotev.uploadservice;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MultipartUploadRequest extends HttpUploadRequest {
    private final List<String[]> files = new ArrayList<>();

    public MultipartUploadRequest(Context context, String uploadId, String serverUrl) {
        super(context, uploadId, serverUrl);
    }

    public MultipartUploadRequest addFileToUpload(String path, String parameterName) throws FileNotFoundException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException("Could not find file at path: " + path);
        }
        files.add(new String[] {path, parameterName});
        return this;
    }

    @Override
    protected RequestBody createBody() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String[] parameter : parameters) {
            builder.addFormDataPart(parameter[0], parameter[1]);
        }
        for (String[] file : files) {
            File upload = new File(file[0]);
            String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    android.webkit.MimeTypeMap.getFileExtensionFromUrl(upload.getName()));
            builder.addFormDataPart(file[1], upload.getName(), RequestBody.create(
                    MediaType.parse(type == null ? "application/octet-stream" : type), upload));
        }
        return builder.build();
    }
}
