// Stand-in for a picture-grid library's picture item (obfuscated name com.a.a.e): one picture file and its id.
package com.a.a;

public class e {

    private final long id;
    private final String path;

    public e(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
