// Stand-in for a picture-grid library's selection listener (obfuscated name com.a.a.b): told when a picture cell is tapped.
package com.a.a;

public interface b {
    void a(e picture);
}
