// Stand-in for the repackaged (internal.*) httpmime MultipartEntity: hands on to httpmime 4.5's MultipartEntity.
package internal.org.apache.http.entity.mime;

public class MultipartEntity extends org.apache.http.entity.mime.MultipartEntity {
}
