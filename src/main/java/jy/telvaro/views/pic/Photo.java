/*
 * Plain record for one image row: id, file path, display name and bucket name, filled by setters;
 * only the path can be read back.
 */
package jy.telvaro.views.pic;

public class Photo {
	private long id;
	private String path;
	private String displayName;
	private String bucketName;

	public String getPath() {
		return path;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}
}
